package wt.ixb.handlers.netmarkets;

import com.ptc.core.lwc.ixb.handlers.forattributes.ExpImpForBusinessFieldsAttr;
import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.access.AdHocControlled;
import wt.doc.DocumentType;
import wt.doc.WTDocument;
import wt.enterprise.EnterpriseHelper;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.ixb.handlers.forattributes.ExpImpForContentAttr;
import wt.ixb.handlers.forattributes.ExpImpForLocalIdAttr;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.log4j.LogR;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.rule.Rule;
import wt.rule.RuleHelper;
import wt.rule.RuleType;
import wt.rule.TypeBasedRule;
import wt.rule.init.InitRuleFacade;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.type.TypedUtility;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.IterationIdentifier;
import wt.vc.VersionControlHelper;
import wt.workflow.notebook.Notebook;
import wt.workflow.notebook.NotebookHelper;
import wt.workflow.notebook.SubjectOfNotebook;

/**
 *
 * The custom handler for Template Documents.
 */
@ExportableType(handlerType = "Class", generateCode = false, isOnlyImport = true, rootTag = "TemplateDocument")
public class TemplateDocumentIXHandler extends _TemplateDocumentIXHandler {
    /**
     * Resource bundle for the message keys passed to WTException, such as the one thrown for
     * template-typed documents.
     */
    private static final String _rb = "wt.ixb.handlers.netmarkets.NMIxResources";

    private static final NMProjectConstants.TemplateDocInfo docTags = new NMProjectConstants.TemplateDocInfo();

    private static final String CLASSNAME = TemplateDocumentIXHandler.class.getName();
    private static Logger logger = LogR.getLogger(CLASSNAME);

    /**
     * Shared empty argument array for messages that take no parameters; its contents must stay
     * empty because every call reuses it.
     */
    private static Object[] DEF_PARAMS = new Object[]{};

    /**
     * Exports go through exportTemplateDocument instead, and the type annotation marks this
     * handler as import-only.
     */
    @Override
    public void exportObject(Object object, Exporter exporter) throws WTException {
        // Exporting through this entry point is not supported.
        throw new WTException();
    }

    /**
     * Exports a template document, together with its init rule name,
     * ad hoc ACL entries and notebooks.
     *
     * @param element the target element. If its tag is not
     * {@code TemplateDocument}, a {@code TemplateDocument} child is added
     * and used instead.
     */
    public static void exportTemplateDocument(WTDocument wtdoc, IxbElement element, Exporter exporter)
            throws WTException {

        // query the actual tag of the passed-in element:
        String nodeName = element.getTag();

        // The ruleName, WTDocument, ACL and notebook children must sit under a TemplateDocument
        // node, because createObject rejects any other tag.
        if (!nodeName.equals("TemplateDocument")) {
            // Add XML parent node where childrens will be grouped for requested document
            element = element.addElement("TemplateDocument");
        }

        // Make sure this document isn't registered as a template:
        if(wtdoc.getDocType().equals(DocumentType.toDocumentType("$$Template"))){
              // This throws before any child is written, though the TemplateDocument wrapper may
              // already have been added to the caller's element.
              throw new WTException(_rb, "75", DEF_PARAMS);
        }

        // Make sure governing InitRule is exported:
        Rule rule = RuleHelper.service.getRule(wtdoc, RuleType.INIT, exporter.getSourceContainerRef());
        // The ruleName value is optional and is written only when an init rule exists and has a
        // name.
        if (rule != null) {
            if (NMImportProperties.VERBOSE) {
                System.out.println("There was an initRule.");
            }
            String ruleName = rule.getName();
            if (ruleName != null) {
                element.addValue("ruleName", ruleName);
            }
        }
        IxbElement docElem = element.addElement("WTDocument");
        WTDocument refreshedDoc = null;
        try {
            // Reset the iteration identifier before exporting the document:
            VersionControlHelper.setIterationIdentifier(wtdoc, IterationIdentifier.newIterationIdentifier());
            // The iteration identifier is reset on the in-memory object before export, so the
            // written element carries a new identifier rather than the stored one.
            ProjectIXUtils.exportWTDocument(wtdoc, docElem, exporter);
            // This re-reads the stored document; the ACL and notebook exports below use this copy,
            // not wtdoc with its changed identifier.
            refreshedDoc = (WTDocument) PersistenceHelper.manager.refresh(wtdoc);
        } catch (WTPropertyVetoException wpve) {
            throw new WTException(wpve);
        }

        // Export the ad hoc ACL entries of this document.
        IxbElement aclSetElement = element.addElement("AdHocAclEntrySet");
        List<AdHocControlled> doclist = new ArrayList<AdHocControlled>();
        doclist.add(refreshedDoc);
        // The size-1 array matches the single entry, so toArray fills it in place.
        AdHocControlled[] array = doclist.toArray(new AdHocControlled[1]);

        AdHocAclImporter.exportObjectAcls(array, aclSetElement, exporter); 

        // Get all of the local notebooks and export them:
        Enumeration en = NotebookHelper.service.getNotebooks(refreshedDoc);
        IxbElement nbsSetElement;
        while (en.hasMoreElements()) {
            // Each notebook gets its own NotebookSpec element, and createObject reads them back
            // one by one. A document without notebooks writes none.
            nbsSetElement = element.addElement("NotebookSpec");
            NotebookIXHandler handler = new NotebookIXHandler();
            handler.exportNotebook((Notebook) en.nextElement(), nbsSetElement, exporter);
        }

    }

