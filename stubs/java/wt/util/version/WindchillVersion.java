// Stand-in for the platform's record of installed assemblies, read from the setting
// wt.installed.assemblies: entries "assemblyId.release", separated by commas.
package wt.util.version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.ptc.windchill.instassm.ReleaseId;
import com.ptc.windchill.instassm.ReleaseIdException;

import wt.util.WTProperties;

public final class WindchillVersion {
	private WindchillVersion() {
	}

	public static ReleaseId[] getInstalledAssemblyReleaseIds() throws ReleaseIdException {
		String setting;
		try {
			setting = WTProperties.getLocalProperties().getProperty("wt.installed.assemblies", "");
		} catch (IOException e) {
			throw new ReleaseIdException(e.toString());
		}
		List<ReleaseId> ids = new ArrayList<>();
		for (String entry : setting.split(",")) {
			String e = entry.trim();
			int dot = e.indexOf('.');
			if (dot > 0) {
				ids.add(new ReleaseId(e.substring(0, dot), e.substring(dot + 1)));
			}
		}
		return ids.toArray(new ReleaseId[0]);
	}

	public static ReleaseId getInstalledAssemblyReleaseIdFor(String assemblyId) throws ReleaseIdException {
		for (ReleaseId id : getInstalledAssemblyReleaseIds()) {
			if (id.getAssemblyId().equals(assemblyId)) {
				return id;
			}
		}
		throw new ReleaseIdException("Assembly " + assemblyId + " is not installed");
	}

	public static boolean isAssemblyInstalled(String assemblyId) throws ReleaseIdException {
		for (ReleaseId id : getInstalledAssemblyReleaseIds()) {
			if (id.getAssemblyId().equals(assemblyId)) {
				return true;
			}
		}
		return false;
	}

	public static String getDisplayLabelFor(ReleaseId id) {
		return id.getAssemblyId() + " " + id.getReleaseIdComponent();
	}
}
