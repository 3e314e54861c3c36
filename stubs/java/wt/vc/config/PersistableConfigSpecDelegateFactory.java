// Stand-in for the platform's config spec delegate factory: the delegate registered in the settings for the config spec's class.
package wt.vc.config;

import wt.services.ac.DefaultServices;

public class PersistableConfigSpecDelegateFactory {
	public PersistableConfigSpecDelegate getDelegate(ConfigSpec configSpec) {
		return configSpec == null ? null : (PersistableConfigSpecDelegate) DefaultServices.getService(configSpec, PersistableConfigSpecDelegate.class, null);
	}
}
