// Stand-in for the platform's master business object: the number and name its iterations share, the
// container it lives in and its federation information.
package wt.enterprise;

import wt.fc.WTObject;
import wt.vc.Mastered;

/**
 * Holds number, name, container reference and federation info; container and container name come
 * through the reference, null without one, and setContainer(null) clears it.
 */
public abstract class Master extends WTObject implements Mastered, wt.inf.container.WTContained, wt.ufid.Federatable {
	private static final long serialVersionUID = 1L;

	private String number;
	private String name;
	private wt.inf.container.WTContainerRef containerReference;
	private wt.ufid.FederatableInfo federatableInfo;

	@Override
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public wt.inf.container.WTContainerRef getContainerReference() {
		return containerReference;
	}

	public void setContainerReference(wt.inf.container.WTContainerRef containerReference) {
		this.containerReference = containerReference;
	}

	public wt.inf.container.WTContainer getContainer() {
		return containerReference == null ? null : containerReference.getReferencedContainer();
	}

	public void setContainer(wt.inf.container.WTContainer container) throws wt.util.WTException {
		containerReference = container == null ? null : wt.inf.container.WTContainerRef.newWTContainerRef(container);
	}

	public String getContainerName() {
		return containerReference == null ? null : containerReference.getName();
	}

	public wt.ufid.FederatableInfo getFederatableInfo() {
		return federatableInfo;
	}

	public void setFederatableInfo(wt.ufid.FederatableInfo federatableInfo) {
		this.federatableInfo = federatableInfo;
	}
}
