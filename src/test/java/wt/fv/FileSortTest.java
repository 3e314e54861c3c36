/*
 * Checks FileSort.sortFile on files of big-endian longs. The write helper puts values into a file
 * under target/fv-filesort, the content manager wraps that file as a ContentFile, and the read
 * helper decodes the result. An unsorted file comes back ascending with its duplicates kept. A
 * file that is already ascending comes back as the very same ContentFile.
 */
package wt.fv;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentManagerFactory;

/**
 * The cleanup's list of referenced file numbers is sorted by FileSort's merge passes.
 */
public class FileSortTest {

	private static File write(String name, long... values) throws Exception {
		File dir = new File("target/fv-filesort");
		dir.mkdirs();
		File f = new File(dir, name);
		// DataOutputStream writes each long as 8 big-endian bytes, so n values make a file of 8n
		// bytes, the layout that read and FileSort consume.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
			for (long v : values) {
				out.writeLong(v);
			}
		}
		return f;
	}

	private static long[] read(ContentFile cf) throws Exception {
		List<Long> values = new ArrayList<>();
		try (DataInputStream in = new DataInputStream(new FileInputStream(cf.getPhysicalFile()))) {
			// The loop has no exit of its own: readLong throws EOFException at the end of the
			// file, and the catch below turns that into a normal finish.
			while (true) {
				values.add(in.readLong());
			}
		}
		catch (EOFException end) {
			// all read
		}
		return values.stream().mapToLong(Long::longValue).toArray();
	}

	@Test
	public void sortsRunsIntoOneAscendingSequence() throws Exception {
		File f = write("unsorted", 9, 3, 7, 1, 8, 2, 2, 10, 0, 5);
		ContentFile sorted = FileSort.sortFile(ContentManagerFactory.getContentManager(null).createNewFile(f.getAbsolutePath()));
		assertArrayEquals(new long[] { 0, 1, 2, 2, 3, 5, 7, 8, 9, 10 }, read(sorted));
	}

	@Test
	public void sortedInputIsReturnedAsItIs() throws Exception {
		File f = write("sorted", 1, 4, 4, 6);
		ContentFile in = ContentManagerFactory.getContentManager(null).createNewFile(f.getAbsolutePath());
		ContentFile sorted = FileSort.sortFile(in);
		assertSame(in, sorted);
		assertArrayEquals(new long[] { 1, 4, 4, 6 }, read(sorted));
	}
}
