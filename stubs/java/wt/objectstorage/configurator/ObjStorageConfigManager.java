// Stand-in for the platform's object storage configuration manager of one mount type: keeps the settings last applied.
package wt.objectstorage.configurator;

import java.util.Properties;

public class ObjStorageConfigManager {
	private final String mountType;
	private final Properties applied = new Properties();

	public ObjStorageConfigManager(String mountType) {
		this.mountType = mountType;
	}

	public String getMountType() {
		return mountType;
	}

	/** Applies the descriptor's settings; true when they differ from those applied before. */
	public synchronized boolean applyConfig(ObjectStorageDesc desc) throws wt.util.WTException {
		if (applied.equals(desc.getSettings()))
			return false;
		applied.clear();
		applied.putAll(desc.getSettings());
		return true;
	}

	public synchronized Properties getAppliedSettings() {
		return (Properties) applied.clone();
	}
}
