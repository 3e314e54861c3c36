package wt.ixb.handlers.forattributes;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import wt.content.ApplicationData;
import wt.content.ContentHelper;
import wt.content.ContentHolder;
import wt.content.ContentItem;
import wt.content.ContentRoleType;
import wt.content.ContentServerHelper;
import wt.content.ExternalStoredData;
import wt.content.URLData;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The content of a content holder: a contentItem element per content item (its content id, type,
 * file name, role and local id); the bytes of application data go into the export as the content
 * id names them. On import each application data item is made again from its content in the
 * package and attached to the holder.
 */
public class ExpImpForContentAttr extends AttributeExporterImporterTemplate {
	private static final String CONTENT_ITEM = "contentItem";

	@Override
	public void exportAttribute(Object ob, IxbElement element, Exporter exporter) throws WTException {
		ContentHolder holder;
		try {
			holder = ContentHelper.service.getContents((ContentHolder) ob);
		} catch (PropertyVetoException e) {
			throw new WTException(e);
		}
		for (Object item : ContentHelper.getContentListAll(holder)) {
			if (item instanceof ApplicationData) {
				storeApplicationContentItem(holder, element, (ApplicationData) item, exporter);
			} else if (item instanceof URLData) {
				storeURLContentItem(holder, element, (URLData) item, exporter);
			} else if (item instanceof ExternalStoredData) {
				storeExternalContentItem(holder, element, (ExternalStoredData) item, exporter);
			}
		}
	}

	protected String storeApplicationContentItem(ContentHolder object, IxbElement fileXML, ApplicationData appDataItem, Exporter exporter)
			throws WTException {
		String contentId = storeContentsForApplicationData(object, appDataItem, exporter);
		addContentItem(fileXML, contentId, "ApplicationData", appDataItem.getFileName(), appDataItem);
		return contentId;
	}

	protected void storeURLContentItem(ContentHolder object, IxbElement fileXML, URLData udata, Exporter exporter) throws WTException {
		addContentItem(fileXML, udata.getUrlLocation(), "URLData", null, udata);
	}

	protected void storeExternalContentItem(ContentHolder object, IxbElement fileXML, ExternalStoredData edata, Exporter exporter)
			throws WTException {
		addContentItem(fileXML, edata.getExternalLocation(), "ExternalStoredData", null, edata);
	}

	private static void addContentItem(IxbElement fileXML, String contentId, String type, String fileName, ContentItem item) throws WTException {
		IxbElement itemXML = fileXML.addElement(CONTENT_ITEM);
		itemXML.addValue("contentId", contentId);
		itemXML.addValue("contentType", type);
		itemXML.addValue("fileName", fileName);
		itemXML.addValue("role", item.getRole().toString());
		itemXML.addValue("localId", item.getPersistInfo().getObjectIdentifier().toString());
	}

	/** The bytes of the application data into the export; the content id they are found by. */
	protected String storeContentsForApplicationData(ContentHolder object, ApplicationData appDataItem, Exporter exporter) throws WTException {
		return exporter.getApplicationExportHandler().storeContent(appDataItem);
	}

	/** The name of the item's content: for application data the holder's display name of it, else none. */
	protected String getContentName(ContentHolder holder, ContentItem item, Exporter exporter) throws WTException {
		if (!(item instanceof ApplicationData)) {
			return null;
		}
		String name = getModifiedContentName(holder, (ApplicationData) item);
		return name == null ? ((ApplicationData) item).getFileName() : name;
	}

	/** A holder that names its content otherwise answers that name; null keeps the file name. */
	protected String getModifiedContentName(ContentHolder holder, ApplicationData content) throws WTException {
		return null;
	}

	/** The element is a contentItem or holds contentItem elements. */
	@Override
	public Object importAttribute(Object object, IxbElement fileXML, Importer importer) throws WTException {
		return importContentHolder((ContentHolder) object, importer, fileXML);
	}

	public Object importContentHolder(ContentHolder object, Importer importer, IxbElement nxml) throws WTException {
		Enumeration items;
		if (CONTENT_ITEM.equals(nxml.getTag())) {
			Vector<IxbElement> one = new Vector<IxbElement>();
			one.add(nxml);
			items = one.elements();
		} else {
			items = nxml.getElements(CONTENT_ITEM);
		}
		while (items != null && items.hasMoreElements()) {
			IxbElement itemXML = (IxbElement) items.nextElement();
			if (!"ApplicationData".equals(itemXML.getValue("contentType"))) {
				continue;
			}
			ApplicationData data = ApplicationData.newApplicationData(object);
			data.setFileName(itemXML.getValue("fileName"));
			try (InputStream in = importer.getApplicationImportHandler().getContentAsInputStream(itemXML.getValue("contentId"))) {
				if (itemXML.getValue("role") != null) {
					data.setRole(ContentRoleType.toContentRoleType(itemXML.getValue("role")));
				}
				ContentServerHelper.service.updateContent(object, data, in);
			} catch (IOException | WTPropertyVetoException e) {
				throw new WTException(e);
			}
		}
		return object;
	}
}
