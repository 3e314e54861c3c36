package wt.fv;

/**
 * The datastore sequence of file names of vaulted content (FILENAMEUSN_SEQ); PersistenceHelper.manager.getNextSequence(FileNameUSNSeq.class) draws
 * its next value.
 */
public class FileNameUSNSeq {
	private FileNameUSNSeq() {
	}
}
