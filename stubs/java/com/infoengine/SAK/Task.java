// Stand-in for the maker's integration engine task runner. No task processor ships with this
// build, so running a named task fails.
package com.infoengine.SAK;

import com.infoengine.object.IeCollection;
import com.infoengine.object.IeMultipartInputStream;
import com.infoengine.object.IeMultipartOutputStream;
import com.infoengine.object.factory.Group;
import com.infoengine.util.IEException;

public class Task {
	private final String name;
	private IeCollection vdb;
	private IeMultipartInputStream in;
	private IeMultipartOutputStream out;
	private Group serverGroup;
	private Group formGroup;
	private Group cookieGroup;
	private Group authMapGroup;

	public Task(String name) {
		this.name = name;
	}

	public void setInputStream(IeMultipartInputStream in) {
		this.in = in;
	}

	public void setOutputStream(IeMultipartOutputStream out) {
		this.out = out;
	}

	public void setVDB(IeCollection vdb) {
		this.vdb = vdb;
	}

	public IeCollection getVDB() {
		return vdb;
	}

	public void setServerGroup(Group g) {
		serverGroup = g;
	}

	public void setFormGroup(Group g) {
		formGroup = g;
	}

	public void setCookieGroup(Group g) {
		cookieGroup = g;
	}

	public void setAuthMapGroup(Group g) {
		authMapGroup = g;
	}

	/**
	 * Always throws, so nothing set on this task (streams, VDB, groups) is ever read, and getVDB
	 * gives back only what setVDB stored.
	 */
	public void invokeAndCheckExternalAccess() throws IEException {
		throw new IEException("No task processor in this build for task " + name);
	}
}
