package wt.ixb.publicforapps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

import wt.facade.ixb.IxbCommonHelper;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.clientAccess.ExportImportFormatType;
import wt.ixb.clientAccess.IXFormatType;
import wt.ixb.clientAccess.IXFormatTypeHelper;
import wt.ixb.clientAccess.ObjectExportParameters;
import wt.ixb.clientAccess.StandardIXBService;
import wt.ixb.impl.doc.IxbDomDocument;
import wt.ixb.impl.jaxb.IxbJaxbDocElement;
import wt.ixb.impl.jaxb.JAXBUtil;
import wt.ixb.impl.jaxb.Mapping;
import wt.ixb.impl.jaxb.Multiformat;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.tuner.Tuner;
import wt.session.SessionContext;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTRuntimeException;
import wt.util.version.WindchillVersion;

public class IxbHelper extends IxbCommonHelper {

    public static final String ALLOW_CROSS_RELEASE_IMPORT = "wt.ixb.import.allowCrossReleaseImport";

    public static final String IXB_TEMPDIR_PATH;

    public static final String DEFAULT_EXPORT_FORMART_TYPE_NAME = ExportImportFormatType.getExportImportFormatTypeDefault().toString();

    public static final ExportImportFormatType DEFAULT_EXPORT_FORMART_TYPE = ExportImportFormatType
            .getExportImportFormatTypeDefault();

    public static final String FORMAT_ATTRIBUTE_NAME = "format";

    public static final String MULTIPLE_ATTRIBUTE_NAME = "multiple";

    public static final String LAST_KNOWN_REPOSITORY_ATTRIBUTE_NAME = "lastKnownRepository";

    private static final String WINDCHILL_SERVICE = "wnc";

    private final static String STANDARD_DTD_PREFIX = "standard";
    
    private static final String OUTPUTDIR_SESSION_KEY = "IXBServerExportOutputDirectory";

    static {
        try {
            String basetempDir = WTProperties.getLocalProperties().getProperty("wt.temp");
            File ixbTempDir = new File(basetempDir, "IXBExpImp");
            int i = 0;
            while (ixbTempDir.exists() && !ixbTempDir.isDirectory()) {
                ixbTempDir = new File(ixbTempDir.getParentFile(), ixbTempDir.getName() + "_" + (++i));
            }
            IXB_TEMPDIR_PATH = ixbTempDir.getAbsolutePath();
            if (!ixbTempDir.exists()) {
                ixbTempDir.mkdirs();
            }
        } catch (Throwable th) {
            throw new ExceptionInInitializerError(th);
        }
    }

    private IxbHelper() {
        // disallow instantiation
    }

    /**
     * Create an exporter using the specified arguments.
     * 
     * @param parentHandler
     *            the export handler
     * @param container
     *            the container to export
     * @param fileAlias
     *            the alias to add to the temp file while exporting the document, may be null.
     * @param tracker
     *            {@link IxbElement} to analyze the content of the export.
     * @return the Exporter.
     * @throws WTException
     */
    static public Exporter newExporter(ApplicationExportHandler parentHandler, WTContainerRef container, String fileAlias, IxbElement tracker)
            throws WTException {
     
        return new Exporter(parentHandler, container, fileAlias, tracker);
        
    }

    /**
     * Create an exporter using the specified arguments.
     * 
     * @param parentHandler
     *            the export handler
     * @param containerRef
     *            the container to export
     * @param fileAlias
     *            the alias to add to the temp file while exporting the document, may be null.
     * @param tracker
     *            {@link IxbElement} to analyze the content of the export.
     * @param contextData
     * @param contextAlias
     * @return the Exporter.
     * @throws WTException
     */
    static public Exporter newExporter(ApplicationExportHandler parentHandler, WTContainerRef containerRef, String fileAlias, IxbElement tracker,
            File contextData, String contextAlias) throws WTException {
        return new Exporter(parentHandler, containerRef, fileAlias, tracker, contextData, contextAlias);
    }

