/*
 * Copies the definition rules of one alternate representation into and out of exchange data, as
 * "EPMDefinitionRule" child elements nested under the representation's element. Export writes each
 * rule's fields, including its own persisted numeric id as "ruleID", so that rules exported
 * together can refer to one another. Import deletes the representation's existing rules and builds
 * new ones from the elements. It then saves them once to give them identities, links each
 * substitute-by-envelope rule to the rule its stateName points to within the same batch, and saves
 * them again.
 */
package wt.ixb.epm.handlers.forclasses.attr;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import wt.epm.alternaterep.AlternateRepresentation;
import wt.epm.alternaterep.EPMDefinitionRule;
import wt.epm.alternaterep.EPMDefinitionRuleType;
import wt.epm.alternaterep.EPMRepRuleType;
import wt.epm.alternaterep.EPMRuleActionType;
import wt.epm.alternaterep.EPMSubstituteRepInfo;
import wt.epm.query.Query;
import wt.epm.structure.EPMIDSpaceHelper;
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
 * Registered as the attribute handler for EPMDefinitionRule content; the object passed to both
 * methods is the owning AlternateRepresentation.
 */
@ExportableType(handlerType = "Attribute", className = EPMDefinitionRule.class, generateCode = false)
public class ExpImpForEPMDefinitionRuleAttr extends _ExpImpForEPMDefinitionRuleAttr {

  private static final EPMLogger logger = EPMLogger.getLogger(ExpImpForEPMDefinitionRuleAttr.class);

  /**
   * Unlike the sibling handler, this one puts a dot between the class name and the message.
   */
  private static void printout(String msg) {
    LogHelper.devLog("ExpImpForEPMDefinitionRuleAttr." + msg);
    logger.debug(msg);
  }

    @Override
    public void exportAttribute(Object ob, IxbElement storageElement, Exporter exporter)
            throws WTException {
        // Never assigned, so every fallback branch below writes a null value and each rule element
        // keeps the same set of value names.
        String str = null;

        AlternateRepresentation alternateRepresentation = (AlternateRepresentation) ob;
        printout("exportAttributes(...IxbElement...):" + IxbHndHelper.getDisplayIdentityForIxb(alternateRepresentation));
        // An empty query result means nothing is written for this representation.
        Collection<EPMDefinitionRule> definitionRules = getDefinitionRules(alternateRepresentation);
        if(definitionRules == null || definitionRules.size() == 0)
            return;
        printout("exportAttribute: Number of EPMDefinitionRules " + definitionRules.size() + " for alternaterepresentation" + alternateRepresentation);
        for (EPMDefinitionRule definitionRule: definitionRules) {
          printout("exportAttributes(...IxbElement...):" + IxbHndHelper.getDisplayIdentityForIxb(definitionRule));
          IxbElement epmDefRuleElement = storageElement.addElement("EPMDefinitionRule");
          ObjectIdentifier ruleID = definitionRule.getPersistInfo().getObjectIdentifier();
          // The exported id becomes the key that import uses to resolve references between rules
          // from the same export.
          epmDefRuleElement.addValue("ruleID", Long.valueOf(ruleID.getId()).longValue());
          epmDefRuleElement.addValue("actionType", definitionRule.getActionType().toString());
          epmDefRuleElement.addValue("level", definitionRule.getLevel());
          epmDefRuleElement.addValue("order", definitionRule.getOrder());
          // A null scope writes null, and import then passes a null scope path to the new rule.
          epmDefRuleElement.addValue("scopePath", getScopePath(definitionRule.getScope()));
          EPMRepRuleType epmRepRuleType = definitionRule.getRepresentationType();
          if(epmRepRuleType != null) {
            epmDefRuleElement.addValue("representationType", epmRepRuleType.toString());
          } else {
              epmDefRuleElement.addValue("representationType", str);
          }
          EPMDefinitionRuleType epmDefRuleType = definitionRule.getRuleType();
          if(epmDefRuleType != null) {
             epmDefRuleElement.addValue("definitionRuleType", epmDefRuleType.toString());
          }  else {
             epmDefRuleElement.addValue("definitionRuleType", str);
          }
          epmDefRuleElement.addValue("statement", definitionRule.getStatement());
          epmDefRuleElement.addValue("WindchillServerSpaceName", EPMIDSpaceHelper.manager.getLocalServerSpaceName());
          epmDefRuleElement.addValue("substituteNdID", definitionRule.getSubstituteNdID());
          // Substitute information is written as three values, either from the object or as three
          // nulls when the rule has none.
          EPMSubstituteRepInfo epmSubstituteRepInfo = definitionRule.getSubstituteRepInfo();
          if(epmSubstituteRepInfo != null) {
                epmDefRuleElement.addValue("stateID", epmSubstituteRepInfo.getStateID());
                epmDefRuleElement.addValue("stateName", epmSubstituteRepInfo.getStateName());
                epmDefRuleElement.addValue("stype", epmSubstituteRepInfo.getType());
          } else { 
                epmDefRuleElement.addValue("stateID", str);
                epmDefRuleElement.addValue("stateName", str);
                epmDefRuleElement.addValue("stype", str);
          }
        }
  }

