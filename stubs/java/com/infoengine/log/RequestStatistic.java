// Stand-in for the maker's integration engine (com.infoengine) request statistic record.
package com.infoengine.log;

public class RequestStatistic {
	private final String text;

	public RequestStatistic(String client, long millis, int redirects, int active, String method, String type, String detail,
			String user) {
		text = client + ", " + millis + ", " + redirects + ", " + active + ", " + method + ", " + type + ", " + detail + ", " + user;
	}

	@Override
	public String toString() {
		return text;
	}
}
