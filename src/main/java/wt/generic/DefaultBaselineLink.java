package wt.generic;

import wt.fc.ObjectToObjectLink;
import wt.util.WTException;
import wt.vc.baseline.Baseline;

/** Links a baseline (role A) to the Genericizable iteration (role B) it is the default baseline of. */
public class DefaultBaselineLink extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;
	public static final String BASELINE_ROLE = "Baseline";
	public static final String GENERICIZABLE_ROLE = "Genericizable";

	public static DefaultBaselineLink newDefaultBaselineLink(Baseline baseline, Genericizable genericizable) throws WTException {
		DefaultBaselineLink link = new DefaultBaselineLink();
		link.initialize(baseline, genericizable);
		return link;
	}

	public Baseline getBaseline() {
		return (Baseline) getRoleAObject();
	}

	public Genericizable getGenericizable() {
		return (Genericizable) getRoleBObject();
	}
}