    /**
     * Create an exporter using the specified arguments.
     * 
     * @param parentHandler
     *            the export handler
     * @param container
     *            the container to export
     * @param fileAlias
     *            the alias to add to the temp file while exporting the document, may be null.
     * @param contextData
     * @param contextEnvelope
     * @param contextDataAlias
     * @return the Exporter.
     * @throws WTException
     */
    static public Exporter newExporter(ApplicationExportHandler parentHandler, WTContainerRef container, String fileAlias, File contextData,
            File contextEnvelope, String contextDataAlias) throws WTException {
        
        return new Exporter(parentHandler, container, fileAlias, contextData, contextEnvelope, contextDataAlias);
        
    }

    /**
     * Create an Importer using the specified arguments.
     * 
     * @param parentHandler
     *            the ImportHandler
     * @param container
     *            the container to export to
     * @param fileAlias
     *            the alias of the temp file while importing the document
     * @param tracker
     *            {@link IxbElement} to analyze the content of the import.
     * @param validate
     *            - determines whether xml document should be validated against its dtd
     * @param recoverFromDTDErrors
     *            - load xml without loading one or more dtd files or data type information (or both) that are referenced by the xml data or its schema
     * @return the Importer.
     * @throws WTException
     */
    static public Importer newImporter(ApplicationImportHandler parentHandler, WTContainerRef container, String fileAlias, IxbElement tracker,
            Boolean validate, Boolean recoverFromDTDErrors) throws WTException {
  
        Importer importer = new Importer(parentHandler, container, fileAlias, tracker, null, validate);
        importer.getContextData().setRecoverDTDErrors(recoverFromDTDErrors != null && recoverFromDTDErrors.booleanValue());
        return importer;
   
    }

    /**
     * Create an Importer using the specified arguments.
     * 
     * @param parentHandler
     *            the ImportHandler
     * @param container
     *            the container to export to
     * @param fileAlias
     *            the alias of the temp file while importing the document
     * @param xmlfile
     *            the xml file to import.
     * @param contextData
     * @param contextEnvelope
     * @param contextNameAlias
     * 
     * @param validate
     *            - determines whether xml document should be validated against its dtd
     * @param recoverFromDTDErrors
     *            - load xml without loading one or more dtd files or data type information (or both) that are referenced by the xml data or its schema
     * @return the Importer.
     * @throws WTException
     */
    static public Importer newImporter(ApplicationImportHandler parentHandler, WTContainerRef container, String fileAlias, String xmlfile,
            String contextData, String contextEnvelope, String contextNameAlias, Boolean validate, Boolean recoverFromDTDErrors) throws WTException {
       
        return new Importer(parentHandler, container, fileAlias, xmlfile, contextData, contextEnvelope, contextNameAlias, validate,
                recoverFromDTDErrors);
    
    }

    /**
     * Create an Importer using the specified arguments.
     * 
     * @param parentHandler
     *            the ImportHandler
     * @param container
     *            the container to export to
     * @param fileAlias
     *            the alias of the temp file while importing the document
     * @param xmlfile
     *            the xml file to import.
     * @param contextData
     * @param contextEnvelope
     * @param contextNameAlias
     * 
     * @param validate
     *            - determines whether xml document should be validated against its dtd
     * @param recoverFromDTDErrors
     *            - load xml without loading one or more dtd files or data type information (or both) that are referenced by the xml data or its schema
     * @param isWTContainerRefValidationRequired
     *            - if cross container import validation is needed
     * @return the Importer.
     * @throws WTException
     */
    static public Importer newImporter(ApplicationImportHandler parentHandler, WTContainerRef container, String fileAlias, String xmlfile,
            String contextData, String contextEnvelope, String contextNameAlias, Boolean validate, Boolean recoverFromDTDErrors,
            Boolean isWTContainerRefValidationRequired) throws WTException {
   
        return new Importer(parentHandler, container, fileAlias, xmlfile, contextData, contextEnvelope, contextNameAlias, validate,
                recoverFromDTDErrors, isWTContainerRefValidationRequired);
    
    }

