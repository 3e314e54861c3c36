package wt.fv;

import java.io.Serializable;

import wt.objectstorage.exception.ContentFileDoesNotExistsException;

/**
 * Thrown by a file vault when a content file does not exist.
 */
public class FvFileDoesNotExist extends ContentFileDoesNotExistsException implements Serializable {

	/** Resource bundle of the fv package. */
	private final static String RESOURCE = "wt.fv.fvResource";

	/** Classname of the current class. */
	private final static String CLASSNAME = FvFileDoesNotExist.class.getName();

	public FvFileDoesNotExist(Exception e) {
		super(e);
	}

	/**
	 * Builds the message from a resource bundle key and its parameters; the variant taking e also
	 * passes e on as the cause.
	 */
	public FvFileDoesNotExist(String resource, String key, Object[] parameters) {
		super(resource, key, parameters);
	}

	public FvFileDoesNotExist(Exception e, String resource, String key, Object[] parameters) {
		super(e, resource, key, parameters);
	}
}
