package wt.ixb.parallelImport;

import java.util.concurrent.Callable;

import wt.util.WTException;

/**
 * Contract for the task that runs a parallel import. Worker threads poll isRunning() to decide
 * whether to keep fetching work, so stop() ends them at their next check.
 */
public interface ImportEngine extends Callable<Boolean>{
	/**
	 * Method used to do the import work with the worker threads.
	 * @return Boolean value to indicate import status TRUE - Import Success FALSE - Import Failure
	 * @throws WTException
	 * @throws Exception
	 */
	public Boolean call() throws WTException, Exception;

	/**
	 * Method used to set the import engine status flag to stop.
	 * @throws WTException
	 */
	public void stop() throws WTException;

	/**
	 * Method used to identify whether the Import engine is running or not.
	 * @return  TRUE if the Import Engine still running (when finished/stopped it will return False)
	 */
	public boolean isRunning();

	/**
	 * Method used to set the Parent Future object, to which the futures of the worker threads are added
	 * @param future
	 */
	public void setParentFuture(CompositeFuture<Boolean> future);

}
