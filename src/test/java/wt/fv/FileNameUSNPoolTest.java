package wt.fv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wt.method.MethodContext;

/**
 * File names and stream ids come from the pools, which read the sequences' increment through
 * the method context's JDBC connection.
 */
public class FileNameUSNPoolTest {

	@Test
	public void poolsHandOutDistinctNumbers() throws Exception {
		MethodContext context = new MethodContext("Administrator", null);
		try {
			long a = FileNameUSNPool.getNextUniqueSequenceNumber();
			long b = FileNameUSNPool.getNextUniqueSequenceNumber();
			assertNotEquals(a, b);
			assertTrue(a >= 0 && b >= 0);
			long s1 = StreamIdPool.getStreamId();
			long s2 = StreamIdPool.getStreamId();
			assertNotEquals(s1, s2);
			// without wt.fv.baseUniqueSequenceNumber a moved item keeps its number
			assertEquals(b, FileNameUSNPool.getUniqueSequenceNumberForTargetItem(b));
		}
		finally {
			context.unregister(null);
		}
	}
}
