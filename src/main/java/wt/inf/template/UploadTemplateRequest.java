package wt.inf.template;

import java.io.IOException;
import java.io.InputStream;

/**
 * An upload of template business data: a stream in an encoding.
 */
public interface UploadTemplateRequest extends java.io.Serializable {
	String getEncoding();

	InputStream getInputStream() throws wt.util.WTException;

	void closeRequestStream(InputStream in) throws IOException;

	void releaseRequest();
}
