package wt.ixb.tuner;

import java.io.File;

import wt.util.WTException;

/**
 * The tuner of an export's policy file, applied for the named export action.
 */
public class ExportActionTuner extends Tuner {

	private final String actionName;

	public ExportActionTuner(File policyFile, String actionName) throws WTException {
		super(policyFile);
		this.actionName = actionName;
	}

	public String getActionName() {
		return actionName;
	}
}
