/*
 * Exports and imports the EPMResultRule records attached to an AlternateRepresentation, as child
 * EPMResultRule elements of the representation's XML. Export queries the rules that point at the
 * representation and writes each one's fields, writing explicit nulls for optional values that are
 * absent. Import builds new rules from those elements, deletes the rules the representation
 * already had, saves the new ones, then links parents and referenced rules by the exported rule
 * IDs and saves again. Both directions use getResultRules, so import replaces the same set of
 * rules that export reads.
 */
package wt.ixb.epm.handlers.forclasses.attr;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import wt.epm.alternaterep.AlternateRepresentation;
import wt.epm.alternaterep.EPMRepRuleType;
import wt.epm.alternaterep.EPMResultRule;
import wt.epm.alternaterep.EPMRuleActionType;
import wt.epm.alternaterep.EPMSubstituteRepInfo;
import wt.epm.query.Query;
import wt.epm.structure.EPMIDSpaceHelper;
import wt.epm.util.log.EPMLogger;
import wt.facade.ixb.IxbElement;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTHashSet;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.util.WTException;

@ExportableType(handlerType = "Attribute", className = EPMResultRule.class, generateCode = false)
public class ExpImpForEPMResultRuleAttr extends _ExpImpForEPMResultRuleAttr {

    private static final EPMLogger logger = EPMLogger
	    .getLogger(ExpImpForEPMResultRuleAttr.class);
    protected static Object NEW_RESULTRULES = new Object();

    /**
     * Sends each message both to the IXB developer log, prefixed with this class name, and to the
     * EPM debug logger.
     */
    private static void printout(String s) {
	LogHelper.devLog("ExpImpForEPMResultRuleAttr." + s);
	logger.debug(s);
    }

    @Override
    public void exportAttribute(Object ao, IxbElement cxml, Exporter exporter)
	    throws WTException {
	AlternateRepresentation rep = (AlternateRepresentation) ao;
	printout("exportAttributes(...IxbElement...):"
		+ IxbHndHelper.getDisplayIdentityForIxb(rep));

	// getResultRules returns an empty list rather than null; with no rules nothing is written, and
	// import reads a missing element list as a request to delete every existing rule.
	Collection<EPMResultRule> resultRules = getResultRules(rep);
	if (resultRules == null || resultRules.size() == 0) {
	    return;
	}
	printout("exportAttribute: Number of EPMResultRules " + resultRules.size() + " for alternaterepresentation" + rep);

	IxbElement ruleXML = null;
	for (EPMResultRule rule : resultRules){
	    printout("exportAttributes(...IxbElement...):"
		    + IxbHndHelper.getDisplayIdentityForIxb(rule));

	    // One element per rule; ruleID is the rule's database id, which import uses as the key for
	    // rebuilding parent and referenced-rule links among rules in the same package.
	    ruleXML = cxml.addElement("EPMResultRule");

	    /** The rule's ID */
	    ruleXML.addValue("ruleID",
		    rule.getPersistInfo().getObjectIdentifier().getId());


	    // A rule without a parent writes a null parentID; import treats a null parentID or "0" as
	    // having no parent.
	    ObjectReference parentRef = rule.getParentReference();
	    if (null != parentRef && null != parentRef.getKey())
		ruleXML.addValue("parentID", ((ObjectIdentifier) parentRef
			.getKey()).getId());
	    else
		ruleXML.addValue("parentID", null);


	    ruleXML.addValue("actionType", rule.getActionType().toString());

	    
	    ruleXML.addValue("attrs", rule.getAttrs());


	    // Optional fields are written as null when absent, so import's null checks skip their
	    // setters and the new rule keeps its defaults.
	    Integer compId = rule.getComponentID();
	    if (compId != null)
		    ruleXML.addValue("componentID", compId.toString());
	    else
		    ruleXML.addValue("componentID", null);


	    ruleXML.addValue("defined", rule.isDefined());


	    EPMRepRuleType rep_rule_type = rule.getRepresentationType();
	    if ( rep_rule_type != null )
		    ruleXML.addValue("representationType", rep_rule_type.toString());
	    else
		    ruleXML.addValue("representationType", null);

	    
	    ruleXML.addValue("setBy", rule.getSetBy());


	    // substituteCompID is written as an int while componentID is written as a string; import
	    // parses both with Integer.parseInt.
	    Integer substituteCompID = rule.getSubstituteCompID();
	    if ( substituteCompID != null )
		    ruleXML.addValue("substituteCompID", substituteCompID.intValue());
	    else
		    ruleXML.addValue("substituteCompID", null);


	    // The three substitute representation fields are written together or all as null; import
	    // creates an EPMSubstituteRepInfo when any one of them is present.
	    EPMSubstituteRepInfo substRepInfo = rule.getSubstituteRepInfo();
	    if ( substRepInfo != null )
	    {
		    ruleXML.addValue("stateID", substRepInfo.getStateID());
		    ruleXML.addValue("stateName", substRepInfo.getStateName());
		    ruleXML.addValue("stype", substRepInfo.getType());
	    }
	    else
	    {
		    ruleXML.addValue("stateID", null);
		    ruleXML.addValue("stateName", null);
		    ruleXML.addValue("stype", null);
	    }

	    // Multi-Windchill fields
	    String uniqueNDID = rule.getUniqueNDID();
	    ruleXML.addValue("uniqueNDID", uniqueNDID );
	    String identifierSpaceName = rule.getIdentifierSpaceName();
	    ruleXML.addValue("identifierSpaceName", identifierSpaceName);
	    // The exporting server's space name from EPMIDSpaceHelper is written next to each rule's
	    // own identifier space name.
	    String localSpaceName = EPMIDSpaceHelper.manager.getLocalServerSpaceName();
	    ruleXML.addValue("WindchillServerSpaceName", localSpaceName);
	    String substituteNDId = rule.getSubstituteNDId();
	    ruleXML.addValue("substituteNDId", substituteNDId );
	    String substituteSpaceName = rule.getSubstituteSpaceName();
	    ruleXML.addValue("substituteSpaceName", substituteSpaceName );

	}
    }


