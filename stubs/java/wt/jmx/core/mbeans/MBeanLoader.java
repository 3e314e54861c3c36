// Stand-in for the platform's MBean configuration loader (app server deployments only): the
// loader is registered as an MBean; its configuration file must exist.
package wt.jmx.core.mbeans;

import java.io.File;
import java.io.FileNotFoundException;

import javax.management.NotCompliantMBeanException;

import wt.jmx.core.SelfAwareMBean;

public class MBeanLoader extends SelfAwareMBean implements MBeanLoaderMBean {
	private final String configFile;

	private MBeanLoader(String configFile) throws NotCompliantMBeanException {
		super(MBeanLoaderMBean.class);
		this.configFile = configFile;
	}

	public static MBeanLoader createAndRegisterMBeanLoader(String configFile, int intervalSeconds, Object owner, boolean start)
			throws Exception {
		if (!new File(configFile).isFile()) {
			throw new FileNotFoundException(configFile);
		}
		MBeanLoader loader = new MBeanLoader(configFile);
		loader.register();
		return loader;
	}

	public String getConfigFile() {
		return configFile;
	}
}
