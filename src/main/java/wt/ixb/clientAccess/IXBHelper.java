package wt.ixb.clientAccess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import wt.services.ServiceFactory;

/**
 * This will be a Helper containing methods which are commonly used/can be used by all Client Side Classes
 * 
 */
public class IXBHelper {

	/** The IXB Service. */
	public static final IXBService service = (IXBService) ServiceFactory
			.getService(IXBService.class);

	/** Property key holding the name of the Actor. */
	public static String ACTOR_NAME = "user.actor_name";

	/**
	 * To Convert from String to InputStream. This method will first get the byte array corresponding to the specified
	 * encoding and will then return the InputStream of that ByteArray. Whichever Modules need to do this conversion can
	 * use this helper method.
	 * 
	 * @param xml_string
	 *            XML String which is to be converted to InputStream
	 * @param encoding
	 *            Encoding to be used (like UTF-8)
	 * @return InputStream InputStream containing XML
	 */
	public static InputStream stringToInputStream(final String xml_string, final String encoding) throws UnsupportedEncodingException, IOException {
		// A null xml_string fails on write, and an unknown encoding fails when the writer is
		// created. The returned stream reads the encoder's own buffer, so the encoded bytes are
		// held once rather than copied.
		InputStream is = null;
		OutputStreamWriter streamWriter = null;

		// Exposes the protected buf and count. buf grows past 1024 as needed and is usually longer
		// than the data.
		class MyByteArrayOutputStream extends ByteArrayOutputStream {
			MyByteArrayOutputStream(int size) {
				super(size);
			}

			/*
			 * Used instead of the normal toByteArray method of the
			 * ByteArrayOutputStream because this doesn't do a copy.
			 */
			byte[] getBuffer() {
				return buf;
			}

			int getCount() {
				return count;
			}
		}

		final MyByteArrayOutputStream baos = new MyByteArrayOutputStream(1024);

		streamWriter = new OutputStreamWriter(baos, encoding);
		streamWriter.write(xml_string, 0, xml_string.length());
		// Close flushes the encoder's pending bytes, so the buffer must not be read before this
		// point.
		streamWriter.close();

		/*
		 * An inputstream has to be created from the MyByteArrayOutputStream's inner buffer
		 */
		final byte[] buffer = baos.getBuffer();
		final int count = baos.getCount();
		// The stream is bounded by count, not buf.length. "abc" in UTF-8 gives count 3 in a
		// 1024-byte buffer, so only 3 bytes are read.
		final ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, count);

		is = bais;
		return is;
	}

}
