// Stand-in for the maker's integration engine task view of a request.
package com.infoengine.object.factory;

import com.infoengine.object.IeCollection;
import com.infoengine.object.IeMultipartInputStream;
import com.infoengine.object.IeMultipartOutputStream;
import com.infoengine.object.IeRequest;

public class Task {
	private final IeRequest request;

	public Task(IeRequest request) {
		this.request = request;
	}

	public IeRequest getRequest() {
		return request;
	}

	public String getName() {
		return request.getName();
	}

	public Webject getWebject() {
		return request.getWebject();
	}

	public Group getContextGroup(String name) {
		return request.getContextGroup(name);
	}

	public IeMultipartInputStream getInputStream() {
		return request.getInputStream();
	}

	public IeMultipartOutputStream getOutputStream() {
		return request.getOutputStream();
	}

	public IeCollection getVdb() {
		return request.getVdb();
	}
}
