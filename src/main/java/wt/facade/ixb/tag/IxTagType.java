package wt.facade.ixb.tag;

/**
 * Kinds of tags an import puts on a document: what to do with it, whether the object already
 * exists, whether its master exists.
 */
public enum IxTagType {
	IMPORT_ACTION,
	NEW_EXISTING,
	MASTER_EXISTS
}
