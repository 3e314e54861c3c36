package wt.ixb.parallelImport;

/**
 * Progress of the bucket an import thread works on.
 */
public interface Status {

	void setComplete();

	boolean isComplete();
}
