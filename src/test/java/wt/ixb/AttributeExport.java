package wt.ixb;

import java.io.File;

import wt.facade.ixb.IxbDocument;
import wt.inf.container.WTContainerHelper;
import wt.ixb.clientAccess.IXBExpImpStatus;
import wt.ixb.clientAccess.IXBStreamer;
import wt.ixb.clientAccess.ObjectImportParameters;
import wt.ixb.publicforapps.ApplicationExportHandlerTemplate;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.ImporterCreator;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforhandlers.IxbHndHelper;

/**
 * Test support for attribute handlers that no class handler of the slice calls: an exporter writes
 * the attribute of an object into a document of its jar (under target/); an importer reads that jar.
 */
public final class AttributeExport {
	public final File jar = new File("target", "attr-" + System.nanoTime() + ".jar");
	public final IxbDocument element;

	public AttributeExport(Class handler, Object object, String tag) throws Exception {
		ApplicationExportHandlerTemplate app = new ApplicationExportHandlerTemplate(new IXBExpImpStatus(), jar, IxbHelper.DEFAULT_EXPORT_FORMART_TYPE);
		Exporter exporter = IxbHelper.newExporter(app, WTContainerHelper.getExchangeRef(), null, null);
		element = IxbHelper.newIxbDocument(exporter, tag);
		IxbHndHelper.exportAttribute(handler, object, element, exporter);
		app.storeDocument(element);
		app.getJarWriter().finalizeJar();
	}

	public Importer importer() throws Exception {
		ObjectImportParameters ip = new ObjectImportParameters();
		ip.setContainer(WTContainerHelper.getExchangeRef());
		ip.setDataFile(new IXBStreamer(jar));
		return ImporterCreator.createNewImporter(ip);
	}
}
