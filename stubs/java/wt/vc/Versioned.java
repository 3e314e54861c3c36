// Stand-in for the platform's versioned object: an iteration that carries a version label and its version info.
package wt.vc;

public interface Versioned extends Iterated {
	VersionIdentifier getVersionIdentifier();

	VersionInfo getVersionInfo();
}
