/*
 * Holds the container of a maturity baseline as a WTContainerRef; the container itself is reached
 * through that reference and is null while no reference is set.
 */
package wt.maturity;

import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;
import wt.vc.baseline.ManagedBaseline;

/**
 * The baseline of a promotion notice: the iterations it promotes, held in the notice's container.
 */
public class MaturityBaseline extends ManagedBaseline {
	private static final long serialVersionUID = 1L;

	private WTContainerRef containerReference;

	public static MaturityBaseline newMaturityBaseline() throws WTException {
		return new MaturityBaseline();
	}

	public WTContainerRef getContainerReference() {
		return containerReference;
	}

	public void setContainerReference(WTContainerRef containerReference) {
		this.containerReference = containerReference;
	}

	public WTContainer getContainer() {
		return containerReference == null ? null : containerReference.getReferencedContainer();
	}

	/**
	 * Replaces the held reference with a new one built from the container, so getContainer reads
	 * back through it.
	 */
	public void setContainer(WTContainer container) throws WTException {
		this.containerReference = WTContainerRef.newWTContainerRef(container);
	}
}
