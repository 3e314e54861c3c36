// Stand-in for the maker's integration engine request as handed to a processor.
package com.infoengine.object.factory;

import com.infoengine.object.IeRequest;

public class Request {
	private final IeRequest request;

	public Request(IeRequest request) {
		this.request = request;
	}

	public IeRequest getRequest() {
		return request;
	}
}
