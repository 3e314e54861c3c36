package wt.lifecycle.utility.reassign;

import java.util.List;

import wt.inf.container.WTContainerRef;
import wt.lifecycle.LifeCycleIXHelper;
import wt.lifecycle.LifeCycleManaged;
import wt.lifecycle.utility.UtilityLogger;
import wt.type.TypedUtility;

/**
 * Checks the properties of the lifecycle reassign utility before it runs. Each check logs why a
 * value is refused and answers false; the utility stops at the first refusal.
 */
public class LCReassignValidator {
	static final String MODE_REPORT = "report";
	static final String MODE_REASSIGN = "reassign";

	private final UtilityLogger logger;

	public LCReassignValidator(UtilityLogger logger) {
		this.logger = logger;
	}

	private boolean refuse(String message) throws Exception {
		logger.output(message);
		return false;
	}

	private static boolean isBoolean(String value) {
		return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
	}

	/** The mode is report (count the objects) or reassign. */
	public boolean validateMode(String mode) throws Exception {
		if (MODE_REPORT.equalsIgnoreCase(mode) || MODE_REASSIGN.equalsIgnoreCase(mode)) {
			return true;
		}
		return refuse("The mode must be \"" + MODE_REPORT + "\" or \"" + MODE_REASSIGN + "\": " + mode);
	}

	/** The source lifecycle template exists in each container. */
	public boolean validateSourceLC(String name, List<WTContainerRef> containers) throws Exception {
		return validateLC("source", name, containers);
	}

	/** The target lifecycle template exists in each container. */
	public boolean validateTargetLC(String name, List<WTContainerRef> containers) throws Exception {
		return validateLC("target", name, containers);
	}

	private boolean validateLC(String role, String name, List<WTContainerRef> containers) throws Exception {
		if (name == null || name.isEmpty()) {
			return refuse("The " + role + " lifecycle (" + role + "LC) is required.");
		}
		for (WTContainerRef container : containers) {
			if (LifeCycleIXHelper.getLifeCycleTemplateMaster(name, container) == null) {
				return refuse("The " + role + " lifecycle \"" + name + "\" is not in container " + container.getName() + ".");
			}
		}
		return true;
	}

	/** The object type is a known type whose objects have a lifecycle. */
	public boolean validateObjectType(String objectType) throws Exception {
		String persisted = TypedUtility.getPersistedType(objectType);
		if (persisted == null) {
			return refuse("The object type is not known: " + objectType);
		}
		if (!LifeCycleManaged.class.isAssignableFrom(Class.forName(persisted))) {
			return refuse("Objects of type " + objectType + " have no lifecycle.");
		}
		return true;
	}

	/** The number of runs is a whole number of at least 1. */
	public boolean validateRunTime(String runTime) throws Exception {
		try {
			if (Integer.parseInt(runTime) >= 1) {
				return true;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		return refuse("The run time (runTime) must be a whole number of at least 1: " + runTime);
	}

	/** Empty (false) or true or false. */
	public boolean validatePreserveState(String preserveState) throws Exception {
		return preserveState.isEmpty() || isBoolean(preserveState) ? true : refuse("preserveState must be true or false: " + preserveState);
	}

	/** Empty (false) or true or false. */
	public boolean validateCleanup(String cleanup) throws Exception {
		return cleanup.isEmpty() || isBoolean(cleanup) ? true : refuse("cleanup must be true or false: " + cleanup);
	}

	/** The status of the processes of the objects to reassign is required. */
	public boolean validateReassignObjectHavingProcessesStatus(String status) throws Exception {
		return status.isEmpty() ? refuse("reassignObjectHavingProcessesStatus is required.") : true;
	}

	/** The same-as-target flag is empty, true or false (any target state key is a state). */
	public boolean validateTargetState(String sameAsTarget, String targetState) throws Exception {
		if (!sameAsTarget.isEmpty() && !isBoolean(sameAsTarget)) {
			return refuse("reassignObjectWhenCurrentStateSameAsTarget must be true or false: " + sameAsTarget);
		}
		return true;
	}

	/** Empty (no intermediate reports) or a whole number of at least 0. */
	public boolean validateIntermediateReportInterval(String interval) throws Exception {
		if (interval.trim().isEmpty()) {
			return true;
		}
		try {
			if (Integer.parseInt(interval.trim()) >= 0) {
				return true;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		return refuse("intermediateReportInterval must be a whole number: " + interval);
	}
}