    /**
     * Create an Importer using the specified arguments.
     * 
     * @param parentHandler
     *            the ImportHandler
     * @param container
     *            the container to export to
     * @param fileAlias
     *            the alias of the temp file while importing the document
     * @param tracker
     *            {@link IxbElement} to analyze the content of the import.
     * @param validate
     *            - determines whether xml document should be validated against its dtd
     * @param recoverFromDTDErrors
     *            - load xml without loading one or more dtd files or data type information (or both) that are referenced by the xml data or its schema
     * @param isWTContainerRefValidationRequired
     *            - if cross container import validation is needed
     * @return the Importer.
     * @throws WTException
     */
    static public Importer newImporter(ApplicationImportHandler parentHandler, WTContainerRef container, String fileAlias, IxbElement tracker,
            Boolean validate, Boolean recoverFromDTDErrors, Boolean isWTContainerRefValidationRequired) throws WTException {
      
        return new Importer(parentHandler, container, fileAlias, tracker, validate, recoverFromDTDErrors, isWTContainerRefValidationRequired);
  
    }

    /**
     * Create a new and empty IxbDocument.
     */
    static public IxbDocument newIxbDocument()
            throws WTException {
               
        return new IxDocumentDelegateFactory().getDelegate(null).newIxbDocument();
        
    }

    /**
     * Create a new and populated IxbDocument.
     * 
     * @param fileIn
     * @param validate
     * @return a new IxbDocument
     * @throws WTException
     */
    static public IxbDocument newIxbDocument(InputStream fileIn, boolean validate)
            throws WTException {
        
        return new IxDocumentDelegateFactory().getDelegate(null).newIxbDocument(fileIn, validate, /* recoverFromDTDErrors = */false);
       
    }

    /**
     * Create a new and populated IxbDocument.
     * 
     * @param fileIn
     * @param validate
     * @param recoverFromDTDErrors:
     *            - load xml without loading one or more dtd files or data type information (or both) that are referenced by the xml data or its schema
     * @return a new IxbDocument, or null if fileIn is null
     * @throws WTException
     */
    static public IxbDocument newIxbDocument(InputStream fileIn, boolean validate, boolean recoverFromDTDErrors)
            throws WTException {
      
        if (fileIn == null) {
            return null;
        }

        return new IxDocumentDelegateFactory().getDelegate(null).newIxbDocument(fileIn, validate, recoverFromDTDErrors);
      
    }

    /**
     * Wrapper for {@link IXDocumentDelegate#newIxbDocument(Element)}
     * 
     * @param domDoc
     *            DOM document
     * @return an IxbDocument
     * @pre (domDoc != null)
     * @throws WTException
     */
    static public IxbDocument newIxbDocument(Element domDoc) throws WTException {
       
        return new IxDocumentDelegateFactory().getDelegate(null).newIxbDocument(domDoc);

    }

    /**
     * Create a new IxbDocument with the given tag, using the format type of the exporter's context data.
     */
    static public IxbDocument newIxbDocument(Exporter exporter, String tag)
            throws WTException {
                
        IXFormatType ixFormatType = exporter.getContextData().getIXFormatType();

        return new IxDocumentDelegateFactory().getDelegate(ixFormatType).newIxbDocument(exporter, tag);
       
    }

    static public IxbDocument newIxbDocument(ExportImportFormatType exportImportFormatType, String format, InputStream content, boolean validate,
            boolean recoverDTD, Map<String, Object> context, boolean virtualRoot) throws WTException {
        
        IXFormatType ixFormatType = IXFormatTypeHelper.getIXFormatType(/* fmtName = */null, exportImportFormatType);

        return new IxDocumentDelegateFactory().getDelegate(ixFormatType).newIxbDocument(exportImportFormatType, format, content, validate, recoverDTD, context, virtualRoot);
       
    }

