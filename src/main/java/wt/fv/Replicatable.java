package wt.fv;

/**
 * Content whose bytes may be replicated to the vaults of replica sites.
 */
public interface Replicatable extends wt.fc.Persistable {
}
