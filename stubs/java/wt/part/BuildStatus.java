// Stand-in for the platform's BuildStatus enumeration: a value is identified by its key.
package wt.part;

public final class BuildStatus extends PartEnumeration {
	private static final long serialVersionUID = 1L;
	public static final BuildStatus BUILT = new BuildStatus("BUILT");

	private BuildStatus(String key) {
		super(key);
	}
}