    /**
     * Check if the format type is one of the IXB JAXB formats.
     * 
     * @param aFormatType
     * @return true if need use JAXB, else return false.
     */
    public static boolean needUseJAXB(ExportImportFormatType aFormatType) {
        try {
            return null != Multiformat.getJAXBPackageByType(aFormatType.toString());
        } catch (WTException e) {
            return false;
        }
    }

    /**
     * Check if the IxbDocument is based on JAXB that can be handled with external customer JAXB Object.
     * 
     * @param doc
     * @return
     */
    public static boolean canBeHandledByExternal(IxbDocument doc) {
        if (doc instanceof IxbJaxbDocElement) {
            return true;
        }

        return false;
    }

    public static String storeByExternal(IxbDocument doc, Tuner tunner, ApplicationExportHandler exportHandler) throws WTException {
        String rtuID = null;
        if (doc instanceof IxbJaxbDocElement) {
            IxbJaxbDocElement jaxbDoc = (IxbJaxbDocElement) doc;
            ApplicationExportHandlerTemplate handler = (ApplicationExportHandlerTemplate) exportHandler;
            ExportImportFormatType aFormatType = handler.getFormatType();

            if (!JAXBUtil.isWNCLinkCoreTag(aFormatType.toString(), jaxbDoc.getTag())) {
                // Disable the schema check
                jaxbDoc.setNeedSchemaCheck(false);

                Map knownRootJAXB = new HashMap();
                Map childrenMap = new HashMap();
                childrenMap.putAll(jaxbDoc.getChildrenMap());
                // Collect all child objects and their sub-element objects by id
                for (Iterator iter = childrenMap.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry entry = (Map.Entry) iter.next();

                    Map aMap = (Map) entry.getValue();
                    if (!aMap.isEmpty()) {
                        for (Iterator iter2 = aMap.entrySet().iterator(); iter2.hasNext();) {
                            Map.Entry entry2 = (Map.Entry) iter2.next();

                            List list = (List) entry2.getValue();
                            if (null != list && !list.isEmpty()) {
                                for (Iterator childIter = list.iterator(); childIter.hasNext();) {
                                    Object obj = childIter.next();
                                    // Add the current object
                                    String wtpart21Id = JAXBUtil.getId(aFormatType.toString(), obj, jaxbDoc.getTagQName().getLocalPart(), false);
                                    knownRootJAXB.put(wtpart21Id, obj);

                                    // Add any object that is part of the current object
                                    for (Iterator iter3 = Mapping.getAllSubElementType(aFormatType.toString()).entrySet().iterator(); iter3
                                            .hasNext();) {
                                        Map.Entry mappingEntry = (Map.Entry) iter3.next();
                                        String objectType2 = (String) mappingEntry.getKey();
                                        QName qn = JAXBUtil.getXmlTagName(obj, false);
                                        if (null == qn || !qn.getLocalPart().equals(objectType2)) {
                                            continue;
                                        }

                                        String methodName = (String) mappingEntry.getValue();
                                        if (null == methodName) {
                                            continue;
                                        }

                                        try {
                                            Object attribute = JAXBUtil.getObjectValue(aFormatType.toString(), obj, methodName);
                                            if (null == attribute) {
                                                continue;
                                            }
                                            if (attribute instanceof List) {
                                                for (Iterator attIter3 = ((List) attribute).iterator(); attIter3.hasNext();) {
                                                    Object obj2 = attIter3.next();
                                                    wtpart21Id = JAXBUtil.getId(aFormatType.toString(), obj2, "", false);
                                                    knownRootJAXB.put(wtpart21Id, obj2);
                                                }
                                            } else {
                                                wtpart21Id = JAXBUtil.getId(aFormatType.toString(), attribute, "", false);
                                                knownRootJAXB.put(wtpart21Id, attribute);
                                            }
                                        } catch (WTException e) {
                                            throw e;
                                        } catch (Exception e) {
                                            throw new WTException(e);
                                        }
                                    } // end of sub iter3

                                } // end of for list
                            } // end of list if

                        } // end of for iter2
                    } // end of map if
                } // end of for iter

                // Add the temporary reusable objects
                for (Iterator iter2 = jaxbDoc.getTempReusableObjects().values().iterator(); iter2.hasNext();) {
                    List list = (List) iter2.next();
                    if (null != list) {
                        for (Iterator iter3 = list.iterator(); iter3.hasNext();) {
                            Object attribute = iter3.next();
                            String wtpart21Id = JAXBUtil.getId(aFormatType.toString(), attribute, "", false);
                            knownRootJAXB.put(wtpart21Id, attribute);
                        }
                    }
                }

                if (aFormatType.isPart21Format()) {
                    return handler.storeDocument(jaxbDoc);
                } else {
                    // Run the document through the tuner and rebuild the JAXB element from the result
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    jaxbDoc.setMultiple(false);
                    helperStore(jaxbDoc, bos, "");
                    IxbDomDocument doc2 = new IxbDomDocument();
                    doc2.initialize(new ByteArrayInputStream(bos.toByteArray()), false);
                    IxbDocument doc3 = tunner.tuneXMLFile(doc2);
                    if (null != doc3) {
                        ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
                        helperStore(doc3, bos2, null);
                        IxbJaxbDocElement tunedDoc = new IxbJaxbDocElement(aFormatType.toString(), jaxbDoc.getTag(),
                                new ByteArrayInputStream(bos2.toByteArray()), false, false, knownRootJAXB);
                        tunedDoc.getChildrenMap().putAll(childrenMap);
                        tunedDoc.setContextObject(jaxbDoc.getContextObject());
                        rtuID = handler.storeDocument(tunedDoc);
                    }
                }

            } else {
                rtuID = handler.storeDocument(jaxbDoc);
            }
        }

        return rtuID;
    }

