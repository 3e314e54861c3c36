// Stand-in for the platform's thread class with an interrupt handler.
package wt.util;

public class WTThread extends Thread {
	private volatile Runnable interruptHandler;

	public WTThread(Runnable target, String name) {
		super(target, name);
	}

	public WTThread(Runnable target) {
		super(target);
	}

	public WTThread(ThreadGroup group, Runnable target) {
		super(group, target);
	}

	public void setInterruptHandler(Runnable handler) {
		interruptHandler = handler;
	}

	@Override
	public void interrupt() {
		Runnable h = interruptHandler;
		if (h != null) {
			h.run();
		}
		super.interrupt();
	}
}
