// Stand-in for the platform's authoring application version: the CAD application and its version
// a document was authored in, a stored object the documents refer to.
package wt.epm;

import wt.fc.WTObject;

public class EPMAuthoringAppVersion extends WTObject {
	private static final long serialVersionUID = 1L;

	private String authoringApplication;
	private String versionString;

	public static EPMAuthoringAppVersion newEPMAuthoringAppVersion(String authoringApplication, String versionString) {
		EPMAuthoringAppVersion version = new EPMAuthoringAppVersion();
		version.authoringApplication = authoringApplication;
		version.versionString = versionString;
		return version;
	}

	public String getAuthoringApplication() {
		return authoringApplication;
	}

	public String getVersionString() {
		return versionString;
	}
}