    /**
     * Finds all rules whose representation reference points at rep's database id, and turns a null
     * query result into an empty list so callers get a collection in every case.
     */
    private Collection<EPMResultRule> getResultRules(AlternateRepresentation rep) throws WTException {
	Collection<EPMResultRule> ruleList;

	Query qs = new Query(
		"    select  rule from "
			+ EPMResultRule.class.getName()
			+ " rule "
			+ "    where rule.representationReference.key.id = (:repID)");

	Long repId = rep.getPersistInfo().getObjectIdentifier().getId();
	qs.setParam("repID", new Object[] { repId });
	ruleList = qs.executeList("rule");

	if ( ruleList == null ) ruleList = Collections.emptyList();

	return ruleList;
    }

    /**
     * not used
     */
    @Override
    public void checkConflictForAttribute(Object ao, IxbElement cxml,
	    Importer importer) throws WTException {

    }


    /**
     * Rebuilds the rule set of the representation from the package, replacing whatever rules were
     * stored for it, and returns the representation it was given.
     */
    @Override
    public Object importAttribute(Object ao, IxbElement cxml,
	    Importer importer) throws WTException {
	printout("importAttribute - "
		+ IxbHndHelper.getDisplayIdentityForIxb(ao));

	// Any failure, including NumberFormatException from the Integer.parseInt calls or a cast
	// failure, is logged and rethrown wrapped in a WTException.
	try {
	    AlternateRepresentation rep = (AlternateRepresentation) ao;
	    Enumeration ruleEnum = cxml.getElements("EPMResultRule");

	    // Existing rules are read before anything is created, so the later delete removes only the
	    // previous rules and never the ones built here.
	    Collection<EPMResultRule> existingRules = getResultRules(rep);

	    // An empty rule list still clears the representation: its stored rules are deleted and
	    // nothing is created.
	    if (ruleEnum == null || !ruleEnum.hasMoreElements()) {
		// no rules to create
		// but if there are existing rules then those must be deleted

		if (existingRules != null && existingRules.size() > 0) {
		    WTHashSet deleteTheseRules = new WTHashSet(existingRules);
		    PersistenceHelper.manager.delete(deleteTheseRules);
		}

		return rep;
	    }

	    // The three maps are keyed by the exported ruleID string: createdRules holds the new rule,
	    // mappedParents the exported parentID, mappedReferencedRules the id of a referenced rule.
	    WTArrayList resultRules = new WTArrayList();
	    Map<String, EPMResultRule> createdRules = new HashMap<String, EPMResultRule>();
	    Map<String, String> mappedParents = new HashMap<String, String>();
	    Map<String, String> mappedReferencedRules = new HashMap<String, String>();

	    while (ruleEnum.hasMoreElements()) {
		IxbElement ruleXML = (IxbElement) ruleEnum.nextElement();

		String ruleID = ruleXML.getValue("ruleID");
		String parentID = ruleXML.getValue("parentID");

		String actionTypeStr = ruleXML.getValue("actionType");
		String repTypeStr = ruleXML.getValue("representationType");

		String attrs = ruleXML.getValue("attrs");

		String componentIDStr = ruleXML.getValue("componentID");

		String definedStr = ruleXML.getValue("defined");

		String setBy = ruleXML.getValue("setBy");

		String substCompIDStr = ruleXML.getValue("substituteCompID");

		String stateIDStr = ruleXML.getValue("stateID");
		String stateName = ruleXML.getValue("stateName");
		String type = ruleXML.getValue("stype");

		String uniqueNDID = ruleXML.getValue("uniqueNDID");
		String identifierSpaceName = ruleXML.getValue("identifierSpaceName");
		String substituteNDId = ruleXML.getValue("substituteNDId");
		String substituteSpaceName = ruleXML.getValue("substituteSpaceName");

		EPMRuleActionType actionType = EPMRuleActionType
			.toEPMRuleActionType(actionTypeStr);
		EPMRepRuleType repType = null;
		if ( repTypeStr != null )
		{
		    repType = EPMRepRuleType.toEPMRepRuleType(repTypeStr);
		}

		Integer componentID = null;
		if ( componentIDStr != null )
		{
		    componentID = Integer.parseInt(componentIDStr);
		}
		// componentID and uniqueNDID go to the factory method; the remaining optional values are
		// set afterwards only when present in the XML.
		EPMResultRule rule = EPMResultRule.newEPMResultRule(
			actionType, repType, componentID, uniqueNDID);
		rule.setRepresentation(rep);

		if ( definedStr != null )
		{
		    rule.setDefined(Boolean.parseBoolean(definedStr));
		}
		if ( substCompIDStr != null )
		{
		    rule.setSubstituteCompID(Integer.parseInt(substCompIDStr));
		}

		if ( attrs != null )
		{
		    rule.setAttrs(Integer.parseInt(attrs));
		}

		if ( setBy != null )
		{
		    rule.setSetBy(Integer.parseInt(setBy));
		}

		if ( identifierSpaceName != null )
		{
		    rule.setIdentifierSpaceName(identifierSpaceName);
		}
		if ( substituteNDId != null )
		{
		    rule.setSubstituteNDId(substituteNDId);
		}
		if ( substituteSpaceName != null )
		{
		    rule.setSubstituteSpaceName(substituteSpaceName);
		}

		// The substitute info is created on the first of stateName, stateID or stype that is
		// present; when all three are absent it stays null and null is set on the rule.
		EPMSubstituteRepInfo substRepInfo = null;
		if ( stateName != null )
		{
		    substRepInfo = new EPMSubstituteRepInfo();
		    substRepInfo.setStateName(stateName);
		}

		if ( stateIDStr != null )
		{
		    if ( substRepInfo == null )
		    {
			substRepInfo = new EPMSubstituteRepInfo();
		    }
		    substRepInfo.setStateID(Integer.parseInt(stateIDStr));
		}

		if ( type != null )
		{
		    if ( substRepInfo == null )
		    {
			substRepInfo = new EPMSubstituteRepInfo();
		    }
		    substRepInfo.setType(Integer.parseInt(type));
		}
		rule.setSubstituteRepInfo(substRepInfo);

		// If two elements share a ruleID, both rules are saved, but only the later one stays in
		// createdRules and gets its links set in the second pass.
		createdRules.put(ruleID, rule);
		mappedParents.put(ruleID, parentID);
		// For an envelope substitution, stateName is parsed as an ObjectIdentifier and its id is
		// kept as a string, so it can be matched against the exported ruleID keys of the other
		// rules.
		if ( stateName != null && ! stateName.isEmpty() )
		{
		    if ( actionType == EPMRuleActionType
			    .toEPMRuleActionType("SUBSTITUTE_BY_ENVELOPE")
			    && repType == EPMRepRuleType
				    .toEPMRepRuleType("SUBSTITUTE_BY_ENVELOPE") )
		    {
			mappedReferencedRules.put(ruleID,
				Long.valueOf(new ObjectIdentifier(stateName).getId()).toString());
		    }
		}
		resultRules.add(rule);
	    }


	    if (!resultRules.isEmpty()) {
		printout("Saving EPMResultRules " + resultRules.size());

		// The imported rules replace any rules already stored for rep.
		if (existingRules != null && existingRules.size() > 0) {
		    PersistenceHelper.manager.delete(new WTHashSet(existingRules));
		}

		// The first save persists every new rule so they can be used as parents and referenced
		// rules; the save after the loop writes those links.
		PersistenceHelper.manager.save(resultRules);
		// two passes are required to set parents
		Set<Map.Entry<String, EPMResultRule>> resultSet = createdRules.entrySet();

		for (Map.Entry<String, EPMResultRule> entry : resultSet) {
		    String ruleID = entry.getKey();
		    EPMResultRule rule = entry.getValue();
		    String parentID = mappedParents.get(ruleID);
		    String referencedRuleId = mappedReferencedRules
			    .get(ruleID);
		    EPMResultRule parentRule = null;
		    // Example: an element with ruleID "101" and parentID "100" gets the rule built from
		    // element "100" as its parent; if "100" is not in this package, get returns null and
		    // the parent is set to null.
		    if (parentID != null && !parentID.equals("0")) {
			parentRule = createdRules.get(parentID);
		    }
		    rule.setParent(parentRule);

		    EPMResultRule refRule = null;
		    // A referenced rule is set only when its id matches a rule in this package; otherwise
		    // the rule is left without one.
		    if (referencedRuleId != null && !referencedRuleId.equals("0")) {
			 refRule = createdRules.get(referencedRuleId);
			 if ( refRule != null )
			 {
			     rule.setReferencedRule(refRule);

			 }
		    }
		}
		PersistenceHelper.manager.save(resultRules);

	    }

	    return ao;

	} catch (Exception e) {
	    LogHelper.devExc(e,
		    "Exception in ExpImpForEPMResultAttr, ob=<" + ao + ">");

	    throw new WTException(e);
	}
    }
}
