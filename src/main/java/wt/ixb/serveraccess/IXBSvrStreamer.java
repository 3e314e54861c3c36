package wt.ixb.serveraccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wt.ixb.clientAccess.IXBCommonStreamer;

/**
 * A file (or the list of files an export wrote) that stays on the method server: only its path is
 * handed on.
 */
public class IXBSvrStreamer extends IXBCommonStreamer {

	private static final long serialVersionUID = 1L;

	private final String path;

	private final List<File> files;

	public IXBSvrStreamer(File file) {
		super(file);
		this.path = file == null ? null : file.getAbsolutePath();
		this.files = file == null ? Collections.<File> emptyList() : Collections.singletonList(file);
	}

	public IXBSvrStreamer(List<File> files) {
		super(files == null || files.isEmpty() ? null : files.get(0));
		this.files = files == null ? Collections.<File> emptyList() : new ArrayList<File>(files);
		this.path = file == null ? null : file.getAbsolutePath();
	}

	@Override
	public File getFile() {
		if (file == null && path != null) {
			file = new File(path);
		}
		return file;
	}

	public List<File> getFiles() {
		return files;
	}
}
