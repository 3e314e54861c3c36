package wt.ixb.handlers.netmarkets;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import wt.facade.ixb.IxbDocument;
import wt.ixb.publicforapps.ApplicationExportHandlerTemplate;
import wt.util.WTException;

/**
 * The application export handler that writes an export into a jar file and lists the documents
 * stored as content.
 */
public class ExportHandler extends ApplicationExportHandlerTemplate {
	private final List<String> exportList = new ArrayList<>();

	public ExportHandler(File jarFile) throws WTException {
		super(null, jarFile, null);
	}

	public String storeDocumentAsContent(IxbDocument document) throws WTException {
		String id = storeDocument(document);
		exportList.add(id);
		return id;
	}

	public List<String> getExportList() {
		return exportList;
	}

	/** Finishes the jar file: its entries written and the file closed. */
	public void finalizeJar() throws WTException {
		finalizeExport(true);
		try {
			getJarWriter().finalizeJar();
		} catch (java.io.IOException e) {
			throw new WTException(e);
		}
	}
}
