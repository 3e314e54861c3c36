package wt.ixb.parallelImport;

/**
 * Whether batches remain to be imported.
 */
public enum BatchStatus {
	InProgress,
	OperationComplete
}
