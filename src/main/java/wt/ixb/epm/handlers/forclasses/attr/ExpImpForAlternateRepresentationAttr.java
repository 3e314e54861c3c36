/*
 * Copies an EPM document's alternate representations into and out of exchange data, with one
 * "AlternateRepresentation" child element per representation. Export finds the representations
 * through their container links, writes four integer fields for each, and then hands each one to
 * the definition-rule and result-rule attribute handlers so that they write nested content into
 * the same element. Import first deletes the document's existing representations. It then builds
 * new ones from the elements and saves them before calling the same two handlers, and it saves the
 * document-to-representation links last.
 */
package wt.ixb.epm.handlers.forclasses.attr;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import wt.epm.EPMDocument;
import wt.epm.alternaterep.AlternateRepContainerLink;
import wt.epm.alternaterep.AlternateRepresentation;
import wt.epm.query.Query;
import wt.epm.util.log.EPMLogger;
import wt.facade.ixb.IxbElement;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTHashSet;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.util.WTException;

/**
 * Registered as the attribute handler for AlternateRepresentation content, although both the
 * export and import methods receive the owning EPMDocument as their object.
 */
@ExportableType(handlerType = "Attribute", className = AlternateRepresentation.class, generateCode = false)
public class ExpImpForAlternateRepresentationAttr extends _ExpImpForAlternateRepresentationAttr {

  private static final EPMLogger logger = EPMLogger.getLogger(ExpImpForAlternateRepresentationAttr.class);

  /**
   * Writes to the developer log, with the class name prefixed directly (no separator), and also to
   * the debug logger.
   */
  private static void printout(String msg) {
    LogHelper.devLog("ExpImpForAlternateRepresentationAttr" + msg);
    logger.debug(msg);
  }

  @Override
  public void exportAttribute(Object ob, IxbElement storageElement, Exporter exporter) throws WTException {
    // Any exception is logged and rethrown as a WTException.
    try {
        EPMDocument epmDoc = (EPMDocument) ob;
        // The query returns an empty list rather than null, so a document with no representations
        // exports nothing and adds no elements.
        Collection<AlternateRepresentation> alternateRepresentations = getAlternateRepresentations(epmDoc);
        if(alternateRepresentations==null || alternateRepresentations.size() == 0)
            return;
        printout("exportAttribute  of alternateRepresentations = " + alternateRepresentations.size());

        for (AlternateRepresentation alternateRepresentation : alternateRepresentations) {
          printout("exportAttributes(...IxbElement...):" + IxbHndHelper.getDisplayIdentityForIxb(alternateRepresentation));
          // The nested rule handlers are given this element, so each representation's rules stay
          // grouped under the element that describes it.
          IxbElement altRepsURLElement = storageElement.addElement("AlternateRepresentation");
          altRepsURLElement.addValue("alternateRepID", alternateRepresentation.getAlternateRepID());
          altRepsURLElement.addValue("genAttrs", alternateRepresentation.getGenAttrs());
          altRepsURLElement.addValue("appAttrs", alternateRepresentation.getAppAttrs());
          altRepsURLElement.addValue("masterRepID", alternateRepresentation.getMasterRepID());
          IxbHndHelper.exportAttribute(ExpImpForEPMDefinitionRuleAttr.class, alternateRepresentation, altRepsURLElement, exporter);
          IxbHndHelper.exportAttribute(ExpImpForEPMResultRuleAttr.class, alternateRepresentation, altRepsURLElement, exporter);
        }
    } catch (Exception e) {
        	LogHelper.devExc(e, "Exception in ExpImpForAlternateRepresentationAttr, ob=<" + ob + ">");
        	throw new WTException(e);
    }
  }

  /**
   * Joins container links to representations: a link's aid must equal the document's numeric id
   * and its bid the representation's id. Only the representations are returned, in whatever order
   * the query yields.
   */
  private Collection<AlternateRepresentation> getAlternateRepresentations(EPMDocument roleAObject) throws WTException {
    String hql = "  select rep "
            + "  from " + AlternateRepContainerLink.class.getName() + " link, "
            + "  " + AlternateRepresentation.class.getName() + " rep "
            + "  where link.bid=rep.id "
            + "  and link.aid = (:docID) ";
    Query query = new Query(hql);

    // Reads the document's persisted identifier, so the document must already be stored.
    ObjectIdentifier docId = roleAObject.getPersistInfo().getObjectIdentifier();
    printout("Getting alternateRepresentations for Document " + docId);
    Long longValue = docId.getId();
    query.setParam("docID", new Object[]{longValue});
    Collection alternateRepresentations = query.executeList("rep");
    if (alternateRepresentations == null) {
      alternateRepresentations = Collections.emptyList();
    }
    return alternateRepresentations;
  }

