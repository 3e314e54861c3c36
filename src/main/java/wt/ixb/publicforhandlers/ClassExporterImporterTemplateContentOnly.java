/*
 * Implements the export side of content-only handlers and rejects every import-side call with an
 * unsupported-operation error naming this class. All exported objects share one ContentInformation
 * manifest document stored in the exporter's generalContext. A Hashtable in the same context maps
 * each object id to its ContentHolder element, so repeated lookups reuse that element.
 * createFileXMLOnExport must run before getContentHolderXMLFromCache, because the latter reads the
 * manifest from the context. finalizeExport writes the manifest against the content-only DTD and
 * removes both context entries, and every access to these entries is made under one shared lock.
 */
package wt.ixb.publicforhandlers;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import wt.content.ContentHolder;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbHelper;
import wt.util.WTException;

/**
 * implementation of ClassExporterImporter generic methods that can be used by content only handlers
 * The class takes care of only exporting the xml files without importing the objects
 * Only Exporter template methods are implemented.
 */
public abstract class ClassExporterImporterTemplateContentOnly extends ClassExporterImporterTemplate {

  private static final String CLASSNAME = ClassExporterImporterTemplateContentOnly.class.getName();
  private static final String IXB_RESOURCE = "wt.ixb.publicforhandlers.ixbResource";

  /**
   * Inserted in the generalContext, relative to the Manifest root xml
   */
  public static final String CONTENT_ONLY_MANIFEST_ROOT_XML = "CONTENT_ONLY_MANIFEST_ROOT_XML";
  /**
   * Inserted in the generalContext, contains objectId vs ContentHolder XML Element
   */
  public static final String OBJID_CH_DOM_ELE_TABLE = "OBJID_CH_DOM_ELE_TABLE";
  /**
   * DTD name for the export of contentholders
   */
  public static final String CONTENT_ONLY_DTD = "contentonly.dtd";
  /**
   * Static, so a single lock is shared by every instance and every exporter in the JVM.
   */
  private static final Lock generalContextLock = new ReentrantLock();

  @Override
  protected IxbDocument createFileXMLOnExport(Exporter exporter) throws WTException {

    IxbDocument xmlContent = null;

    try {
      generalContextLock.lock();
      // Get-or-create: the first call builds the document and its root, and later calls return
      // that same document, so all content holders land in one manifest.
      xmlContent = (IxbDocument) exporter.generalContext.get(CONTENT_ONLY_MANIFEST_ROOT_XML);
      if (xmlContent == null) {
        xmlContent = IxbHelper.newIxbDocument(exporter, "ContentInformation");
        xmlContent.createRootElement("ContentInformation");
      }
      // Runs even when the document already existed; the entry is then simply overwritten with the
      // same object.
      exporter.generalContext.put(CONTENT_ONLY_MANIFEST_ROOT_XML, xmlContent);
    } finally {
      generalContextLock.unlock();
    }
    return xmlContent;
  }

  /**
   * this method takes care of synchronized access to the contentHolderXML for concurrency
   */
  protected IxbElement getContentHolderXMLFromCache(ContentHolder ch, Exporter exporter) throws WTException {

    IxbElement element = null;
    Hashtable table;
    // Computed outside the lock; ch must also be a Persistable with persist info for this cast and
    // lookup to succeed.
    String objectId = ((Persistable) ch).getPersistInfo().getObjectIdentifier().toString();

    try {
      generalContextLock.lock();

      table = (Hashtable) exporter.generalContext.get(OBJID_CH_DOM_ELE_TABLE);
      // The id table is created lazily on the first request for each exporter context.
      if (table == null) {
        table = new Hashtable();
        exporter.generalContext.put(OBJID_CH_DOM_ELE_TABLE, table);
      }
      element = (IxbElement) (table.get(objectId));
      // Only the first request for an id creates an element; for example, two calls for the same
      // holder return one shared ContentHolder element, so its content accumulates in one place.
      if (element == null) {
        // Depends on createFileXMLOnExport having already stored the manifest document in the
        // context.
        IxbDocument doc = (IxbDocument) exporter.generalContext.get(CONTENT_ONLY_MANIFEST_ROOT_XML);
        element = doc.addElement("ContentHolder");
        element.addValue("ObjectID/localId", objectId);
        element.addValue("displayId", IxbHndHelper.getDisplayIdentityForIxb(ch));
        table.put(objectId, element);
      }
    } finally {
      generalContextLock.unlock();
    }
    return element;
  }

