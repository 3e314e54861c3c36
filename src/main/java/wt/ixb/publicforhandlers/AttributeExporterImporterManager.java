package wt.ixb.publicforhandlers;

import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import wt.facade.ixb.IxbElement;
import wt.fc.collections.WTCollection;
import wt.ixb.publicforapps.ExpImporter;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

/**
 * The attribute handlers of one export or import: one instance per handler class, made on first
 * use and kept until reset, so a handler can gather state over the whole run (for example the
 * old-to-new object ids of an import) and act on it in the finalize step.
 */
public class AttributeExporterImporterManager {

	private final ExpImporter expImporter;

	private final Map<Class, AttributeExporterImporter> handlers = new ConcurrentHashMap<Class, AttributeExporterImporter>();

	public AttributeExporterImporterManager(ExpImporter expImporter) {
		this.expImporter = expImporter;
	}

	public AttributeExporterImporter getAttributeExporterImporter(Class attrClass) throws WTException {
		AttributeExporterImporter handler = handlers.get(attrClass);
		if (handler == null) {
			try {
				handler = (AttributeExporterImporter) attrClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException | ClassCastException e) {
				throw new WTException(e, "Cannot create attribute handler " + attrClass.getName());
			}
			AttributeExporterImporter existing = handlers.putIfAbsent(attrClass, handler);
			if (existing != null) {
				handler = existing;
			}
		}
		return handler;
	}

	/** The handlers made so far in this run. */
	public Enumeration getAttributeHandlers() {
		return new Vector<AttributeExporterImporter>(handlers.values()).elements();
	}

	public void prepareForImport(List<IxbElement> elements) throws WTException {
		for (AttributeExporterImporter handler : handlers.values()) {
			handler.prepareForImport(elements, (Importer) expImporter);
		}
	}

	public void prepareAttributeForExport(WTCollection objects) throws WTException {
		for (AttributeExporterImporter handler : handlers.values()) {
			handler.prepareAttributeForExport(objects, (Exporter) expImporter);
		}
	}

	public void finalizeImport() throws WTException {
		for (AttributeExporterImporter handler : handlers.values()) {
			handler.finalizeImport((Importer) expImporter);
		}
	}

	public void finalizeExport() throws WTException {
		for (AttributeExporterImporter handler : handlers.values()) {
			handler.finalizeExport((Exporter) expImporter);
		}
	}

	/** Drops the handlers, so the next export batch starts with fresh ones. */
	public void resetAttrHandlers() {
		handlers.clear();
	}
}
