package wt.facade.ixb.profile;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * A timed section of an export or import, opened in a try-with-resources block: an activity (a
 * whole export or import) or an action inside one. Closing it logs the elapsed time at debug
 * level on the logger wt.facade.ixb.profile.
 */
public final class ProfilePoint implements AutoCloseable {

	private static final Logger LOGGER = LogR.getLogger(ProfilePoint.class.getPackage().getName());

	private final String kind;

	private final String name;

	private final long start = System.nanoTime();

	private ProfilePoint(String kind, String name) {
		this.kind = kind;
		this.name = name;
	}

	public static ProfilePoint profileActivity(String name) {
		return new ProfilePoint("activity", name);
	}

	public static ProfilePoint profileAction(String name) {
		return new ProfilePoint("action", name);
	}

	public long getElapsedMillis() {
		return (System.nanoTime() - start) / 1000000L;
	}

	@Override
	public void close() {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(kind + " " + name + ": " + getElapsedMillis() + " ms");
		}
	}
}
