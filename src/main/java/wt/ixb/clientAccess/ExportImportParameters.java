package wt.ixb.clientAccess;

import java.io.Serializable;

import wt.inf.container.WTContainerRef;
import wt.ixb.publicforapps.contextData.ExpImpContextData;
import wt.util.WTPropertyVetoException;

/**
 * What a caller asks of an export or import: the container, the rule (tuner) and policy files,
 * the DTD, the GUI to report progress to, the log detail, the action applied to every object,
 * preview and validation switches, and the context data.
 */
public abstract class ExportImportParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private WTContainerRef container;

	private IXBCommonStreamer ruleFile;

	private IXBCommonStreamer policyFile;

	private String dtd;

	private String guiId;

	private boolean detailedLog;

	private String actionName;

	private boolean previewOnly;

	private boolean validation;

	public abstract ExpImpContextData getContextData();

	public WTContainerRef getContainer() {
		return container;
	}

	public void setContainer(WTContainerRef container) {
		this.container = container;
	}

	public IXBCommonStreamer getRuleFile() {
		return ruleFile;
	}

	public void setRuleFile(IXBCommonStreamer ruleFile) {
		this.ruleFile = ruleFile;
	}

	public IXBCommonStreamer getPolicyFile() {
		return policyFile;
	}

	public void setPolicyFile(IXBCommonStreamer policyFile) {
		this.policyFile = policyFile;
	}

	public String getDtd() {
		return dtd;
	}

	public void setDtd(String dtd) {
		this.dtd = dtd;
	}

	public String getGuiId() {
		return guiId;
	}

	public void setGuiId(String guiId) {
		this.guiId = guiId;
	}

	public boolean isDetailedLog() {
		return detailedLog;
	}

	public void setDetailedLog(boolean detailedLog) {
		this.detailedLog = detailedLog;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public boolean isPreviewOnly() {
		return previewOnly;
	}

	public void setPreviewOnly(boolean previewOnly) throws WTPropertyVetoException {
		this.previewOnly = previewOnly;
	}

	public boolean isValidation() {
		return validation;
	}

	public void setValidation(boolean validation) throws WTPropertyVetoException {
		this.validation = validation;
	}
}