    /**
     * Builds the WTDocument from the WTDocument child through a nested importer, then attaches
     * ACLs and notebooks to the stored object. Requires an externalTypeId child under WTDocument.
     * Returns null; the new object is reported through the NMHandler object-identifier map
     * instead.
     */
    @Override
    public Object createObject(IxbElement element, Importer importer) throws WTException {

        // This method is called for the <TemplateDocument> tag in the data stream
        // being imported.
        //
        // * element is the <TemplateDocument> node. It holds the <WTDocument> node
        // and optionally <ruleName>, <AdHocAclEntrySet> and <NotebookSpec> nodes.
        //
        // *importer is the IXB importer instance handling this operation.

        ProjectIXUtils.checkTag(element, "TemplateDocument");

        // With a rule name the document is created through that rule, else directly.
        String ruleName = element.getValue("ruleName");
        Object resultObj = null;
        // The stored document, which the ACL and notebook elements below attach to.
        Persistable storedDoc;

        if (ruleName != null) {
            // 1) create the object using the rule
            //  a) retrieve all the wtdocument params from the TemplateDocument
            //  b) build the document by passing all the properties from TemplateDocument to the Rule
            IxbElement docElem = element.getElement("WTDocument");
            String name = docElem.getValue("name");
            String number = docElem.getValue("number");
            String description = docElem.getValue("description");
            String folder = docElem.getValue("folderPath");
            
            WTDocument newDoc = (WTDocument)CreateFromRuleIXHandler.createObjectFromRule(ruleName, name, number, description, folder, importer);
            // Import the content:
            ExpImpForContentAttr contentXHandler = new ExpImpForContentAttr();
            contentXHandler.importAttribute(newDoc, docElem.getElement("contentItem"), importer);
            IxbHndHelper.rememberNewObjectInfoForOldObjectId(newDoc, true, getLocalId(element, importer), importer);
            if (importer.getApplicationImportHandler() instanceof NMHandler) {
                ((NMHandler) importer.getApplicationImportHandler()).setObjectIdentifier(getLocalId(element, importer),
                        newDoc.getPersistInfo().getObjectIdentifier().toString()); // keep the old identifier to track the new created object
            }
            storedDoc = newDoc;
        } else {
            // 2) create the object directly by applying all the properties provided in the xml file
            //  a) retrieve all the wtdocument params from the TemplateDocument
            IxbElement docElem = element.getElement("WTDocument");
            //  b) create the object using the params and the importer
            Importer localImp = IxbHelper.newImporter(importer
                    .getApplicationImportHandler(), importer
                    .getTargetContainerRef(),
                    IxbHelper.STANDARD_DTD,
                    null,
                    Boolean.FALSE,
                    Boolean.TRUE,
                    Boolean.FALSE
                    );
            WTDocument doc;
            String number;
            String name;
            String description;

            doc = WTDocument.newWTDocument();

            name = docElem.getValue("name");
            description = docElem.getValue("description");
            // A missing description is stored as an empty string.
            if (description == null) {
                description = "";
            }

            // Set only the name and description now; the number is
            // determined further below.
            try {
                doc.setName(name);
                doc.setDescription(description);
            } catch (Exception e) {
                throw new WTException(e);
            }

            // Number starts as null so that applyDocumentRules only takes a number produced by a
            // rule.
            number = null;

            // Apply the subtype given by the external type id:
            String objType = docElem.getElement("externalTypeId").getValue();
            // The persisted type is computed from the full external id, even when the subtype
            // block below is skipped, and it selects the rules queried later.
            String internalType = TypedUtility.getPersistedType(objType);
            if (logger.isDebugEnabled())
                logger.debug("objType == " + objType);

            // Only ids containing '|' set a subtype, named by the text after the last '|'; for
            // example "A|B|C" gives "C". Without '|' the document keeps its default type and
            // business fields are not imported.
            if (objType != null && !objType.isEmpty() && objType.lastIndexOf("|") > -1) {
                String internalName = objType.substring(objType.lastIndexOf("|") + 1);
                if (logger.isDebugEnabled())
                    logger.debug(" internalName == " + internalName);
                TypeDefinitionReference typedef = TypedUtility.getTypeDefinitionReference(internalName);
                try {
                    if (logger.isDebugEnabled())
                        logger.debug(" typeDefRef == " + typedef);

                    ((Typed) doc).setTypeDefinitionReference(typedef);

                    if (logger.isDebugEnabled())
                        logger.debug(" Importing attributes Started.");
                    // Business fields are set before applyDocumentRules runs, so the init rules
                    // evaluate a document that already has these values.
                    IxbHndHelper.importAttribute(ExpImpForBusinessFieldsAttr.class, doc, docElem, importer);
                    if (logger.isDebugEnabled())
                        logger.debug(" Importing attributes Completed.");
                } catch (WTPropertyVetoException vetoEx) {
                    logger.error(vetoEx.getMessage(), vetoEx);
                    vetoEx.printStackTrace();
                    throw new WTException(vetoEx);
                }
            }

            // The following method queries for init rules of the type and, if
            // there are any, uses them to compute the document number.
            if (logger.isDebugEnabled())
                logger.debug("Applying Document Rules now...");
            number = applyDocumentRules(importer, doc, number, internalType); // No rules -> null returned

            // When no rule gave a number, auto-numbered types take the container's next number;
            // otherwise the raw sequence value is used. The parse round trip turns "0042" into
            // "42" and throws NumberFormatException on non-digits.
            if (number == null) { // No rules used -> get the next number
                if (EnterpriseHelper.isAutoNumber(doc, importer.getTargetContainerRef())) {
                    number = EnterpriseHelper.getNumber(doc, importer.getTargetContainerRef());
                } else {
                    number = Long.toString(Long.parseLong(PersistenceHelper.manager.getNextSequence("WTDOCUMENTID_seq")));
                }
            }

            // Replace any existing number element with the number found.
            IxbElement numElem = docElem.getElement("number");
            // Removing the old element first leaves a single number element, so the imported
            // document takes this number and not the one from the source.
            if (numElem != null) {
                docElem.removeChildElement(numElem);
            }
            docElem.addValue("number", number);

            // Finally, let the local importer do the rest...
            localImp.doImport(docElem);

            // Finalizing must come before the lookup below, which reads the objects the nested
            // import created.
            localImp.finalizeImport();

            ExpImpForLocalIdAttr attr = (ExpImpForLocalIdAttr) localImp.attributeExporterImporterManager
                    .getAttributeExporterImporter(ExpImpForLocalIdAttr.class);
            // This maps the source document's ObjectID localId to the object the nested import
            // stored.
            Persistable perUpdatedObj = attr.getNewObjectByOldObjectId(getLocalId(element, importer));

            if (NMImportProperties.VERBOSE) {
                System.out.println(perUpdatedObj);
            }
            if (NMImportProperties.VERBOSE) {
                System.out.println(perUpdatedObj.getPersistInfo().getObjectIdentifier());
            }
            ((NMHandler) importer.getApplicationImportHandler()).setObjectIdentifier(getLocalId(element, importer),
                    perUpdatedObj.getPersistInfo().getObjectIdentifier().toString()); // keep the old identifier to track the new created object

            IxbElement aclSetElement = element.getElement("AdHocAclEntrySet");
            storedDoc = perUpdatedObj;
        }

        // Import ACL:
        if (NMImportProperties.VERBOSE) {
            System.out.println("=> importAdhocACL");
        }

        Vector acllist = new Vector();
        Enumeration enumer = element.getElements("AdHocAclEntrySet");
        // ACL sets go through the outer importer, not localImp, so the handler registered for
        // AdHocAclEntrySet processes them.
        if (enumer != null) {
            while (enumer.hasMoreElements()) {

                IxbElement elem = (IxbElement) enumer.nextElement();
                acllist.add("AdHocAclEntrySet");
                importer.importElement(elem);
            }
        }
        // Import Notebooks:
        Enumeration en = element.getElements("NotebookSpec");
        while (en.hasMoreElements()) {
            IxbElement notesSpecElem = (IxbElement) en.nextElement();
            if (notesSpecElem != null) {
                NotebookIXHandler elemExport = new NotebookIXHandler();
                // Notebooks attach to the newly stored document, and the cast requires that
                // document to implement SubjectOfNotebook.
                elemExport.importNotebook(notesSpecElem, (SubjectOfNotebook) storedDoc, importer);
            }
        }
        if (NMImportProperties.VERBOSE) {
            System.out.println("   importAdhocACL - OUT");
        }

        return null;
    }

