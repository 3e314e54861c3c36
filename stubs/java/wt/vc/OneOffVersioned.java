// Stand-in for the platform's one-off versioned object: a version that carries a one-off version
// label beside its version label.
package wt.vc;

public interface OneOffVersioned extends Versioned {
	VersionIdentifier getOneOffVersionIdentifier();
}