  /**
   * Finds the rules whose representation reference points at the given representation's numeric
   * id, and returns an empty list instead of null.
   */
  private Collection<EPMDefinitionRule> getDefinitionRules(AlternateRepresentation alternateRepresentation) throws WTException {
    String hql = "     select  rule "
            + "from " + EPMDefinitionRule.class.getName() + " rule "
            + "     where rule.representationReference.key.id = (:repID)";
    Query query = new Query(hql);

    // Reads the persisted identifier, so the representation must already have been saved; the
    // calling handler saves it before invoking this one.
    ObjectIdentifier reptID = alternateRepresentation.getPersistInfo().getObjectIdentifier();
     Long longValue = reptID.getId();
    query.setParam("repID", new Object[]{longValue});
    Collection ruleObs = query.executeList("rule");
    if (ruleObs == null) {
      ruleObs = Collections.emptyList();
    }
    return ruleObs;
  }

  /**
   * Performs no conflict checks, so import always proceeds.
   */
  @Override
  public void checkConflictForAttribute(Object ibaContainer, IxbElement storageElement, Importer importer) throws WTException {
  }

  /**
   * Joins the scope with "|" separators, so {"a","b","c"} gives "a|b|c". An empty first element
   * leaves the builder empty, so the next one is appended without a separator: {"", "b"} gives
   * "b".
   */
  private String getScopePath(String[] scope) {
    StringBuilder sb = new StringBuilder();
    if (scope == null) {
      return null;
    }

    for (String s : scope) {
      if (sb.length() < 1) {
        sb.append(s);
      } else {
        sb.append("|").append(s);
      }
    }
    return sb.toString();
  }

