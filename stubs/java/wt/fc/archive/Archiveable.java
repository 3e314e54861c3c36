// Stand-in for the platform's archiveable marker: objects the archive service may archive and restore.
package wt.fc.archive;

public interface Archiveable extends wt.fc.Persistable {
}
