package wt.ixb.parallelImport;

/**
 * Hands the buckets of a reservoir to import threads, one bucket per thread at a time, in the
 * order the reservoir's batches require.
 */
public interface Dispatcher {

	/** Gives the thread its next bucket (through setArtifacts) or tells it to wait or stop. */
	FetchResult fetch(ImportThread thread) throws Exception;

	void setBucketAsCompleted(ImportThread thread);

	IxRespositoryStream getReservoir();
}
