// Stand-in for the platform's project management helper: project events on objects, recorded in the project log.
package wt.projmgmt;

import org.apache.log4j.Logger;

import wt.util.WTException;

public class ProjMgmtHelper {
	public static final Service service = new Service();

	public static class Service {
		private static final Logger logger = Logger.getLogger("wt.projmgmt");

		/** Whether a project copy is saved as a new project (setting wt.projmgmt.saveAsNewProject). */
		public boolean isSaveAsNewProject() throws WTException {
			try {
				return Boolean.parseBoolean(wt.util.WTProperties.getLocalProperties().getProperty("wt.projmgmt.saveAsNewProject", "false"));
			} catch (java.io.IOException e) {
				throw new WTException(e);
			}
		}

		/** Records the named event on the object (with its argument, if any). */
		public void emitEvent(String eventName, Object target, Object argument) throws WTException {
			logger.info(eventName + " " + target + (argument == null ? "" : " " + argument));
		}
	}
}
