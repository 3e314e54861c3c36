package wt.maturity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.lifecycle.State;
import wt.log4j.LogR;
import wt.org.WTUser;
import wt.preference.PreferenceDefinition;
import wt.preference.PreferenceHelper;
import wt.preference.PreferenceInstance;
import wt.services.ServiceFactory;
import wt.session.SessionHelper;
import wt.session.SessionManagerSvr;
import wt.session.SessionServerHelper;
import wt.util.WTException;

/**
 * A helper class providing access to {@link wt.maturity maturity} services and utilities.
 * 
 */
public class MaturityHelper {
	
	public static final MaturityService service = (MaturityService)ServiceFactory.getService(MaturityService.class);
	public static final String MATURITY_SERVICES_LOGGER = "wt.maturity";
	private static final String PROMOTE_TRANSITION_NODE_PATH = "/transitions/PROMOTE";
	public static final String PREFERENCE_TOKEN= "~";
	private static final String DEFAULT_PREFERENCE_KEY = PROMOTE_TRANSITION_NODE_PATH + "/" + "$DEFAULT";

	private static final Logger logger = LogR.getLogger(MATURITY_SERVICES_LOGGER);
	
	public static final String ORPHANED_MATURITY_BASELINE_LISTENER = "ORPHANED_MATURITY_BASELINE_LISTENER";
	public static final String ALLOW_ORPHANED_MATURITY_BASELINE_CREATION = "ALLOW_ORPHANED_MATURITY_BASELINE_CREATION";
	
	//get a process list for a transition from the preferences - it's a ~ delimited values
	public static List<String> getProcessesForTransition(WTContainerRef containerRef, State transition) throws WTException {
		// A null preference gives an empty list.
		String preference = getPromotionPreference(containerRef, transition);
		List<String> processes = new ArrayList<String>();
		if (preference != null) {
			if (preference.indexOf(MaturityHelper.PREFERENCE_TOKEN) > -1) {
				// StringTokenizer skips empty tokens and does not trim them. "A~~B" gives [A, B]
				// and "A~" gives [A].
				StringTokenizer stok = new StringTokenizer(preference, MaturityHelper.PREFERENCE_TOKEN);
				while (stok.hasMoreTokens()) {
					String key = stok.nextToken();
					processes.add(key);
					if (logger.isDebugEnabled())
						logger.debug("Process is: " + key);
				}
			} else {
				// A single value is kept untrimmed unless it is blank.
				if (!preference.trim().equals(""))
					processes.add(preference);
			}
		}

		if (logger.isDebugEnabled())
			logger.debug("The total process list is: " + processes);
		return processes;
	}

  /**
   * Gets the currently logged in user and gets their promotion preference for the given transition.
   * The preference is looked up at <code>/transitions/PROMOTE/&lt;STATE&gt;</code>; if that preference
   * is not defined, the default preference <code>/transitions/PROMOTE/$DEFAULT</code> is used.
   * <p>
   * @param transition The state of the promoted element; it forms the last node of the preference name.
   * @return String the name of the workflow process that should be used in order to
   * approve the promotion; "Promotion Request Approval Process" if no preference is defined.
   */
	public static String getPromotionPreference(WTContainerRef containerRef, State transition) throws WTException {
		WTUser user = (WTUser) SessionHelper.manager.getPrincipal();
		// The last path node is transition.toString(), giving "/transitions/PROMOTE/<state>".
		String PREFERENCE_NAME = PROMOTE_TRANSITION_NODE_PATH + "/" + transition.toString();
		PreferenceDefinition apd = 
			PreferenceHelper.service.getPreferenceDefinition(PREFERENCE_NAME);
		String preferenceValue = null;
		// The $DEFAULT definition is used only when no definition exists for the state.
		if (apd == null) {
			apd = PreferenceHelper.service.getPreferenceDefinition(DEFAULT_PREFERENCE_KEY);
		}
		
		WTContainer wtContainer = getContainer(containerRef);
		// This fixed name is returned only when neither definition exists.
		preferenceValue = "Promotion Request Approval Process";
		if (apd != null) {
			PreferenceInstance appi = PreferenceHelper.service
					.getPreferenceInstance(apd.getName(), wtContainer, user);
			// A container- or user-specific instance takes precedence over the definition's
			// default value.
			if (appi != null) {
				preferenceValue = appi.getValue();
			} else {
				preferenceValue = apd.getDefaultValue();
			}

			if(logger.isDebugEnabled()){
				logger.debug("Using preference " + apd.getName());
				logger.debug("The default value is: " + apd.getDefaultValue());
				logger.debug("Using preference value: " + preferenceValue);
				logger.debug("Preference instance: " + appi);
			}
		} else {
			logger.warn("The default promotion preference does not exist.");
			logger.warn("Using a default OOTB promotion workflow preference: " + preferenceValue);
		}

		return preferenceValue;
	}


	public static int[] getProcessCountsFromTransitions(WTContainerRef containerRef, Set transitions) throws WTException {
		// result[i] is the process count of the i-th transition in the set's iteration order.
		int[] result = new int[transitions.size()];
		int index = 0;
		for (Iterator iter = transitions.iterator(); iter.hasNext();) {
			State transition = (State) iter.next();
			List<String>processes = MaturityHelper.getProcessesForTransition(containerRef, transition);
			result[index++] = processes.size();
		}
		return result;
	}

	
	/**
	 * @deprecated use the field {@link #service} instead
	 */
    @Deprecated
	public static MaturityService getService() {
		return service;
	}
    
    
    
    private static WTContainer getContainer(WTContainerRef containerRef) throws WTException {
		// Access checks are off only while resolving the reference. The previous flag is restored
		// in finally, even on exceptions, so an outer setting survives.
		boolean flag = getSessionManagerSvr().setAccessEnforced(false);

		try {
			return containerRef.getReferencedContainer();
		} finally {
			getSessionManagerSvr().setAccessEnforced(flag);
		}
	}
    
    	protected static SessionManagerSvr getSessionManagerSvr() {
		return SessionServerHelper.manager;
	}

}
