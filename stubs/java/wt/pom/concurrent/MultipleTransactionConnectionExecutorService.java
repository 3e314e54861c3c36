// Stand-in for the platform's executor whose tasks run in the caller's session and with a copy of
// the caller's method context, each task on a context of its own (and so in transactions of its own).
package wt.pom.concurrent;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import wt.method.MethodContext;
import wt.session.SessionContext;

public class MultipleTransactionConnectionExecutorService extends AbstractExecutorService {
	private final ExecutorService delegate;
	private final SessionContext sessionContext;
	private final MethodContext methodContext;

	public MultipleTransactionConnectionExecutorService(ExecutorService delegate, SessionContext sessionContext, MethodContext methodContext) {
		this.delegate = delegate;
		this.sessionContext = sessionContext;
		this.methodContext = methodContext;
	}

	@Override
	public void execute(Runnable command) {
		delegate.execute(() -> {
			SessionContext previous = SessionContext.setContext(sessionContext);
			MethodContext context = new MethodContext(methodContext == null ? null : methodContext.getUserName(), null);
			try {
				if (methodContext != null) {
					context.putAll(methodContext);
				}
				command.run();
			} finally {
				context.unregister();
				SessionContext.setContext(previous);
			}
		});
	}

	@Override
	public void shutdown() {
		delegate.shutdown();
	}

	@Override
	public List<Runnable> shutdownNow() {
		return delegate.shutdownNow();
	}

	@Override
	public boolean isShutdown() {
		return delegate.isShutdown();
	}

	@Override
	public boolean isTerminated() {
		return delegate.isTerminated();
	}

	@Override
	public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
		return delegate.awaitTermination(timeout, unit);
	}
}