    /**
     * Queries the init rules for the given type and returns the first
     * number one of them computes, or the given number if it is already set
     * or no rule yields one.<br>
     * 
     * @param importer 
     * @param doc
     * @param number
     * @param objType
     * @return <br>
     * @throws QueryException
     * @throws WTException 
     */
    private String applyDocumentRules(Importer importer ,WTDocument doc, String number, String objType) throws QueryException, WTException {
        QueryResult qr = null;
        TypeBasedRule qrRule = null;
        // Search for init rules of the given type:
        QuerySpec spec = new QuerySpec(TypeBasedRule.class);
        // This matches rules whose objType equals the persisted type name and whose ruleType is
        // INIT. Index 0 is the only class in the spec.
        spec.appendWhere(new SearchCondition(TypeBasedRule.class, "objType", "=", objType),
                new int[] { 0 });
        spec.appendAnd();
        spec.appendWhere(new SearchCondition(Rule.class, "ruleType", "=", RuleType.INIT),
                new int[] { 0 });

        // Find all registered rules; if there are any run them:
        if (logger.isDebugEnabled())
            logger.debug("qs to fetch TypeBasedRules = " + spec);

        qr = PersistenceServerHelper.manager.query(spec);
        // The loop stops at the first rule that yields a String. A rule returning null or a
        // non-String lets the next rule try, in query result order.
        while (qr.hasMoreElements() && number == null) {
            qrRule = (TypeBasedRule) qr.nextElement();
            InitRuleFacade facade = new InitRuleFacade();

            try {
                Object resultObj = facade.getValue(qrRule, "number", doc, importer.getTargetContainerRef());

                if (resultObj != null)
                    if (resultObj instanceof String)
                        number = (String) resultObj;

            } catch (Exception e) {
                if (NMImportProperties.VERBOSE) {
                    System.out.println(">>Exception at TemplateDocumentIXHandler RuleContainer=" + qrRule.getContainerName());
                    System.out.println(">>, XML= " + qrRule.getSpecification().getContents());
                }
                // Any rule failure aborts the import rather than falling back to automatic
                // numbering.
                throw new WTException(e);
            }
        }
        return number;
    }

