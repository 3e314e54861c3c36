package wt.ixb.publicforhandlers.imp;

/**
 * Keeps the first failure of the threads of a multi-threaded import, to be rethrown once they
 * are done.
 */
public class IXBImpMultiThreadedExceptionHolder {

	private Throwable exception;

	public synchronized void setException(Throwable e) {
		if (exception == null) {
			exception = e;
		}
	}

	public synchronized Throwable getException() {
		return exception;
	}
}
