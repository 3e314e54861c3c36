package wt.ixb.parallelImport;

/**
 * Called by an import engine once all its threads are done.
 */
public interface CompleteCallback {

	void completeCallBack(ImportEngine engine) throws Exception;
}
