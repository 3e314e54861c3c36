package wt.ixb.publicforapps;

import wt.ixb.parallelImport.CompleteCallback;
import wt.ixb.parallelImport.ImportEngine;

/**
 * {@link CompleteCallback} interface implementation. This callback will be called by {@link ImportEngine}'s implementation classes.
 * 
 *
 */
class ImportExecutorCallback implements CompleteCallback
{
	/**
	 * The import Executor for which this callback is to be called.
	 */
	final ImportExecutor excution;

	/**
	 * Creates and returns an instance of {@link ImportExecutorCallback}
	 * @param executor - the import Executor for which this callback is to be called.
	 */
	ImportExecutorCallback(ImportExecutor executor)
	{
		this.excution = executor;
	}

	/**
	 * This does nothing, so engine completion triggers no executor action.
	 */
	public void completeCallBack(ImportEngine engine) throws Exception
	{
		// Nothing to do on completion.
	}
}
