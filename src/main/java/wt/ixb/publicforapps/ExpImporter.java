package wt.ixb.publicforapps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.contextData.ExpImpContextData;
import wt.ixb.publicforhandlers.AttributeExporterImporterManager;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.ixb.publicforhandlers.IxbHandlersManager;
import wt.ixb.tuner.Tuner;
import wt.util.WTException;

/**
 * What an export and an import share: the DTD, the context data, the handler managers, the
 * tuner built from the rule (an XSL applied to each document) and a general map the handlers use
 * to pass values to each other during one run.
 */
public abstract class ExpImporter<T extends ExpImpContextData> {

	/** "export" or "import". */
	protected final String expImpType;

	protected String dtd;

	protected T expImpContextData;

	protected final Tuner tuner;

	/** Values the handlers leave for each other while this export or import runs. */
	public final Map<String, Object> generalContext = new HashMap<String, Object>();

	/** The standard handlers until the creator of the export or import sets those of its format type. */
	public IxbHandlersManager ixbHandlersManager = new IxbHandlersManager(this);

	public final AttributeExporterImporterManager attributeExporterImporterManager;

	protected boolean useAdditionalIterationInfo;

	/** The handlers of referenced objects met during the import, finalized at its end. */
	public final RefHandlersManager ixbRefHandlersManager = new RefHandlersManager();

	protected ExpImporter(String expImpType, IxbElement rule) throws WTException {
		this.expImpType = expImpType;
		this.tuner = new Tuner(rule);
		this.attributeExporterImporterManager = new AttributeExporterImporterManager(this);
	}

	protected ExpImporter(String expImpType, String rulePath) throws WTException {
		this.expImpType = expImpType;
		this.tuner = new Tuner(rulePath);
		this.attributeExporterImporterManager = new AttributeExporterImporterManager(this);
	}

	public String getExpImpType() {
		return expImpType;
	}

	public String getDTD() {
		return dtd;
	}

	public T getContextData() throws WTException {
		return expImpContextData;
	}

	public void setContextData(T contextData) {
		this.expImpContextData = contextData;
	}

	/** Whether iterations are written with their additional information (high fidelity export). */
	public void setUseAdditionalIterationInfo(boolean useAdditionalIterationInfo) {
		this.useAdditionalIterationInfo = useAdditionalIterationInfo;
	}

	public abstract void logMessage(String code, String description, Object[] parameters) throws WTException;

	public abstract void logMessage(String code, String description, Object[] parameters, int level) throws WTException;

	/** Handlers of referenced objects; each is finalized once when the import finishes. */
	public static class RefHandlersManager {

		private final List<ElementImporter> handlers = new ArrayList<ElementImporter>();

		public synchronized void register(ElementImporter handler) {
			if (!handlers.contains(handler)) {
				handlers.add(handler);
			}
		}

		public synchronized void finalizeImport(Importer importer) throws WTException {
			try {
				for (ElementImporter h : handlers) {
					h.finalizeImport(importer);
				}
			} finally {
				handlers.clear();
			}
		}
	}
}
