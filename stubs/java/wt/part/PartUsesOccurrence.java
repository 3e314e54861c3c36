// Stand-in for the platform's part uses occurrence: a named placement of a part usage with a global
// id, a local identifier, a quantity, a build status and the build reference it was built from.
package wt.part;

import wt.build.BuildReference;
import wt.build.BuildableOccurrence;
import wt.occurrence.UsesOccurrence;
import wt.util.WTPropertyVetoException;

public class PartUsesOccurrence extends UsesOccurrence implements BuildableOccurrence {
	private static final long serialVersionUID = 1L;

	private String name;
	private String usesOccurrenceGlobalId;
	private Long usesOccurrenceIdentifier;
	private Quantity quantity = new Quantity();
	private BuildStatus buildStatus;
	private BuildReference sourceIdentification;

	public String getName() {
		return name;
	}

	public String getUsesOccurrenceGlobalId() {
		return usesOccurrenceGlobalId;
	}

	public Long getUsesOccurrenceIdentifier() {
		return usesOccurrenceIdentifier;
	}

	public Quantity getQuantity() {
		return quantity;
	}

	public BuildStatus getBuildStatus() {
		return buildStatus;
	}

	public void setBuildStatus(BuildStatus buildStatus) throws WTPropertyVetoException {
		this.buildStatus = buildStatus;
	}

	public BuildReference getSourceIdentification() {
		return sourceIdentification;
	}

	public void setSourceIdentification(BuildReference sourceIdentification) throws WTPropertyVetoException {
		this.sourceIdentification = sourceIdentification;
	}
}
