// Stand-in for the platform's thread class with an interrupt handler.
package wt.util;

public class WTThread extends Thread {
	private volatile Runnable interruptHandler;

	public WTThread(Runnable target, String name) {
		super(target, name);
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
