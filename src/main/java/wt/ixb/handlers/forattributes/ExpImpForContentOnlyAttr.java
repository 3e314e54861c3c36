/*
 * Export-side content handler that writes one contentItem element per content item of a holder,
 * recording its contentId, contentType, fileName, role and localId. External and URL content use
 * the name from getContentName and fall back to the external location or the URL. Application data
 * uses the id returned by storeContentsForApplicationData. EPM documents and separate family
 * tables take their content names from the EPM common facade display name.
 */
package wt.ixb.handlers.forattributes;

import java.util.List;

import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.content.ExternalStoredData;
import wt.content.URLData;
import wt.epm.EPMDocument;
import wt.epm.facade.EPMCommonFacade;
import wt.epm.familytable.EPMSepFamilyTable;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.LogHelper;
import wt.util.WTException;

/**
 * Content attribute handler that only supports export; every import
 * operation throws an unsupported operation exception.
 */
public class ExpImpForContentOnlyAttr extends ExpImpForContentAttr
{
	/**
	 * Passed as the message argument of the unsupported_operation_exception key in the
	 * IXB_RESOURCE bundle, so the message names this handler.
	 */
	private static final String CLASSNAME = ExpImpForContentOnlyAttr.class.getName();
	private static final String IXB_RESOURCE = "wt.ixb.publicforhandlers.ixbResource";

	@Override
	protected void storeExternalContentItem(final ContentHolder object, final IxbElement fileXML, final ExternalStoredData edata,
			final Exporter exporter) throws WTException
	{
		// A failure while writing an item is logged and not rethrown, so export of the holder goes
		// on; a contentItem element added before the failure stays in the XML.
		try
		{
			final String contentId = getContentName(object, edata, exporter);
			String contentId2;
			IxbElement appDataXML;
			// Example: when getContentName returns null, contentId is the external location string
			// itself.
			if (contentId == null)
			{
				contentId2 = edata.getExternalLocation();
			}
			else
			{
				contentId2 = contentId;
			}

			appDataXML = fileXML.addElement("contentItem");
			appDataXML.addValue("contentId", contentId2);
			appDataXML.addValue("contentType", "ExternalStoredData");
			// External and URL content have no file, so fileName is written as null.
			appDataXML.addValue("fileName", null);
			appDataXML.addValue("role", edata.getRole().toString());
			// localId is the string form of the content item's persisted object identifier.
			appDataXML.addValue("localId", edata.getPersistInfo().getObjectIdentifier().toString());
		}
		catch (final Exception oe)
		{
			LogHelper.devExc(oe, "Exception in appendManifest, " + "contentHolderXML=<" + fileXML + ">");
		}
	}

	@Override
	protected void storeURLContentItem(final ContentHolder object, final IxbElement fileXML, final URLData udata, final Exporter exporter)
			throws WTException
	{
		try
		{
			final String contentId = getContentName(object, udata, exporter);
			String contentId2;
			IxbElement appDataXML;
			if (contentId == null)
			{
				// Same fallback as external content, using the URL location as the content id.
				contentId2 = udata.getUrlLocation();
			}
			else
			{
				contentId2 = contentId;
			}
			appDataXML = fileXML.addElement("contentItem");
			appDataXML.addValue("contentId", contentId2);
			appDataXML.addValue("contentType", "URLData");
			appDataXML.addValue("fileName", null);
			appDataXML.addValue("role", udata.getRole().toString());
			appDataXML.addValue("localId", udata.getPersistInfo().getObjectIdentifier().toString());
		}
		catch (final Exception oe)
		{
			LogHelper.devExc(oe, "Exception in appendManifest, " + "contentHolderXML=<" + fileXML + ">");
		}
	}

	@Override
	protected String storeApplicationContentItem(final ContentHolder object, final IxbElement fileXML, final ApplicationData appDataItem,
			final Exporter exporter) throws WTException
	{

		IxbElement appDataXML = null;
		String contentId = null;

		try
		{
			final String type = "ApplicationData";

			// create ixb for this content
			contentId = storeContentsForApplicationData(object, appDataItem, exporter);
			String contentType = type;
			// When content is exported as URLs, contentType is written as null instead of
			// "ApplicationData".
			if (exporter.isExportContentAsURL() == true)
			{
				contentType = null;
			}
			appDataXML = fileXML.addElement("contentItem");
			appDataXML.addValue("contentId", contentId);
			appDataXML.addValue("contentType", contentType);
			appDataXML.addValue("fileName", appDataItem.getFileName());
			appDataXML.addValue("role", appDataItem.getRole().toString());
			appDataXML.addValue("localId", appDataItem.getPersistInfo().getObjectIdentifier().toString());
		}
		catch (final Exception oe)
		{
			LogHelper.devExc(oe, "Exception in storeApplicationContentItem, " + "fileXML=<" + fileXML + ">" + ",appDataItem=<" + appDataItem
					+ ">");
		}
		// In URL mode the caller always gets null, even when storing succeeded; otherwise it gets
		// the stored id, or null if the failure came before the id was assigned.
		if (exporter.isExportContentAsURL() == true)
		{
			contentId = null;
		}
		return contentId;
	}

	@Override
	protected String getModifiedContentName(final ContentHolder holder, final ApplicationData content) throws WTException
	{
		String contentName = null;
		// Any holder that is neither an EPMDocument nor an EPMSepFamilyTable gets a null name.
		if (holder instanceof EPMDocument)
		{
			contentName = EPMCommonFacade.getFacade().getContentDisplayName((EPMDocument) holder, content);
		}
		else if (holder instanceof EPMSepFamilyTable)
		{
			contentName = EPMCommonFacade.getFacade().getContentDisplayName((EPMSepFamilyTable) holder, content);
		}
		return contentName;
	}

	@Override
	public Object importAttribute(final Object object, final IxbElement fileXML, final Importer importer) throws WTException
	{
		// Every import-side method below throws the same exception, so any import that reaches
		// this handler stops there.
		throw new WTException(IXB_RESOURCE, "unsupported_operation_exception", new Object[] { CLASSNAME });
	}

	@Override
	public Object importContentHolder(final ContentHolder object, final Importer importer, final IxbElement nxml) throws WTException
	{
		throw new WTException(IXB_RESOURCE, "unsupported_operation_exception", new Object[] { CLASSNAME });
	}

	@Override
	public void checkConflictForAttribute(final Object ao, final IxbElement cxml, final Importer importer) throws WTException
	{
		throw new WTException(IXB_RESOURCE, "unsupported_operation_exception", new Object[] { CLASSNAME });
	}

	@Override
	public void finalizeCheckConflicts(final Importer importer) throws WTException
	{
		throw new WTException(IXB_RESOURCE, "unsupported_operation_exception", new Object[] { CLASSNAME });
	}

	@Override
	public void finalizeImport(final Importer importer) throws WTException
	{
		throw new WTException(IXB_RESOURCE, "unsupported_operation_exception", new Object[] { CLASSNAME });
	}

	@Override
	public void prepareForCheckConflicts(final List<IxbElement> cxmls, final Importer importer) throws WTException
	{
		throw new WTException(IXB_RESOURCE, "unsupported_operation_exception", new Object[] { CLASSNAME });
	}

	@Override
	public void prepareForImport(final List<IxbElement> cxmls, final Importer importer) throws WTException
	{
		throw new WTException(IXB_RESOURCE, "unsupported_operation_exception", new Object[] { CLASSNAME });
	}

}
