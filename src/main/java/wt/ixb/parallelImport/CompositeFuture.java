package wt.ixb.parallelImport;

import java.util.concurrent.Future;

/**
 * The future of a whole parallel import: done when every engine it holds is done.
 */
public interface CompositeFuture<T> extends Future<T> {

	void add(Future<T> part);
}
