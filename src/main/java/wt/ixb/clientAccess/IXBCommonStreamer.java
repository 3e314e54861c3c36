package wt.ixb.clientAccess;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A file handed between the client, the IX service and the export/import code, with named file
 * attributes kept alongside (such as where a nested jar was saved).
 */
public abstract class IXBCommonStreamer implements Serializable {

	private static final long serialVersionUID = 1L;

	protected transient File file;

	private final Map<String, File> attribs = new HashMap<String, File>();

	protected IXBCommonStreamer(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/** The name of the file as the sender had it. */
	public String getInFileName() {
		return file == null ? null : file.getName();
	}

	public void setAttrib(String name, File value) {
		attribs.put(name, value);
	}

	public File getAttrib(String name) {
		return attribs.get(name);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + file + "]";
	}
}
