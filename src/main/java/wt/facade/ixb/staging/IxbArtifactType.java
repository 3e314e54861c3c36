package wt.facade.ixb.staging;

/**
 * Kinds of entries in an import repository besides the object documents.
 */
public enum IxbArtifactType {
	WC_CONTENT
}