  @Override
  protected void storeElement(Object obj, IxbDocument doc, Exporter exporter) throws WTException {
    // Only the object's contents are exported; no XML for the object itself is produced here.
    execExportObjectContents(obj, doc, exporter);
  }

  @Override
  public void finalizeExport(Exporter exporter) throws WTException {
    // When the manifest is skipped, nothing is written and both context entries stay in place.
    if (!exporter.getContextData().skipManifest()) {
      storeManifest(exporter);
    }
  }

  /**
   * Creates the Manifest based in the tables stored in the generalContext
   */
  private void storeManifest(Exporter exporter) throws WTException {
    IxbDocument xmlContent;

    try {
      generalContextLock.lock();
      xmlContent = (IxbDocument) exporter.generalContext.get(CONTENT_ONLY_MANIFEST_ROOT_XML);
      // A missing document means nothing was exported or the manifest was already stored; removing
      // the entries makes a repeat call do nothing.
      if (xmlContent != null) {
        exporter.getApplicationExportHandler().storeDocument(xmlContent, CONTENT_ONLY_DTD);
        // The id table goes with the document so that a later export in the same context starts
        // with a fresh manifest.
        exporter.generalContext.remove(CONTENT_ONLY_MANIFEST_ROOT_XML);
        exporter.generalContext.remove(OBJID_CH_DOM_ELE_TABLE);
      }
    } finally {
      generalContextLock.unlock();
    }
  }

  /**
   * not supported for ContentOnly
   */
  @Override
  public int getImportPriority() throws wt.util.WTException {
    throw new WTException(IXB_RESOURCE, "unsupported_operation_exception", new Object[]{CLASSNAME});
  }

  /**
   * not supported for ContentOnly
   */
  @Override
  public int getAdditionalImportPriority(IxbElement element) throws WTException {
    throw new WTException(IXB_RESOURCE, "unsupported_operation_exception", new Object[]{CLASSNAME});
  }

  /**
   * This and every remaining override throws the same unsupported-operation error.
   */
  @Override
  public void _checkConflicts(IxbElement element, Importer importer) throws WTException {
    throw new WTException(IXB_RESOURCE, "unsupported_operation_exception", new Object[]{CLASSNAME});
  }

  @Override
  public void checkConflicts(IxbElement element, Importer importer) throws WTException {
    throw new WTException(IXB_RESOURCE, "unsupported_operation_exception", new Object[]{CLASSNAME});
  }

  @Override
  public void finalizeCheckConflicts(Importer importer) throws WTException {
    throw new WTException(IXB_RESOURCE, "unsupported_operation_exception", new Object[]{CLASSNAME});
  }

  @Override
  public void finalizeImport(Importer importer) throws WTException {
    throw new WTException(IXB_RESOURCE, "unsupported_operation_exception", new Object[]{CLASSNAME});
  }

  @Override
  public Object createObject(IxbElement element, Importer importer) throws WTException {
    throw new WTException(IXB_RESOURCE, "unsupported_operation_exception", new Object[]{CLASSNAME});
  }

  @Override
  public String getObjectDisplayID(IxbElement element, Importer importer) throws WTException {
    throw new WTException(IXB_RESOURCE, "unsupported_operation_exception", new Object[]{CLASSNAME});
  }

  @Override
  public void prepareForCheckConflicts(List<IxbElement> elements, Importer importer) throws WTException {
    throw new WTException(IXB_RESOURCE, "unsupported_operation_exception", new Object[]{CLASSNAME});
  }

  @Override
  public void prepareForImport(List<IxbElement> elements, Importer importer) throws WTException {
    throw new WTException(IXB_RESOURCE, "unsupported_operation_exception", new Object[]{CLASSNAME});
  }

  @Override
  public void previewElement(IxbElement element, Importer importer) throws WTException {
    throw new WTException(IXB_RESOURCE, "unsupported_operation_exception", new Object[]{CLASSNAME});
  }
}
