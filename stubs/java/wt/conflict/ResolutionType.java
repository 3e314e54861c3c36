// Stand-in for the platform's resolution type: an enumerated type whose subclasses load their codes from their
// bundles or make them directly from a value and display; codes are equal by class and value.
package wt.conflict;

public class ResolutionType extends ConflictResolution {
	private static final long serialVersionUID = 1L;

	protected ResolutionType() {
	}

	protected ResolutionType(String value, String display) {
		super(value, display);
	}
}