    private static void helperStore(IxbDocument jaxbDoc, OutputStream bos, String encoding) throws WTException {
        try {
            jaxbDoc.store(bos, encoding);
            bos.close();
        } catch (IOException e) {
            throw new WTException(e);
        }

    }

    public static IxbDocument tunerByExternal(IxbDocument doc, Tuner tunner, ApplicationImportHandler importHandler,
            Map<String, Object> additionalObjects) throws WTException {
        if (doc instanceof IxbJaxbDocElement) {
            IxbJaxbDocElement jaxbDoc = (IxbJaxbDocElement) doc;
            ApplicationImportHandlerTemplate handler = (ApplicationImportHandlerTemplate) importHandler;
            ExportImportFormatType aFormatType = handler.getFormatType();

            if (null == handler.getJAXBObject()) {
                if (!JAXBUtil.isWNCLinkCoreTag(aFormatType.toString(), jaxbDoc.getTag())) {
                    try {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Disable the schema check
                        jaxbDoc.setNeedSchemaCheck(false);
                        jaxbDoc.setMultiple(false);
                        jaxbDoc.store(bos, "");
                        bos.close();
                        IxbDomDocument doc2 = new IxbDomDocument();
                        doc2.initialize(new ByteArrayInputStream(bos.toByteArray()), false, handler.isRecoverFromDTDErrors());
                        IxbDocument doc3 = tunner.tuneXMLFile(doc2);
                        if (null != doc3) {
                            ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
                            doc3.store(bos2, null);
                            bos2.close();
                            IxbJaxbDocElement tunedDoc = new IxbJaxbDocElement(aFormatType.toString(), jaxbDoc.getTag(),
                                    new ByteArrayInputStream(bos2.toByteArray()), false, false, additionalObjects);
                            tunedDoc.getForeignMap().putAll(jaxbDoc.getForeignMap());
                            tunedDoc.getChildrenMap().putAll(jaxbDoc.getChildrenMap());
                            tunedDoc.setSubObjectMap(jaxbDoc.getSubObjectMap());
                            tunedDoc.setVirtualRootChildrenMap(jaxbDoc.getVirtualRootChildrenMap());
                            return tunedDoc;
                        }
                    } catch (IOException e) {
                        throw new WTException(e);
                    }
                }
            }
        }

        return doc;
    }

