package wt.ixb.parallelImport;

import java.util.List;
import java.util.concurrent.Future;

/**
 * The futures of tasks submitted to an executor; closing it releases the executor.
 */
public interface ExecutionResultIfc extends AutoCloseable {

	List<Future<Boolean>> getFutures();

	@Override
	void close();
}
