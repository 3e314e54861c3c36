// Stand-in for the platform's persistable list of the datastore layer: the keys of the transaction
// maps that carry the create and modify stamps to put on objects stored in it.
package wt.pds;

public abstract class AbstractPersistableList {
	public static final String CREATE_STAMP_MAP_KEY = "wt.pds.createStampMap";

	public static final String MODIFY_STAMP_MAP_KEY = "wt.pds.modifyStampMap";
}
