package wt.fv;

import java.io.InputStream;

import wt.content.Streamed;
import wt.util.WTException;

/**
 * Reads the bytes of a streamed content, wherever they are stored (database or vault).
 */
public class RetrieveStreamHelper {

	public static InputStream getStream(Streamed streamed) throws WTException {
		return streamed.retrieveStream();
	}
}