    @Override
    public int getImportPriority() throws WTException {
        return 50;
    }

    @Override
    public void outputLog(Object finalizedObject, Importer importer) throws WTException {
        super.outputLog(finalizedObject, importer);
    }

    /**
     * The object is returned unchanged, because the nested importer in createObject has already
     * finalized the document.
     */
    @Override
    public Object finalizeImportObject(boolean newObject, Object tempImportObject, IxbElement fullElem, Importer importer)
            throws WTException {
        return tempImportObject;
    }

    /**
     * The local id is kept inside the WTDocument child of the
     * <TemplateDocument> tag.
     *
     * @param entityElem top-level TemplateDocument
     * @return localid or null
     * @throws WTException
     */
    static public String getLocalId(IxbElement entityElem, Importer ixabImporter) throws WTException {
        // A WTDocument child is required; without one the next call fails on null.
        entityElem = entityElem.getElement("WTDocument");
        String localId = null;

        IxbElement eElement = entityElem.getElement("ObjectID");
        if (eElement != null) {
            localId = eElement.getValue("localId");
        }

        return localId;
    }

    @Override
    public Object storeObject(Object ixbObject, IxbElement rootElement, Importer importer) throws WTException {
        return super.storeObject(ixbObject, rootElement, importer);
    }

}
