package wt.facade.ixb.staging;

/**
 * What the import did with a document or content file of the repository.
 */
public enum IxbArtifactIXStatus {
	PROCESSED,
	SKIPPED,
	IGNORED,
	FAILED
}
