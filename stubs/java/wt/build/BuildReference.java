// Stand-in for the platform's build reference: the application tag of the build rule and the unique
// id of the source element something was built from; equal by both.
package wt.build;

import java.io.Serializable;
import java.util.Objects;

public class BuildReference implements Serializable {
	private static final long serialVersionUID = 1L;

	private String applicationTag;
	private String uniqueId;

	public static BuildReference newBuildReference(String applicationTag, String uniqueId) {
		BuildReference ref = new BuildReference();
		ref.applicationTag = applicationTag;
		ref.uniqueId = uniqueId;
		return ref;
	}

	public String getApplicationTag() {
		return applicationTag;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BuildReference && Objects.equals(applicationTag, ((BuildReference) o).applicationTag)
				&& Objects.equals(uniqueId, ((BuildReference) o).uniqueId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(applicationTag, uniqueId);
	}
}
