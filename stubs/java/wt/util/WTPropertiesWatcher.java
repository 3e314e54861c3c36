// Stand-in for the platform's settings watcher: a daemon that reloads the settings when
// wt.properties changes on disk.
package wt.util;

import java.io.File;

public class WTPropertiesWatcher {
	private static Thread thread;

	public static synchronized void start() {
		if (thread != null) {
			return;
		}
		final File file = new File(WTProperties.getCodebaseDir(), "wt.properties");
		thread = new Thread(() -> {
			long last = file.lastModified();
			while (true) {
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException e) {
					return;
				}
				long now = file.lastModified();
				if (now != last) {
					last = now;
					WTProperties.reset();
				}
			}
		}, "WTPropertiesWatcher");
		thread.setDaemon(true);
		thread.start();
	}
}
