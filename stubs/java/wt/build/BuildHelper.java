// Stand-in for the platform's build helper: marks an occurrence as built from a build reference.
package wt.build;

import wt.part.PartUsesOccurrence;
import wt.util.WTPropertyVetoException;

public class BuildHelper {
	public static void markAsBuilt(PartUsesOccurrence occurrence, BuildReference reference) throws WTPropertyVetoException {
		occurrence.setSourceIdentification(reference);
	}
}
