package wt.inf.template;

/**
 * A template jar to import.
 */
public interface ImportTemplateRequest extends java.io.Serializable {
	java.io.File getFileHandle() throws wt.util.WTException;

	java.io.InputStream getTemplateStream() throws wt.util.WTException;
}