    public static String getDTDFromExtenal(IxbDocument doc) {
        if (doc instanceof IxbJaxbDocElement) {
            return STANDARD_DTD;
        }

        return null;
    }

    /**
     * Create an exporter using the specified arguments.
     * 
     * @param parentHandler
     *            the export handler
     * @param fileAlias
     *            the alias to add to the temp file while exporting the document, may be null.
     * @param tracker
     *            {@link IxbElement} to analyze the content of the export.
     * @return the Exporter.
     * @throws WTException
     * @deprecated Use
     *             {@link IxbHelper#newExporter(ApplicationExportHandler, WTContainerRef, String, IxbElement)}
     *             instead.
     */
    @Deprecated
    static public Exporter newExporter(ApplicationExportHandler parentHandler, String fileAlias, IxbElement tracker)
            throws WTException {
        return new Exporter(parentHandler, getClassicContainer(), fileAlias, tracker);
    }

    /**
     * Create an exporter using the specified arguments.
     * 
     * @param parentHandler
     *            the export handler
     * @param fileAlias
     *            the alias to add to the temp file while exporting the document, may be null.
     * @param tracker
     *            {@link IxbElement} to analyze the content of the export.
     * @param calledContainerRefs
     * @param xrefResourceName
     * @return the Exporter.
     * @throws WTException
     * @deprecated Use
     *             {@link IxbHelper#newExporter(ApplicationExportHandler, WTContainerRef, String, IxbElement, File, String)}
     *             instead.
     */
    @Deprecated
    static public Exporter newExporter(ApplicationExportHandler parentHandler, String fileAlias, IxbElement tracker, File calledContainerRefs,
            String xrefResourceName) throws WTException {
        return new Exporter(parentHandler, getClassicContainer(), fileAlias, tracker, calledContainerRefs, xrefResourceName);
    }

    /**
     * Always fails, since this method does not allow validation to be controlled.
     * 
     * @deprecated The method {@link #newImporter(ApplicationImportHandler, String, IxbElement, Boolean, Boolean)} should be used
     * @param parentHandler
     *            the ImportHandler
     * @param fileAlias
     *            the alias of the temp file while importing the document
     * @param tracker
     *            {@link IxbElement} to analyze the content of the import.
     * @param validate
     *            - determines whether xml document should be validated against its dtd
     * @return the Importer.
     * @throws WTException
     */
    @Deprecated
    static public Importer newImporter(ApplicationImportHandler parentHandler, String fileAlias, IxbElement tracker, Boolean validate)
            throws WTException {
        boolean noValidationAllowedExceptInProduction = true;
        if (noValidationAllowedExceptInProduction) {
            throw new WTRuntimeException(
                    "Validation should always be turned on for development and over-ridden in production, the method that you called does not allow this to be controlled!!");
        }
        return new Importer(parentHandler, null, fileAlias, tracker, validate, Boolean.valueOf(false));
    }

    @Deprecated
    static public Importer newImporter(ApplicationImportHandler parentHandler, String fileAlias, IxbElement tracker, Boolean validate,
            Boolean recoverFromDTDErrors) throws WTException {
        return new Importer(parentHandler, getClassicContainer(), fileAlias, tracker, validate, recoverFromDTDErrors);
    }

