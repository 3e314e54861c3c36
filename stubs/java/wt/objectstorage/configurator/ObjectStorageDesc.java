// Stand-in for the platform's object storage configuration descriptor: the settings of one mount type that a master sends to its replicas.
package wt.objectstorage.configurator;

import java.io.Serializable;
import java.util.Properties;

public class ObjectStorageDesc implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String mountType;
	private final Properties settings = new Properties();

	public ObjectStorageDesc(String mountType) {
		this.mountType = mountType;
	}

	public String getMountType() {
		return mountType;
	}

	public Properties getSettings() {
		return settings;
	}

	@Override
	public String toString() {
		return "ObjectStorageDesc[" + mountType + " " + settings + "]";
	}
}
