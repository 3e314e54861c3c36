// Stand-in for the maker's release id of an installed assembly: the assembly id and its release.
package com.ptc.windchill.instassm;

import java.io.Serializable;

public class ReleaseId implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String assemblyId;
	private final String releaseIdComponent;

	public ReleaseId(String assemblyId, String releaseIdComponent) {
		this.assemblyId = assemblyId;
		this.releaseIdComponent = releaseIdComponent;
	}

	public String getAssemblyId() {
		return assemblyId;
	}

	public String getReleaseIdComponent() {
		return releaseIdComponent;
	}
}
