package wt.ixb.parallelImport;

import java.util.List;
import java.util.concurrent.Future;

/**
 * The future of a whole parallel import: done when every future added to it is done.
 */
public interface CompositeFuture<T> extends Future<T> {

	void addFuture(List<Future<T>> parts);
}
