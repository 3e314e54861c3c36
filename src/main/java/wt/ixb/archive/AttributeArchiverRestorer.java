package wt.ixb.archive;

/**
 * Marks an attribute handler that takes the place of the regular one while objects are restored
 * from an archive.
 */
public interface AttributeArchiverRestorer {
}