    /**
     * @deprecated The methods taking a {@link WTContainerRef} should be used
     * @param parentHandler
     *            the ImportHandler
     * @param fileAlias
     *            the alias of the temp file while importing the document
     * @param xmlfile
     *            the xml file to import.
     * @param validate
     *            - determines whether xml document should be validated against its dtd
     * @param recoverFromDTDErrors
     * @return the Importer.
     * @throws WTException
     */
    @Deprecated
    static public Importer newImporter(ApplicationImportHandler parentHandler, String fileAlias, String xmlfile, Boolean validate,
            Boolean recoverFromDTDErrors) throws WTException {
        return new Importer(parentHandler, getClassicContainer(), fileAlias, xmlfile, null, null, null, validate, recoverFromDTDErrors);
    }

    /**
     * @deprecated The methods taking a {@link WTContainerRef} should be used
     * @param parentHandler
     *            the ImportHandler
     * @param fileAlias
     *            the alias of the temp file while importing the document
     * @param tracker
     *            {@link IxbElement} to analyze the content of the import.
     * @param validate
     *            - determines whether xml document should be validated against its dtd.
     * @param recoverFromDTDErrors
     *            - load xml without loading one or more dtd files or data type information (or both) that are referenced by the xml data or its schema
     * @param isWTContainerRefValidationRequired
     * @return the Importer.
     * @throws WTException
     */
    @Deprecated
    static public Importer newImporter(ApplicationImportHandler parentHandler, String fileAlias, IxbElement tracker, Boolean validate,
            Boolean recoverFromDTDErrors, Boolean isWTContainerRefValidationRequired) throws WTException {
        return new Importer(parentHandler, getClassicContainer(), fileAlias, tracker, validate, recoverFromDTDErrors,
                isWTContainerRefValidationRequired);
    }

    ////////////////////// Container helper methods ///////////////////////////////////////////
    private static WTContainerRef getClassicContainer() throws WTException {
        return WTContainerHelper.service.getClassicRef();
    }
    
    public static String getWindchillVersion() throws WTException {
        String value = null;
        
        if (WindchillVersion.isAssemblyInstalled(WINDCHILL_SERVICE)) {
            value = WindchillVersion.getInstalledAssemblyReleaseIdFor(WINDCHILL_SERVICE).getReleaseIdComponent();
        }
        return value;
    }
    
    public static boolean checkDTDConflict(String value) throws WTException {
        boolean conflictDTDRelease = false;
        if (isCheckForDTDVersionEnabled()) {
            if (value != null && value.startsWith(STANDARD_DTD_PREFIX)) {
                if (!(STANDARD_DTD.equals(value))) {
                    conflictDTDRelease =
                            !IxbHndHelper.getIxbProperty(IxbHelper.ALLOW_CROSS_RELEASE_IMPORT, false);
                }
            }
        }
        return conflictDTDRelease;
    }
    
    public static File getJarFileFromExportParams(ObjectExportParameters params) throws WTException {
        File jarFile = null;
        
        String requestedFileName = params.getClientFileName();
        if (requestedFileName == null) {
            jarFile = StandardIXBService.getSaveFileOnServer();
        } else {
            //only use explicit path if contains directory separator
            if ((requestedFileName.lastIndexOf('/') > 0) || 
                (requestedFileName.lastIndexOf('\\') > 0)) {
                jarFile = new File(requestedFileName);
            } else {
            
                String outuputPath = (String) SessionContext.getContext().get(OUTPUTDIR_SESSION_KEY);
                //initialize the session variable once per session
                if(outuputPath == null) {
                    //this is initial case, populate the session with the default export output directory
                    outuputPath = StandardIXBService.getSaveDirectoryOnServer().getAbsolutePath();
                    SessionContext.getContext().put(OUTPUTDIR_SESSION_KEY, outuputPath);
                }
                jarFile = new File(outuputPath, requestedFileName);
            }
            
        }
        
        return jarFile;
    }
}
