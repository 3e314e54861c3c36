package wt.fv.tools;

import java.io.Serializable;

/**
 * What the content verification found wrong with one piece of content: the flags the checks set
 * and the status text the reports show for them.
 */
public abstract class WCV_BaseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String LINK_MISSING = "Link Missing";
	public static final String DOC_MISSING = "Business Object Missing";
	public static final String CONTENT_MISSING = "File Missing";
	public static final String FILE_SIZE_MISMATCH = "File Size Mismatch";
	public static final String CHECKSUM_MISMATCH = "Checksum Mismatch";
	public static final String CHECKSUM_PENDING = "Checksum Pending";

	private boolean linkMissing = false;
	private boolean docMissing = false;
	private boolean contentMissing = false;
	private boolean fileSizeMismatch = false;
	private boolean checksumMismatch = false;
	private boolean checksumPending = false;

	/**
	 * The key the info is kept under in the maps of the checks: one entry per holder and content.
	 */
	public abstract String getKey();

	public boolean isLinkMissing() {
		return linkMissing;
	}

	public void setLinkMissing(boolean linkMissing) {
		this.linkMissing = linkMissing;
	}

	public boolean isDocMissing() {
		return docMissing;
	}

	public void setDocMissing(boolean docMissing) {
		this.docMissing = docMissing;
	}

	public boolean isContentMissing() {
		return contentMissing;
	}

	public void setContentMissing(boolean contentMissing) {
		this.contentMissing = contentMissing;
	}

	public boolean isFileSizeMismatch() {
		return fileSizeMismatch;
	}

	public void setFileSizeMismatch(boolean fileSizeMismatch) {
		this.fileSizeMismatch = fileSizeMismatch;
	}

	public boolean isChecksumMismatch() {
		return checksumMismatch;
	}

	public void setChecksumMismatch(boolean checksumMismatch) {
		this.checksumMismatch = checksumMismatch;
	}

	public boolean isChecksumPending() {
		return checksumPending;
	}

	public void setChecksumPending(boolean checksumPending) {
		this.checksumPending = checksumPending;
	}

	/**
	 * Takes over the flags set on another info or status of the same content.
	 */
	public void addStatus(WCV_Status status) {
		linkMissing |= status.isLinkMissing();
		docMissing |= status.isDocMissing();
		contentMissing |= status.isContentMissing();
		fileSizeMismatch |= status.isFileSizeMismatch();
		checksumMismatch |= status.isChecksumMismatch();
		checksumPending |= status.isChecksumPending() && !checksumMismatch;
	}

	/**
	 * The flags that are set, separated by '|'; null when none is.
	 */
	public String getStatusString() {
		StringBuilder sb = new StringBuilder();
		append(sb, linkMissing, LINK_MISSING);
		append(sb, docMissing, DOC_MISSING);
		append(sb, contentMissing, CONTENT_MISSING);
		append(sb, fileSizeMismatch, FILE_SIZE_MISMATCH);
		append(sb, checksumMismatch, CHECKSUM_MISMATCH);
		append(sb, checksumPending, CHECKSUM_PENDING);
		return sb.length() == 0 ? null : sb.toString();
	}

	private static void append(StringBuilder sb, boolean set, String text) {
		if (set) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append(text);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getKey() + ", " + getStatusString() + "]";
	}
}
