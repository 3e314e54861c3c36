package wt.ixb.publicforapps.contextData;

import wt.ixb.publicforapps.ExportContentProvider;

/**
 * Context of an export: the release the output is meant for, the fidelity, the content provider
 * and whether links are exported without access checks.
 */
public class ExportContextData extends ExpImpContextData {

	private static final long serialVersionUID = 1L;

	private String targetVersion;

	private IXFidelity ixFidelity;

	private transient ExportContentProvider exportContentProvider;

	private boolean bypassAccessControlForLinkExport;

	private boolean enableVerificationDataCollection;

	private boolean skipManifest;

	private boolean enableTuning;

	private boolean skipFinalizeAdditionalInfo;

	public String getTargetVersion() {
		return targetVersion;
	}

	public void setTargetVersion(String targetVersion) {
		this.targetVersion = targetVersion;
	}

	public IXFidelity getIXFidelity() {
		return ixFidelity;
	}

	public void setIXFidelity(IXFidelity ixFidelity) {
		this.ixFidelity = ixFidelity;
	}

	public ExportContentProvider getExportContentProvider() {
		return exportContentProvider;
	}

	public void setExportContentProvider(ExportContentProvider exportContentProvider) {
		this.exportContentProvider = exportContentProvider;
	}

	public boolean isBypassAccessControlForLinkExport() {
		return bypassAccessControlForLinkExport;
	}

	public void setBypassAccessControlForLinkExport(boolean bypass) {
		this.bypassAccessControlForLinkExport = bypass;
	}

	public boolean isEnableVerificationDataCollection() {
		return enableVerificationDataCollection;
	}

	public void setEnableVerificationDataCollection(boolean enable) {
		this.enableVerificationDataCollection = enable;
	}

	/** Whether the export writes no manifest. */
	public boolean skipManifest() {
		return skipManifest;
	}

	public void setSkipManifest(boolean skipManifest) {
		this.skipManifest = skipManifest;
	}

	/** Whether exported documents go through the tuner (and external storage) before they are stored. */
	public boolean isEnableTuning() {
		return enableTuning;
	}

	public void setEnableTuning(boolean enableTuning) {
		this.enableTuning = enableTuning;
	}

	/** Whether the export handler's additional information is left unwritten at the end. */
	public boolean skipFinalizeAdditionalInfo() {
		return skipFinalizeAdditionalInfo;
	}

	public void setSkipFinalizeAdditionalInfo(boolean skip) {
		this.skipFinalizeAdditionalInfo = skip;
	}
}
