package wt.fv;

import wt.util.WTException;

/**
 * A place content is stored in: a vault or a folder of one. It can be emptied (purge) and
 * removed (delete).
 */
public interface Storage extends wt.fc.Persistable {

	public String getName();

	public boolean isReadOnly();

	public boolean isEnabled();

	/**
	 * Removes every stored item of this storage, leaving the storage itself in place.
	 */
	public void purge() throws WTException;

	/**
	 * Removes this storage.
	 */
	public void delete() throws WTException;
}
