package wt.fv.uploadtocache;

/**
 * Names shared by the upload to cache and its clients.
 */
public interface UploadToCacheConstants {
	/** The delegate that stores chaptered content when the upload names none: chapters as jar entries. */
	public static final String DEFAULT_DELEGATE_NAME = "wt.fv.JarContentReadWriteDelegate";
}
