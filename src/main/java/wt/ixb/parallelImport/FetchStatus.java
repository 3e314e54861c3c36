package wt.ixb.parallelImport;

/**
 * Outcome of a fetch: a bucket was handed out, nothing is ready yet, or the thread must wait on a
 * token until the buckets it depends on are done.
 */
public enum FetchStatus {
	Fetched,
	Empty,
	TokenIssued
}