  /**
   * Performs no conflict checks, so an import is never blocked at this stage.
   */
  @Override
  public void checkConflictForAttribute(Object ibaContainer, IxbElement storageElement, Importer importer) throws WTException {
  }

  /**
   * Replaces every alternate representation on the document with those in the import data and
   * returns the document; any failure is logged and rethrown as a WTException.
   */
  @Override
  public Object importAttribute(Object ob, IxbElement storageElement, Importer importer) throws WTException {
   printout("importAttribute - " + IxbHndHelper.getDisplayIdentityForIxb(ob));
    try {
      EPMDocument epmDoc = (EPMDocument) ob;
      Enumeration arepElements = storageElement.getElements("AlternateRepresentation");
      // The existing representations are read before anything is created, so only the old ones are
      // deleted below.
      Collection prevElements = getAlternateRepresentations(epmDoc);

      // Every representation now on the document is deleted, so the imported ones replace them.
      // An import with no AlternateRepresentation elements is treated as "none".
      // delete previous attributes
      if((prevElements != null) && (prevElements.size() > 0)) {
           WTHashSet delReps = new WTHashSet(prevElements);
           PersistenceHelper.manager.delete(delReps);
      }
      // Checked after the deletion, so an import without these elements leaves the document with
      // no representations at all.
      if (arepElements == null || !arepElements.hasMoreElements()) {
        return epmDoc;
      }
      
      WTArrayList toAltReps         = new WTArrayList();
      WTArrayList toAltRepContLinks = new WTArrayList();
      
      // Pairs each source element with the representation built from it, so each nested rule
      // import later reads the element that produced its representation.
      Map<IxbElement, AlternateRepresentation> alternateRepMap = new HashMap();
      while (arepElements.hasMoreElements()) {
        AlternateRepContainerLink alternateRepContainerLink = null;
        IxbElement altRepElem = (IxbElement)arepElements.nextElement();
        String appAttrs = altRepElem.getValue("appAttrs");
        String genAttrs = altRepElem.getValue("genAttrs");
        String alternateRepID = altRepElem.getValue("alternateRepID");
        String masterRepID = altRepElem.getValue("masterRepID");

        AlternateRepresentation alternateRepresentation = AlternateRepresentation.newAlternateRepresentation();
        // An absent value keeps the new object's default. A non-numeric value throws, which the
        // catch below logs and rethrows.
        if (alternateRepID != null) {
          alternateRepresentation.setAlternateRepID(Integer.parseInt(alternateRepID));
        }
        if(genAttrs != null) {
          alternateRepresentation.setGenAttrs(Integer.parseInt(genAttrs));
        }
        if(appAttrs != null) {
          alternateRepresentation.setAppAttrs(Integer.parseInt(appAttrs));
        }
        if(masterRepID != null) {
          alternateRepresentation.setMasterRepID(Integer.parseInt(masterRepID));
        }
        toAltReps.add(alternateRepresentation); 

        printout("Creating AlternateRepContainerLink " + alternateRepContainerLink);
        // The document takes the A role and the representation the B role, matching the aid/bid
        // columns that getAlternateRepresentations queries.
        alternateRepContainerLink = AlternateRepContainerLink.newAlternateRepContainerLink(epmDoc, alternateRepresentation);
        toAltRepContLinks.add(alternateRepContainerLink);
                
        alternateRepMap.put(altRepElem, alternateRepresentation);
      }
      if (!toAltReps.isEmpty()) {
        printout("Saving AlternateRepresentations " + toAltReps.size());
        // The representations are saved before the nested handlers run, because those handlers
        // look up existing rules by the representation's persisted identifier.
        PersistenceHelper.manager.save(toAltReps);
        
        // HashMap iteration order is unspecified, so the representations' rules are imported in no
        // fixed order; each entry is handled on its own.
        for (Map.Entry<IxbElement, AlternateRepresentation> entry : alternateRepMap.entrySet()) {
          IxbElement alternateRepIXB = entry.getKey();
          AlternateRepresentation alternateRepresentation = entry.getValue();
          alternateRepresentation = (AlternateRepresentation)IxbHndHelper.importAttribute(ExpImpForEPMDefinitionRuleAttr.class, alternateRepresentation, alternateRepIXB, importer);
          alternateRepresentation = (AlternateRepresentation)IxbHndHelper.importAttribute(ExpImpForEPMResultRuleAttr.class, alternateRepresentation, alternateRepIXB, importer);
        }
      }

      // The links are saved only after their representations already exist in storage.
      if (!toAltRepContLinks.isEmpty()) {
        PersistenceHelper.manager.save(toAltRepContLinks);
      }
      return ob;
    } catch (Exception e) {
        	LogHelper.devExc(e, "Exception in ExpImpForAlternateRepresentationAttr, ob=<" + ob + ">");
        	throw new WTException(e);
    }
  }
}