  /**
   * Rebuilds the representation's definition rules from the import data; any failure is logged and
   * rethrown as a WTException.
   */
  @Override
  public Object importAttribute(Object ob, IxbElement storageElement, Importer importer) throws WTException {
    printout("importAttribute - " + IxbHndHelper.getDisplayIdentityForIxb(ob));
    try {
        AlternateRepresentation alternateRepresentation = (AlternateRepresentation) ob;
        Enumeration rulesElements = storageElement.getElements("EPMDefinitionRule");
        Collection prevElements = getDefinitionRules(alternateRepresentation);

        // No EPMDefinitionRule elements means the representation should have no rules, so any
        // existing ones are deleted. Otherwise existing rules are replaced by the imported ones.
        if (rulesElements == null || !rulesElements.hasMoreElements()) {
          // delete previous attributes
          if((prevElements != null) && (prevElements.size() > 0)) {
             WTHashSet delReps = new WTHashSet(prevElements);
             PersistenceHelper.manager.delete(delReps);
          }
          return alternateRepresentation;
        }
        // Existing rules are deleted before the new ones are built, so the result holds only the
        // imported rules and not a merge.
        if((prevElements != null) && (prevElements.size() > 0)) {
           PersistenceHelper.manager.delete(new WTHashSet(prevElements));
        }

        // Both maps are keyed by the exported ruleID string. The second map holds, for
        // substitute-by-envelope rules, the numeric id taken from stateName; a repeated ruleID
        // keeps only the last rule in the map, but every rule is still saved.
        Map<String, EPMDefinitionRule> epmDefinitionRuleMap = new HashMap<String, EPMDefinitionRule>();
        Map<String, String> referencedRuleMap = new HashMap<String, String>();
        WTArrayList toSave = new WTArrayList();
        while (rulesElements.hasMoreElements()) {
          IxbElement epmDefRuleElement = (IxbElement) rulesElements.nextElement();
          String sRuleID = epmDefRuleElement.getValue("ruleID");
          String sActionType = epmDefRuleElement.getValue("actionType");
          String sLevel = epmDefRuleElement.getValue("level");
          String sOrder = epmDefRuleElement.getValue("order");
          String sScopePath = epmDefRuleElement.getValue("scopePath");
          String sRepresentationType = epmDefRuleElement.getValue("representationType");
          String sDefinitionRuleType = epmDefRuleElement.getValue("definitionRuleType");
          String sStatement = epmDefRuleElement.getValue("statement");
          String[] scopePath = null;
          if(sScopePath != null) {
             // Reverses getScopePath: "a|b|c" becomes {"a","b","c"}, and String.split drops
             // trailing empty strings.
             scopePath = sScopePath.split("\\|");
          }
          String sSubstituteNdID = epmDefRuleElement.getValue("substituteNdID");
          String sStateID = epmDefRuleElement.getValue("stateID");
          String sStateName = epmDefRuleElement.getValue("stateName");
          String sStype = epmDefRuleElement.getValue("stype");
          // Action type is converted without a null check, while representation type and rule type
          // stay null when their values are absent.
          EPMRuleActionType actionType = EPMRuleActionType.toEPMRuleActionType(sActionType);
          EPMRepRuleType repType = null;
          if(sRepresentationType != null) { 
              repType = EPMRepRuleType.toEPMRepRuleType(sRepresentationType);
          }
          EPMDefinitionRuleType definitionRuleType = null;
          if(sDefinitionRuleType != null) { 
              definitionRuleType =  EPMDefinitionRuleType.toEPMDefinitionRuleType(sDefinitionRuleType);
          }
          // A missing level or order defaults to 0. A non-numeric value throws and the whole
          // import fails.
          int level = 0;
          if(sLevel != null) {
              level = Integer.parseInt(sLevel);
          }
          int order = 0;
          if(sOrder != null) {
              order = Integer.parseInt(sOrder);
          }
          // Level and order default to 0, and a non-numeric value for either throws, which fails
          // the whole import.
          EPMDefinitionRule definitionRule = EPMDefinitionRule.newEPMDefinitionRule(actionType, repType, scopePath, level, sStatement, order, definitionRuleType);
          definitionRule.setRepresentation(alternateRepresentation);

          if(sSubstituteNdID != null) {
              definitionRule.setSubstituteNdID(sSubstituteNdID);
          }
          // A substitute-info object is created only when at least one of its three values is
          // present; otherwise the rule gets null.
          EPMSubstituteRepInfo epmSubstituteRepInfo = null;
          if(sStateName != null) {
              epmSubstituteRepInfo = new EPMSubstituteRepInfo();
              epmSubstituteRepInfo.setStateName(sStateName);
          }
          if(sStateID != null) {
             if(epmSubstituteRepInfo == null) {
                epmSubstituteRepInfo = new EPMSubstituteRepInfo();
            }
            epmSubstituteRepInfo.setStateID(Integer.parseInt(sStateID));
          }
          if(sStype != null) {
              if(epmSubstituteRepInfo == null) {
                epmSubstituteRepInfo =  new EPMSubstituteRepInfo();
              }
              epmSubstituteRepInfo.setType(Integer.parseInt(sStype));
          }
          definitionRule.setSubstituteRepInfo(epmSubstituteRepInfo);

          epmDefinitionRuleMap.put(sRuleID, definitionRule);
          // Only a non-empty stateName on a rule whose action type and representation type both
          // equal SUBSTITUTE_BY_ENVELOPE is read as an object identifier. For example, ruleID "12"
          // whose stateName identifies id 34 records "12" -> "34".
          if(sStateName != null && !sStateName.isEmpty()
                  && actionType == EPMRuleActionType.toEPMRuleActionType("SUBSTITUTE_BY_ENVELOPE")
                  && repType == EPMRepRuleType.toEPMRepRuleType("SUBSTITUTE_BY_ENVELOPE")) {
            ObjectIdentifier oi = new ObjectIdentifier(sStateName);
            referencedRuleMap.put(sRuleID, Long.valueOf(oi.getId()).toString());
          }
          toSave.add(definitionRule);
       }

        // Now save the definition rules so they are available for the addition reference via the id!
        if(!toSave.isEmpty()) {
            printout("Saving EPMDefinitionRules " + toSave.size());
            // The first save gives the new rules persisted identities before any rule is set to
            // reference another.
            PersistenceHelper.manager.save(toSave);
            for (Map.Entry<String, EPMDefinitionRule> entry : epmDefinitionRuleMap.entrySet()) {
                String oldId = entry.getKey();
                EPMDefinitionRule rule = entry.getValue();
                String refId = referencedRuleMap.get(oldId);
                Object newRuleId = null;
                // A missing or "0" reference is skipped. Otherwise the id must equal a ruleID from
                // this same batch: "34" resolves only if an element had ruleID "34", and if none
                // did, the reference stays unset.
                if((refId != null) && (!refId.equals("0"))) {
                    // Retrieve the rule for the id reference
                    EPMDefinitionRule referenceRule = epmDefinitionRuleMap.get(refId);
                        if (referenceRule != null) {
                        rule.setReferencedRule(referenceRule);
                    }
                }
        }
     // Now save the definition rules with referenced rule
        printout("Saving EPMDefinitionRules " + toSave.size());
        // The second save stores the referenced-rule links set in the loop above.
        PersistenceHelper.manager.save(toSave);
    }
        // Returns the representation object that was passed in.
        return ob;
    } catch (Exception e) {
        	LogHelper.devExc(e, "Exception in ExpImpForEPMDefinitionAttr, ob=<" + ob + ">");
        	throw new WTException(e);
    }
  }
}
