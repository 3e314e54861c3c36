package wt.fv;

import java.io.Serializable;

/**
 * The count of files a folder cleanup deleted and of those it could not delete.
 */
public class DeletedFilesStatistics implements Serializable {
	static final long serialVersionUID = 1L;

	private long deletedNum = 0;
	private long undeletedNum = 0;

	public long getDeletedNum() {
		return deletedNum;
	}

	public long getUndeletedNum() {
		return undeletedNum;
	}

	/** Counts one more deleted file. */
	public void updateDeletedNum() {
		deletedNum++;
	}

	/** Counts one more file that could not be deleted. */
	public void updateUndeletedNum() {
		undeletedNum++;
	}

	/** Adds the counts of another cleanup to these. */
	public void updateStatistics(DeletedFilesStatistics other) {
		if (other != null) {
			deletedNum += other.deletedNum;
			undeletedNum += other.undeletedNum;
		}
	}

	public String toString() {
		return "deleted=" + deletedNum + ", undeleted=" + undeletedNum;
	}
}
