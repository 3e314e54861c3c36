package wt.lifecycle.history;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import wt.fc.ReferenceFactory;
import wt.lifecycle.LifeCycleManaged;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Builds the address of the lifecycle history page of an object: the server's codebase URL
 * (wt.server.codebase), the history action and the object's reference string.
 */
public class HistoryProcessor {
	private static final String HISTORY_ACTION = "/servlet/AuthGW/wt.lifecycle.history.HistoryProcessor/showHistory?oid=";

	public static String buildHistoryUrl(LifeCycleManaged object) throws WTException {
		String codebase;
		try {
			codebase = WTProperties.getLocalProperties().getProperty("wt.server.codebase", "");
		} catch (IOException e) {
			throw new WTException(e);
		}
		String oid = new ReferenceFactory().getReferenceString(object);
		return codebase + HISTORY_ACTION + URLEncoder.encode(oid, StandardCharsets.UTF_8);
	}
}
