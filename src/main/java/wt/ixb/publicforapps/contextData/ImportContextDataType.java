package wt.ixb.publicforapps.contextData;

/**
 * What the import found in the target system for the object being imported.
 */
public enum ImportContextDataType {
	MASTER_NOT_EXISTS,
	MASTER_EXISTS,
	MASTER_AND_VERSION_EXISTS,
	MASTER_AND_VERSION_EXISTS_WITH_OLDER_TIMESTAMP,
	MASTER_AND_VERSION_EXISTS_WITH_SAME_TIMESTAMP
}
