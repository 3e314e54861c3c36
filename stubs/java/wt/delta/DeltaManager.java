// Stand-in for the platform's delta export manager: the delta lists of an export and their shadow registry.
package wt.delta;

public class DeltaManager {

	private final DeltaListManager deltaListManager = new DeltaListManager();

	private final ShadowManager shadowManager = new ShadowManager(deltaListManager);

	public DeltaListManager getDeltaListManager() {
		return deltaListManager;
	}

	public ShadowManager getShadowManager() {
		return shadowManager;
	}
}
