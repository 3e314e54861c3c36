package wt.fv.uploadtocache;

/**
 * What the upload to cache answers for chaptered content stored in one file: besides the file's
 * descriptor, the name, size and checksum of each chapter, the chapters copied from the
 * previous content, and the delegate class that reads and writes the chapters.
 */
public class CachedChapteredContentDescriptor extends CachedContentDescriptor {
	static final long serialVersionUID = 1L;

	private String[] chapterNames;
	private long[] fileSizes;
	private String[] checksums;
	private String[] retainedChapters;
	private String delegateName;

	public CachedChapteredContentDescriptor() {
		super();
	}

	public String[] getChapterNames() {
		return chapterNames;
	}

	public void setChapterNames(String[] chapterNames) {
		this.chapterNames = chapterNames;
	}

	public long[] getFileSizes() {
		return fileSizes;
	}

	public void setFileSizes(long[] fileSizes) {
		this.fileSizes = fileSizes;
	}

	public String[] getChecksums() {
		return checksums;
	}

	public void setChecksums(String[] checksums) {
		this.checksums = checksums;
	}

	public String[] getRetainedChapters() {
		return retainedChapters;
	}

	public void setRetainedChapters(String[] retainedChapters) {
		this.retainedChapters = retainedChapters;
	}

	public String getDelegateName() {
		return delegateName;
	}

	public void setDelegateName(String delegateName) {
		this.delegateName = delegateName;
	}
}
