package wt.fv;

/**
 * A vault configuration object whose creation, change and deletion is written to the
 * RecordedObjectHistory.
 */
public interface Recordable extends wt.fc.Persistable {
}
