/*
 * Exports TypeBasedRule objects as "TypeBasedRule" XML elements and imports them back, with full
 * support only in a BAC context. Export writes the rule's persistence identity, its stamps and
 * container path, an EngineRule element (name, enabled, default, contents, rule type) and the
 * persisted type reference. Import runs in phases. checkConflicts looks up existing rules first by
 * id, then by business identity (name, container, rule type, object type), and records conflicts
 * on the importer. findAmongExistingObjectsInternal pairs each element with an existing rule or
 * with null. updateObjects overwrites matched rules from the XML. storeObjects applies the enabled
 * status and, for BAC, writes the source modify stamps back in one transaction.
 */
package wt.ixb.handlers.netmarkets;

import com.ptc.core.lwc.ixb.handlers.forattributes.ExpImpForPersistedTypeAttr;
import com.ptc.core.lwc.ixb.handlers.forattributes.ExpImpPersistedTypeWrapper;
import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.access.AccessControlHelper;
import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.clients.ixb.ixbResource;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.profile.ProfilePoint;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTList;
import wt.fc.collections.WTSet;
import wt.inf.container.ContainerPathException;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.bac.BACIXHandlerIfc;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.IxbHndHelper.ElementObjectPair;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.org.WTPrincipal;
import wt.pom.Transaction;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.rule.Rule;
import wt.rule.RuleType;
import wt.rule.TypeBasedRule;
import wt.rule.impl.DisabledRuleSeq;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.type.TypedUtility;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.xml.XMLLob;

/**
 * This is the Importer/Exporter Handler class to handle the TypeBasedRule objects.
 *
 */
@ExportableType(handlerType = "Class", className = TypeBasedRule.class, generateCode = false, rootTag = "TypeBasedRule")
public class TypeBasedRuleIXHandler extends _TypeBasedRuleIXHandler implements BACIXHandlerIfc {

	/**
	 * validateXML compares the resolved target type against this class name, so that a rule aimed
	 * at any container type is refused.
	 */
	private static final String WTCONTAINER_CLASSNAME = WTContainer.class.getName();

	/**
	 * Resource bundle for every WTException and WTMessage this handler raises; keys such as "0",
	 * "71", "97" and "130" select the message text.
	 */
	private static final String _rb = "wt.ixb.handlers.netmarkets.NMIxResources";

	private static final NMProjectConstants.TypeBasedRuleInfo ruleTags = new NMProjectConstants.TypeBasedRuleInfo();

	/**
	 * The FOUNDBYID, FOUNDBYBUSINESSID and ALLOBJECTS keys index the map built by
	 * findAmongExistingObjectsInternalForBAC and read by findAmongExistingObjectsInternal and
	 * checkConflictsForBAC.
	 */
	private static final String FOUNDBYID = "FOUNDBYID";

	private static final String FOUNDBYBUSINESSID = "FOUNDBYBUSINESSID";

	private static final String ALLOBJECTS = "ALLOBJECTS";

	private static final String CLASSNAME = TypeBasedRuleIXHandler.class.getName();

	private static final Logger logger = LogR.getLogger(CLASSNAME);

	/**
	 * Export outside a BAC context is refused with message "0", which names the object's class.
	 * Otherwise a fresh document rooted at TypeBasedRule is filled through exportAttributes and
	 * handed to the exporter for storage.
	 */
	@Override
	public void exportObject(final Object objectToExport, final Exporter _exporter) throws WTException {
		if (!BACIXBHelper.isBAC(_exporter.getContextData().getIXApplicationContext())) {
			final Object[] args = { objectToExport.getClass().getName() };
			throw new WTException(_rb, "0", args);
		}

		final IxbDocument doc = IxbHelper.newIxbDocument();
		doc.createRootElement("TypeBasedRule");
		exportAttributes(objectToExport, doc, _exporter);
		_exporter.storeDocument(doc);
	}

	/**
	 * BAC identity values go in first, then the rule body. Because the root is already tagged
	 * TypeBasedRule, exportTypeBasedRule writes into the root instead of nesting a second
	 * TypeBasedRule element.
	 */
	@Override
	protected void exportAttributes(final Object persistent, final IxbDocument document, final Exporter exporter) throws WTException {
		final TypeBasedRule rule = ((TypeBasedRule) persistent);
		exportAttributesForBAC(rule, document, exporter);
		exportRule(rule, document, exporter);
	}

	/**
	 * These values are read back on import. modifyStamp is parsed with Timestamp.valueOf in
	 * checkConflictForModifyStamp and updateRuleAndModifyTimeStamp, and it round-trips because
	 * Timestamp.toString emits the yyyy-mm-dd hh:mm:ss.fffffffff form that valueOf accepts.
	 * objectContainerPath is resolved by readcontainerPath.
	 */
	private static void exportAttributesForBAC(final TypeBasedRule _rule, final IxbDocument _doc, final Exporter _exporter) throws WTException {
		_doc.getRootElement().addValue("ObjectID/localId", _rule.getPersistInfo().getObjectIdentifier().toString());
		_doc.getRootElement().addValue("BACInfo/createStamp", _rule.getPersistInfo().getCreateStamp().toString());
		_doc.getRootElement().addValue("BACInfo/modifyStamp", _rule.getPersistInfo().getModifyStamp().toString());
		_doc.getRootElement().addValue("BACInfo/updateCount", _rule.getPersistInfo().getUpdateCount());
		_doc.getRootElement().addValue("objectContainerPath", WTContainerHelper.getPath(_rule.getContainerReference()));
	}

	/**
	 * exports the rules given in the query result that match the query.
	 */
	public static void exportRules(final QueryResult qr, final IxbElement ipElement, final Exporter exporter) throws WTException {
		// Drains the query result one rule at a time. A rule that is not a TypeBasedRule makes
		// exportRule throw, and rules already written to ipElement stay there.
		while (qr.hasMoreElements()) {
			final Rule rule = (Rule) qr.nextElement();
			exportRule(rule, ipElement, exporter);
		}
	}

	/**
	 * exports a single rule by delegating the call to specific handler
	 *
	 * @param rule
	 * @param ipElement
	 * @param exporter
	 * @throws WTException
	 */
	public static void exportRule(final Rule rule, final IxbElement ipElement, final Exporter exporter) throws WTException {
		// Only TypeBasedRule is supported; any other Rule subclass fails with message "71" naming
		// its class.
		if (rule instanceof TypeBasedRule) {
			exportTypeBasedRule((TypeBasedRule) rule, ipElement, exporter);
		} else {
			final Object[] args = { rule.getClass().getName() };
			throw new WTException(_rb, "71", args);
		}
	}

	private static void exportTypeBasedRule(final TypeBasedRule rule, final IxbElement ipElement, final Exporter exporter) throws WTException {
		IxbElement ruleElement;

		// Reusing the element when it is already a TypeBasedRule element lets exportAttributes
		// write into the document root. A parent with another tag, as in exportRules, gets one new
		// TypeBasedRule child per rule.
		if (ipElement.getTag().equals("TypeBasedRule")) {
			ruleElement = ipElement;
		} else {
			ruleElement = ipElement.addElement("TypeBasedRule");
		}

		final IxbElement engineElement = ruleElement.addElement("EngineRule");
		exportEngineBaseInfo(rule, engineElement, exporter);

		// The type reference is written under the "objType" and "logicalId" names through the
		// persisted-type attribute handler; on import getLogicalID reads the logicalId back and
		// resolves it against a container.
		final ExpImpPersistedTypeWrapper typeWrapper = new ExpImpPersistedTypeWrapper(rule, "objType", "logicalId");
		IxbHndHelper.exportAttribute(ExpImpForPersistedTypeAttr.class, typeWrapper, ruleElement, exporter);
	}

	/**
	 * The element must already be tagged EngineRule, or checkTag rejects it. isDefault and enabled
	 * are written as "true"/"false" attributes, which the import side parses with Boolean.valueOf.
	 */
	public static void exportEngineBaseInfo(final Rule rule, final IxbElement engineElement, final Exporter exporter) throws WTException {
		ProjectIXUtils.checkTag(engineElement, "EngineRule");

		engineElement.addAttribute("isDefault", new Boolean(rule.isDefaultRule()).toString());

		engineElement.addAttribute("enabled", new Boolean(rule.isEnabled()).toString());
		engineElement.addValue("ruleName", rule.getName());

		final StringBuffer buff = new StringBuffer();
		buff.append(rule.getContents());
		if (BACIXBHelper.isBAC(exporter.getContextData().getIXApplicationContext())) {
			engineElement.addValue("ruleSpecification", buff.toString());
		} else {
			engineElement.addValue("ruleSpecification", buff.toString());
		}

		// The type attribute holds RuleType.toString(), which import turns back with
		// RuleType.toRuleType; updateObjects also accepts "CUSTOM" with the real type name in the
		// element text.
		final IxbElement ruleTypeElement = engineElement.addElement("ruleType");
		ruleTypeElement.addAttribute("type", rule.getRuleType().toString());
	}

	/**
	 * Validation runs before any rule is built, so a malformed element throws without side
	 * effects. The type is resolved against the importer's target container and placed in the
	 * importer's shared general context under "ObjectTypeForTypeBaseRule" before
	 * populateEngineBaseInfo is called.
	 */
	@Override
	public Object createObject(final IxbElement ipElement, final Importer importer) throws WTException {
		logger.info("Validating the input xml.");
		validateXML(ipElement, importer);
		TypeBasedRule rule = null;
		try {

			final String logicalId = getLogicalID(ipElement);
			final String objType = ExpImpForPersistedTypeAttr.getPersistedTypeId(logicalId, importer.getTargetContainerRef());

			final IxbElement engineElement = ipElement.getElement("EngineRule");

			final Map generalContext = importer.generalContext;

			generalContext.put("ObjectTypeForTypeBaseRule", objType);

			// Outside BAC the rule is populated from the EngineRule child, and a null result ends
			// the import of this element with null. In BAC the whole TypeBasedRule element is
			// passed instead.
			if (!BACIXBHelper.isBAC(importer)) {
				rule = (TypeBasedRule) ProjectIXUtils.populateEngineBaseInfo(engineElement, ipElement.getTag(), importer);
				if (rule == null)
					return null;
				rule.setObjType(objType);

				ProjectIXUtils.setRuleEnabledStatus(rule, engineElement);
				// non-BAC imports hand back no rule
				rule = null;
			} else {
				rule = (TypeBasedRule) ProjectIXUtils.populateEngineBaseInfo(ipElement, ipElement.getTag(), importer);
				rule.setObjType(objType);
			}

			// Only the BAC path reaches here with a rule. A rule type other than INIT is printed
			// to standard output as message "71" and null is returned, so this method hands back
			// INIT rules only.
			if (rule != null) {
				final RuleType ruleType = rule.getRuleType();
				if (!RuleType.INIT.equals(ruleType)) {
					final Object[] args2 = { ruleType };
					final WTMessage ex = new WTMessage(_rb, "71", args2);
					System.out.println(ex.getLocalizedMessage(Locale.US));
					return null;
				}
			}

			logger.info("OIR created successfuly.");
		} catch (final WTPropertyVetoException wtve) {
			throw new WTException(wtve);

		}

		return rule;

	}

	/**
	 * Resolves the objectContainerPath value through the container service. An unknown path can
	 * raise ContainerPathException, which findObjectByBusinessIdentity and
	 * checkExistingOIRWithEnabledStatusConflict catch and treat as "no match".
	 */
	private WTContainerRef readcontainerPath(final IxbElement ipElement) throws WTException {
		final String containerPath = ipElement.getValue("objectContainerPath");
		final WTContainerRef wtcontainerRef = WTContainerHelper.service.getByPath(containerPath);
		return wtcontainerRef;

	}

	/**
	 * A logicalId value takes precedence over className, and a logicalId that is blank after
	 * trimming fails with message "97". When falling back to className, only the text after the
	 * last pipe is kept: "X|Y" gives "Y", while "|Y" keeps the whole string because the pipe sits
	 * at index 0.
	 */
	private void validateXML(final IxbElement ipElement, final Importer importer) throws WTException {
		String targetType;
		ProjectIXUtils.checkTag(ipElement, "TypeBasedRule");

		String logicalID = ipElement.getValue("logicalId");;

		if (logicalID != null) {
			logicalID = logicalID.trim();
			if (logicalID.length() == 0) {
				throw new WTException(_rb, "97", new Object[] { "logicalId" });
			}
		} else {
			final String className = ipElement.getValue("className").trim();

			if (className.length() == 0) {
				throw new WTException(_rb, "97", new Object[] { "className" });
			}

			final int lastIndexPipeChar = className.lastIndexOf("|");

			logicalID = (lastIndexPipeChar > 0) ? className.substring(lastIndexPipeChar + 1) : className;
		}

		if(NMImportProperties.VERBOSE){
			System.out.println(
					"Creating TypeBasedRule for type with logical identifier: " + logicalID);}


		targetType = null;
		WTContainerRef containerRef = null;
		// The type is resolved in the importer's target container outside BAC, but in the
		// container named by the XML path in BAC, which mirrors where createObject and
		// updateObjects later look the type up.
		if (!BACIXBHelper.isBAC(importer)) {
			containerRef = importer.getTargetContainerRef();
		} else {
			containerRef = readcontainerPath(ipElement);
		}
		targetType = ExpImpForPersistedTypeAttr.getPersistedTypeId(logicalID, containerRef);

		// A type that is itself a container type fails with message "130" naming the logical id.
		if (TypedUtility.isInstanceOf(targetType, WTCONTAINER_CLASSNAME)) {
			throw new WTException(_rb, "130", new Object[] { logicalID });
		}

	}

	@Override
	public int getImportPriority() throws WTException {
		return 42;
	}

	/**
	 * The single-element lookup never finds anything; matching is done by the list-based override
	 * below.
	 */
	@Override
	public Object findAmongExistingObjectsInternal(final IxbElement ipElement, final Importer importer) throws WTException {
		return null;
	}

	/**
	 * "OIR" is the object type written into the BAC import cache by
	 * populateStatusObjTypeInImportReport and setObjectTypeInImportCache.
	 */
	@Override
	public String getObjectType() throws WTException {
		return "OIR";
	}

	/**
	 * Used as the identity name when BACIXBHelper derives an element's key for the import cache
	 * and for conflicts.
	 */
	@Override
	public String getSelectorForIdentityDelegate() throws WTException {
		return "TypeBasedRule";
	}

	/**
	 * In BAC the ALLOBJECTS list is returned, holding the business-identity pairs first and the
	 * id-matched pairs after them. Outside BAC every element is paired with null, so each one
	 * counts as new.
	 */
	@Override
	protected List<ElementObjectPair> findAmongExistingObjectsInternal(final List<IxbElement> ipElements, final Importer importer) throws WTException {
		if (BACIXBHelper.isBAC(importer)) {
			final Map objMap = findAmongExistingObjectsInternalForBAC(ipElements, importer, false);
			return (List<ElementObjectPair>) objMap.get(ALLOBJECTS);
		} else {
			final List<ElementObjectPair> pairs = new ArrayList<ElementObjectPair>();
			for (int i = 0; i < ipElements.size(); i++) {
				final IxbElement ipElement = ipElements.get(i);
				pairs.add(new ElementObjectPair(ipElement, null));
			}
			return pairs;
		}

	}

	/**
	 * Access enforcement is switched off for the lookups and restored in the finally block, even
	 * when a lookup throws. findAdminObjects returns the id matches and fills notFoundByIdElements
	 * with the rest. Those remaining elements go through business-identity lookup, except during
	 * conflict checking (populateReport true) outside tracked or independent mode, where they are
	 * paired with null.
	 */
	private Map<String, List<ElementObjectPair>> findAmongExistingObjectsInternalForBAC(final List<IxbElement> ipElements, final Importer importer, final boolean populateReport)
			throws WTException {

		final Map<String, List<ElementObjectPair>> objectsMap = new HashMap<String, List<ElementObjectPair>>();

		final List<ElementObjectPair> foundByIdPairs = new ArrayList<ElementObjectPair>();
		List<IxbElement> notFoundByIdElements = new ArrayList<IxbElement>();
		List<ElementObjectPair> foundByBusinessIDPairs = new ArrayList<ElementObjectPair>();

		final List<ElementObjectPair> allObjects = new ArrayList<ElementObjectPair>();

		final boolean isEnforced = SessionServerHelper.manager.setAccessEnforced(false);
		try {

			final List<ElementObjectPair> elemObjectPairsFoundById = IxbHndHelper.findAdminObjects(ipElements, importer, notFoundByIdElements, this);

			objectsMap.put(FOUNDBYID, elemObjectPairsFoundById);

			if (populateReport) {
				if (BACIXBHelper.isBAC(importer)) {
					if (BACIXBHelper.isTracked(importer) || BACIXBHelper.isIndependent(importer)) {
						foundByBusinessIDPairs.addAll(findObjectByBusinessIdentity(notFoundByIdElements, importer));
					} else {
						for (int i = 0; i < notFoundByIdElements.size(); i++) {
							foundByBusinessIDPairs.add(new ElementObjectPair(notFoundByIdElements.get(i), null));
						}

					}
				}
			} else {
				foundByBusinessIDPairs.addAll(findObjectByBusinessIdentity(notFoundByIdElements, importer));
			}
			objectsMap.put(FOUNDBYBUSINESSID, foundByBusinessIDPairs);
			// The ALLOBJECTS entry is stored before it is filled; the map holds the same list
			// instance, so the pairs added on the next lines are visible through it.
			objectsMap.put(ALLOBJECTS, allObjects);
			allObjects.addAll(foundByBusinessIDPairs);
			allObjects.addAll(elemObjectPairsFoundById);
		} finally {
			SessionServerHelper.manager.setAccessEnforced(isEnforced);
		}

		return objectsMap;
	}

	/**
	 * In BAC every pair must carry an existing TypeBasedRule, because pair.object is cast and its
	 * fields are overwritten from the XML. Outside BAC the list returned is empty.
	 */
	@Override
	public WTList updateObjects(final List<ElementObjectPair> pairList, final Importer importer) throws WTException {
		try (final ProfilePoint p = ProfilePoint.profileAction("ProfAction_OIRExportImportHandler")) {
			final WTList list = new WTArrayList();

			// objects are only updated for a BAC import
			if (!BACIXBHelper.isBAC(importer)) {
				return list;
			}
			final int size = (pairList == null) ? 0 : pairList.size();

			for (int i = 0; i < size; i++) {

				final ElementObjectPair pair = pairList.get(i);
				final IxbElement element = pair.element;


				// Each element is validated again against its XML container path, and
				// UPDATE_SUCCESSFUL is recorded in the import report cache before the fields are
				// applied.
				validateXML(element, importer);
				if (BACIXBHelper.isBAC(importer)) {
					final WTMessage importSummaryWtMsg = new WTMessage(ixbResource.class.getName(), "325", null);
					final String importSummary = importSummaryWtMsg.getLocalizedMessage();
					final String importStatus = "UPDATE_SUCCESSFUL";
					populateStatusObjTypeInImportReport(element, importSummary, importStatus);
				}




				TypeBasedRule rule = (TypeBasedRule) pair.object;

				final IxbElement engineElement = element.getElement("EngineRule");
				ProjectIXUtils.checkTag(engineElement, "EngineRule");
				final IxbElement ruleTypeElement = engineElement.getElement("ruleType");
				String ruleType;
				// A missing ruleType element means INIT, and a ruleType element without a type
				// attribute fails with message "15". For "CUSTOM" the actual type name comes from
				// the element's text. The INIT default never equals "CUSTOM", so the null element
				// is never read there.
				if (ruleTypeElement == null) {
					ruleType = "INIT";
				} else {
					ruleType = ruleTypeElement.getAttribute("type");
					if (ruleType == null)
						throw new WTException(_rb, "15", null);
				}

				if (ruleType.equals("CUSTOM")) {
					ruleType = ruleTypeElement.getValue();
					if (ruleType == null)
						throw new WTException(_rb, "15", null);
				}


				// Boolean.valueOf gives false for a missing attribute, so an element without
				// enabled or isDefault imports as disabled and non-default.
				final boolean enabled = Boolean.valueOf(engineElement.getAttribute("enabled")).booleanValue();
				final boolean defaultRule = Boolean.valueOf(engineElement.getAttribute("isDefault")).booleanValue();
				final String ruleName = engineElement.getValue("ruleName");
				final String contents = engineElement.getValue("ruleSpecification");


				final String logicalId = getLogicalID(element);



				// The container comes from the XML path rather than the importer's target, so a
				// rule keeps the container it had at the source.
				final WTContainerRef wtcontainerRef = readcontainerPath(element);


				try {

					rule.setName(ruleName);


					rule.setContainer(wtcontainerRef.getReferencedContainer());


					rule.setObjType(ExpImpForPersistedTypeAttr.getPersistedTypeId(logicalId, wtcontainerRef));



					final XMLLob specification = new XMLLob();
					specification.setContents(contents);
					rule.setSpecification(specification);
					rule.setRuleType(RuleType.toRuleType(ruleType));
					rule.setDefaultRule(defaultRule);

					// An enabled rule is stored with flag 0. A disabled one gets a fresh value
					// from the DisabledRuleSeq sequence, the nonzero form that
					// findRuleByEnabledStatus matches with "<> 0".
					if (enabled) {
						rule.setEnabledFlag(0L);
					} else {
						rule.setEnabledFlag(Long.parseLong(PersistenceHelper.manager.getNextSequence(DisabledRuleSeq.class)));
					}





					list.add(rule);








				} catch (final WTPropertyVetoException wtve) {
					throw new WTException(wtve);

				}

				// persist the modify stamps given in the XML
				updateRuleAndModifyTimeStamp(pairList, importer);
			}
			return list;
		}
	}

	/**
	 * Each pair's element must carry a BACInfo/modifyStamp in Timestamp.valueOf format, as
	 * exportAttributesForBAC writes it. The stamp is set on the object and also passed through the
	 * object-to-stamp map, so PersistenceServerHelper.modify stores the source time instead of a
	 * new one.
	 */
	private void updateRuleAndModifyTimeStamp(final List<ElementObjectPair> importObjectsList, final Importer importer) throws WTException {
		final int size = (importObjectsList == null) ? 0 : importObjectsList.size();
		final Map sourceVsModifyStamp = new HashMap();
		final WTSet objSet = new WTHashSet();
		for (int i = 0; i < size; i++) {
			final ElementObjectPair pair = importObjectsList.get(i);
			final IxbElement element = pair.element;
			final TypeBasedRule object = (TypeBasedRule) pair.object;
			final IxbElement modifyStampElement = element.getElement("BACInfo/modifyStamp");
			final Timestamp modifyStamp = Timestamp.valueOf(modifyStampElement.getValue());
			object.getPersistInfo().setModifyStamp(modifyStamp);
			sourceVsModifyStamp.put(object, modifyStamp);
			objSet.add(object);
		}

		// The reference is nulled only after commit, so the finally block rolls back exactly when
		// start, modify or commit failed.
		Transaction transaction = new Transaction();
		try {
			transaction.start();
			PersistenceServerHelper.modify(objSet, sourceVsModifyStamp);
			transaction.commit();
			transaction = null;
		} finally {
			if (transaction != null) {
				transaction.rollback();
			}
		}
	}

	/**
	 * Writes the status, the "OIR" object type and the summary into the BAC import cache under the
	 * element's identity key.
	 */
	private void populateStatusObjTypeInImportReport(final IxbElement pair, final String importSummary, final String importStatus) throws WTException {
		final String name = this.getSelectorForIdentityDelegate();
		final String objectType = this.getObjectType();

		final String elementId = BACIXBHelper.getIdentityFromElement(pair, name);
		BACIXBHelper.setImportStatusInImportCache(elementId, importSummary);
		BACIXBHelper.setObjectTypeInImportCache(elementId, objectType);
		BACIXBHelper.setImportSummaryInImportCache(elementId, importStatus);
	}

	/**
	 * Returns one pair per input element, in input order. Outside BAC every pair is empty. In BAC
	 * the business identity is rule name, container, rule type and resolved object type. An
	 * element whose container path or type cannot be resolved gets a null pair, and the loop moves
	 * on to the next element.
	 */
	private List<ElementObjectPair> findObjectByBusinessIdentity(final List<IxbElement> ipElements, final Importer importer) throws WTException {
		final List<ElementObjectPair> pairList = new ArrayList<ElementObjectPair>();
		for (int i = 0; i < ipElements.size(); i++) {
			final IxbElement element = ipElements.get(i);
			if (!BACIXBHelper.isBAC(importer)) {
				final ElementObjectPair pair = new ElementObjectPair(element, null);
				pairList.add(pair);
			} else {
				ElementObjectPair pair;
				final IxbElement engineElement = element.getElement("EngineRule");
				final String enabledAttr = engineElement.getAttribute("enabled");
				final String ruleTypeStr = engineElement.getElement("ruleType").getAttribute("type");
				final RuleType ruleType = RuleType.toRuleType(ruleTypeStr);
				final String ruleName = engineElement.getValue("ruleName");
				final String logicalId = getLogicalID(element);

				WTContainerRef wtcontainerRef = null;
				try {
					wtcontainerRef = readcontainerPath(element);
				} catch (final ContainerPathException cpe) {
					pair = new ElementObjectPair(element, null);
					pairList.add(pair);
					continue;
				}

				String objType;
				try {
					objType = ExpImpForPersistedTypeAttr.getPersistedTypeId(logicalId, wtcontainerRef);
				} catch (final WTException wte) {
					pair = new ElementObjectPair(element, null);
					pairList.add(pair);
					continue;
				}

				final TypeBasedRule rule = RuleConflictHolder.findRule(ruleName, wtcontainerRef.getReferencedContainer(), ruleType, objType);
				if (rule != null) {
					final String existingRuleName = rule.getName();
					final boolean existingRuleEnabledFlag = rule.getEnabledFlag() == 0;
					// A found rule is accepted when either the names match or the enabled states
					// agree (flag 0 meaning enabled). For example, XML enabled="true" against an
					// existing rule with flag 0 is paired even if the names differ.
					if (engineElement.getValue("ruleName").equals(existingRuleName) || Boolean.valueOf(enabledAttr).booleanValue() == existingRuleEnabledFlag) {
						pair = new ElementObjectPair(element, rule);
						pairList.add(pair);

						// Summary "330" is recorded through the shared search-mechanism report
						// helper for elements matched this way.
						if (BACIXBHelper.isBAC(importer)) {
							// Added OIR summary text
							final WTMessage importSummaryWtMsg = new WTMessage(ixbResource.class.getName(), "330", null);
							final String importSummary = importSummaryWtMsg.getLocalizedMessage();

							IxbHndHelper.populateSearchMechObjTypeInImportReportCache(element, importSummary, this);
						}
					} else {
						pair = new ElementObjectPair(element, null);
						pairList.add(pair);
					}
				} else {
					pair = new ElementObjectPair(element, null);
					pairList.add(pair);
				}
			}
		}
		return pairList;
	}

	/**
	 * BAC imports use the checks below; every other context falls back to the inherited conflict
	 * checking.
	 */
	@Override
	public void checkConflicts(final List<IxbElement> ipElements, final Importer importer) throws WTException {
		if (BACIXBHelper.isBAC(importer)) {
			checkConflictsForBAC(ipElements, importer);
		} else {
			super.checkConflicts(ipElements, importer);
		}
	}

	/**
	 * Registers "OIR" as the object type for the element's identity key and returns that key,
	 * which every conflict raised for the element carries.
	 */
	private String setObjectTypeInImportCache(final IxbElement element) throws WTException {
		final String name = this.getSelectorForIdentityDelegate();
		final String objectType = this.getObjectType();
		final String lKey = BACIXBHelper.getIdentityFromElement(element, name);
		BACIXBHelper.setObjectTypeInImportCache(lKey, objectType);
		return lKey;
	}

	/**
	 * Runs the lookup with populateReport set, so business-identity matching depends on the
	 * tracked or independent mode. For each pair it checks container, type, modify or create
	 * access, and the modify stamp. It then checks for conflicting enabled rules and, in
	 * synchronized mode, for rules that already exist by business identity.
	 */
	private void checkConflictsForBAC(final List<IxbElement> ipElements, final Importer importer) throws WTException {
		// look up the existing objects by id and by business identity
		final Map objMap = findAmongExistingObjectsInternalForBAC(ipElements, importer, true);
		final List<ElementObjectPair> allObjects = (List<ElementObjectPair>) objMap.get(ALLOBJECTS);
		final List<ElementObjectPair> foundByIdPairs = (List<ElementObjectPair>) objMap.get(FOUNDBYID);

		// Despite its name, this set holds containers that were found and already checked for read
		// access, so each container is checked once per call.
		final WTHashSet nonExistantContainers = new WTHashSet();

		final WTPrincipal wtPrincipal = SessionHelper.getPrincipal();

		final String objOIRString = TypeBasedRule.class.getName();

		for (final ElementObjectPair pair : allObjects) {

			final IxbElement element = pair.element;
			final TypeBasedRule rule = (TypeBasedRule) pair.object;

			final String lKey = setObjectTypeInImportCache(element);

			final String containerPath = element.getValue("objectContainerPath");
			final IxbElement enginElement = element.getElement("EngineRule");
			final String ruleName = enginElement.getValue("ruleName");
			//check the existence of the wtcontainer. Report an error as soon as the wtcontainer is not found.
			final WTContainer containerNotFound = checkConflictForContainer(nonExistantContainers, element, importer, lKey, wtPrincipal, containerPath);

			if (containerNotFound != null) {

				checkConflictForType(element, importer, containerNotFound.getContainerReference(), lKey);
			}
			if (rule != null) {

				// While conflicts for an existing rule are added, the element is flagged TRUE in
				// the method context; the flag is removed at the end of each iteration.
				MethodContext.getContext().put(element, Boolean.TRUE);
				if (!AccessControlHelper.manager.hasAccess(rule, AccessPermission.MODIFY)) {
					final String targetIdentity = lKey;
					final Object[] conflictParams = new Object[] { ruleName };
					final IXBImpConflict conflict = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "NO_MODIFY_ACCESS_FOR_OBJECT", conflictParams, "ObjectID/localId",
							targetIdentity, lKey, true);
					importer.generalConflictSet.addConflict(IXBConflictType.NO_MODIFY_ACCESS_FOR_OBJECT, conflict, element, importer, null);
					AccessControlServerHelper.manager.logNotAuthorized(rule, wtPrincipal, AccessPermission.MODIFY);
				}

				// The stamp comparison applies only to rules matched by id, not to those matched
				// by business identity.
				if (foundByIdPairs.contains(pair))
					checkConflictForModifyStamp(element, rule, importer, ruleName, lKey);
			} else if (containerNotFound != null) {
				final IxbElement ruleInfo = element.getElement("EngineRule");
				final String ruleTypeStr = ruleInfo.getElement("ruleType").getAttribute("type");
				// A transient rule in the resolved container is built only to ask whether the
				// principal may create one there; it is not persisted.
				final TypeBasedRule tbrule = TypeBasedRule.newTypeBasedRule(ruleName, RuleType.toRuleType(ruleTypeStr), WTContainerRef.newWTContainerRef(containerNotFound));

				if (!AccessControlHelper.manager.hasAccess(tbrule, AccessPermission.CREATE)) {
					final String targetIdentity = objOIRString;
					final Object[] conflictParams = new Object[] { objOIRString };
					final IXBImpConflict conflict = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "NO_CREATE_ACCESS_FOR_OBJECT", conflictParams, targetIdentity, lKey,
							lKey, true);
					importer.generalConflictSet.addConflict(IXBConflictType.NO_CREATE_ACCESS_FOR_OBJECT, conflict, element, importer, null);
					AccessControlServerHelper.manager.logNotAuthorized(tbrule, wtPrincipal, AccessPermission.CREATE);
				}
			}


			MethodContext.getContext().remove(element);
		}


		// Runs once over all pairs after the per-pair checks.
		checkExistingOIRWithEnabledStatusConflict(allObjects, importer);
		if (BACIXBHelper.isSynchronized(importer)) {
			// get all the elements for which existing objects were not found by identity.
			List<IxbElement> notFoundOIREles = new ArrayList<IxbElement>(ipElements);
			for (int i = 0; i < foundByIdPairs.size(); i++) {
				notFoundOIREles.remove(foundByIdPairs.get(i).element);
			}
			// find objects by business key.

			List<ElementObjectPair> foundByBusinessIDPairs = findObjectByBusinessIdentity(notFoundOIREles, importer);
			foundByBusinessIDPairs.removeAll(foundByIdPairs);

			for (final ElementObjectPair entry : foundByBusinessIDPairs) {
				IxbElement element = entry.element;
				String lKey = setObjectTypeInImportCache(element);
				TypeBasedRule existingObj = (TypeBasedRule) entry.object;
				if (existingObj != null) {
					MethodContext.getContext().put(element, Boolean.TRUE);

					//conflict : Object suppose to create, but rule already exists.
					String targetparam = WTContainerHelper.getPath(existingObj.getContainerReference());
					// In synchronized mode, a rule found by business identity for an element not
					// matched by id is reported as a rule with the same identity already existing;
					// the parameter is the container path of that rule.
					IXBImpConflict conflict = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "OIR_WITH_SAME_IDENTITY_EXISTS", new Object[] { targetparam }, "ruleName",
							existingObj, lKey, true);
					importer.generalConflictSet.addConflict(IXBConflictType.OIR_WITH_SAME_IDENTITY_EXISTS, conflict, element, importer, null);

					MethodContext.getContext().remove(element);
				}
			}
		}
	}

	/**
	 * Only elements marked enabled are checked, and the check looks for the one enabled rule with
	 * the same container, rule type and object type. For example, if the XML enables rule "A" for
	 * type T and the target already has rule "B" enabled for T, a conflict is added. If the
	 * enabled rule is the pair's own matched object, nothing is added. Elements with an
	 * unresolvable path or type are skipped silently.
	 */
	private void checkExistingOIRWithEnabledStatusConflict(final List<ElementObjectPair> allObjects, final Importer importer) throws WTException {
		for (final ElementObjectPair pair : allObjects) {
			final TypeBasedRule existingObj = (TypeBasedRule) pair.object;
			final IxbElement element = pair.element;
			final String lKey = setObjectTypeInImportCache(element);
			final IxbElement enginElement = element.getElement("EngineRule");

			final String enabledAttr = enginElement.getAttribute("enabled");
			if (!Boolean.valueOf(enabledAttr).booleanValue()) {
				continue;
			}
			// For enabled OIR
			final String ruleTypeStr = enginElement.getElement("ruleType").getAttribute("type");
			final RuleType ruleType = RuleType.toRuleType(ruleTypeStr);
			final String ruleName = enginElement.getValue("ruleName");

			final String logicalId = getLogicalID(element);

			WTContainerRef wtcontainerRef = null;
			try {
				wtcontainerRef = readcontainerPath(element);
			} catch (final ContainerPathException cpe) {
				continue;
			}

			String objType = null;
			try {
				objType = ExpImpForPersistedTypeAttr.getPersistedTypeId(logicalId, wtcontainerRef);
			} catch (final Exception e) {
				// ignore
			}

			if (objType != null) {
				WTContainer container = null;
				boolean isEnforced = true;
				// The container is dereferenced with access enforcement off and the previous
				// setting is restored in finally, so a user without read access still gets the
				// lookup.
				isEnforced = SessionServerHelper.manager.setAccessEnforced(false);
				try {
					container = wtcontainerRef.getReferencedContainer();
				} finally {
					SessionServerHelper.manager.setAccessEnforced(isEnforced);
				}

				// More than one enabled match makes findRuleByEnabledStatus throw message "61",
				// which ends the conflict check.
				final TypeBasedRule rule = findRuleByEnabledStatus("true", container, ruleType, objType);//NOSONAR
				if ((rule != null) && (!rule.getName().equals(ruleName)) && !((existingObj != null) && existingObj.getPersistInfo().getObjectIdentifier().equals(rule.getPersistInfo().getObjectIdentifier()))) {

					if (existingObj != null) {
						MethodContext.getContext().put(element, Boolean.TRUE);
					}
					final IXBImpConflict conflict = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "ANOTHER_OIR_WITH_ENABLED_STATUS_EXISTS", new Object[] { objType, WTContainerHelper.getPath(wtcontainerRef) }, "enabled", rule, lKey, true);
					importer.generalConflictSet.addConflict(IXBConflictType.ANOTHER_OIR_WITH_ENABLED_STATUS_EXISTS, conflict, element, importer, null);
					MethodContext.getContext().remove(element);
				}
			}
		}

	}

	/**
	 * Adds a TYPE_DOES_NOT_EXIST conflict when the element's logical id cannot be resolved in the
	 * given container; the exception is swallowed so the remaining checks continue.
	 */
	private void checkConflictForType(final IxbElement element, final Importer importer, final WTContainerRef containerRef, final String lKey) throws WTException {
		final String resourceBundle = "wt.access.ixb.handlers.forclasses.forclassesResource";
		final String context = "4";
		final String classNotFoundParam = getLogicalID(element);
		try {
			ExpImpForPersistedTypeAttr.getPersistedTypeId(classNotFoundParam, containerRef);
		} catch (final WTException we) {
			importer.generalConflictSet.addConflict(IXBConflictType.TYPE_DOES_NOT_EXIST, new IXBImpConflict(resourceBundle, context, new Object[] { classNotFoundParam }, null, null, lKey, true),
					element, importer, null);
		}
	}

	/**
	 * The path is resolved with access enforcement off. A ContainerPathException leaves the
	 * reference null, which produces an ORGANIZATION_DOES_NOT_EXIST conflict naming the rule and
	 * path. The read-access check and its conflict happen once per container, tracked through the
	 * shared set.
	 */
	private WTContainer checkConflictForContainer(final WTHashSet nonExistantContainers, final IxbElement element, final Importer importer, final String lKey, final WTPrincipal wtPrincipal,
			final String containerPath) throws WTException {

		WTContainer container = null;
		WTContainerRef contRef = null;
		final boolean isEnforced = SessionServerHelper.manager.setAccessEnforced(false);
		try {
			contRef = WTContainerHelper.service.getByPath(containerPath);
			if (contRef != null)
				container = contRef.getReferencedContainer();
		} catch (final ContainerPathException cpe) {
		} finally {
			SessionServerHelper.manager.setAccessEnforced(isEnforced);
		}

		if (contRef == null) {
			final IxbElement enginElement = element.getElement("EngineRule");
			final String ruleName = enginElement.getValue("ruleName");
			importer.generalConflictSet.addConflict(IXBConflictType.ORGANIZATION_DOES_NOT_EXIST, new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
					"OIR_CONTAINER_DOES_NOT_EXIST_CONFLICT", new Object[] { ruleName, containerPath }, "objectContainerPath", containerPath, lKey, true), element,
					importer, null);
		}

		if (container != null && !nonExistantContainers.contains(container)) {

			if (!AccessControlHelper.manager.hasAccess(container, AccessPermission.READ)) {
				importer.generalConflictSet.addConflict(IXBConflictType.NO_READ_ACCESS_TO_CONTAINER, new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "NO_READ_ACCESS_TO_CONTAINER",
						new Object[0], null, null, lKey, true), element, importer, null);
				AccessControlServerHelper.manager.logNotAuthorized(container, wtPrincipal, AccessPermission.READ);
			}
			nonExistantContainers.add(container);
		}
		return container;
	}

	/**
	 * A conflict is added only when the target's modify stamp is strictly later than the one in
	 * the XML; equal stamps pass.
	 */
	private void checkConflictForModifyStamp(final IxbElement element, final TypeBasedRule rule, final Importer importer, final String ruleName, final String lKey) throws WTException {
		final IxbElement modifyStampEle = element.getElement("BACInfo/modifyStamp");

		final Timestamp importModifyStamp = Timestamp.valueOf(modifyStampEle.getValue());
		final Timestamp modifyStamp = rule.getPersistInfo().getModifyStamp();

		if (modifyStamp.after(importModifyStamp)) {
			final String targetIdentifier = ruleName;
			final Object[] conflictParams = new Object[] { ruleName };
			final IXBImpConflict conflict = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB", "OIR_ON_TARGET_HAS_BEEN_UPDATED", conflictParams, "name", targetIdentifier,
					lKey, true);
			importer.generalConflictSet.addConflict(IXBConflictType.OBJECT_ON_TARGET_HAS_BEEN_UPDATED, conflict, element, importer, null);
		}

	}

	/**
	 * The enabled status from each element's EngineRule is applied through ProjectIXUtils. In BAC,
	 * CREATE_SUCCESSFUL is recorded per element, and after the loop the source modify stamps are
	 * written for the whole list in one transaction.
	 */
	@Override
	public List<ElementObjectPair> storeObjects(final List<ElementObjectPair> pairList, final Importer importer) throws WTException {
		try (final ProfilePoint p = ProfilePoint.profileAction("OIRAction_OIRExporterImporterHandler_storeObjects")) {
			logger.info("TypeBaseRuleIxHandler.storeObjects() start");
			final int size = (pairList == null) ? 0 : pairList.size();
			for (int i = 0; i < size; i++) {
				final ElementObjectPair pair = pairList.get(i);
				final TypeBasedRule rule = (TypeBasedRule) pair.object;
				final IxbElement element = pair.element;
				TypeBasedRule storedRule = null;
				storedRule = (TypeBasedRule) ProjectIXUtils.setRuleEnabledStatus(rule, element.getElement("EngineRule"));

				if (storedRule != null) {

					pairList.set(i, pair);
					logger.info("THe object is stored successfully.");
				}

				if (BACIXBHelper.isBAC(importer)) {
					final WTMessage importSummaryWtMsg = new WTMessage(ixbResource.class.getName(), "324", null);
					final String importSummary = importSummaryWtMsg.getLocalizedMessage();
					final String importStatus = "CREATE_SUCCESSFUL";
					populateStatusObjTypeInImportReport(pair.element, importSummary, importStatus);
				}
			}

			if (BACIXBHelper.isBAC(importer)) {
				updateRuleAndModifyTimeStamp(pairList, importer);
			}
		}
		return pairList;
	}

	/**
	 * Uses the same className fallback and last-pipe rule as validateXML, but without the blank
	 * check and without trimming a logicalId value: "X|Y" gives "Y".
	 */
	private String getLogicalID(final IxbElement ipElement) throws WTException {
		String logicalId = ipElement.getValue("logicalId");

		if (logicalId == null) {
			logicalId = ipElement.getValue("className").trim();
		}

		final int lastIndexPipeChar = logicalId.lastIndexOf("|");

		logicalId = (lastIndexPipeChar > 0) ? logicalId.substring(lastIndexPipeChar + 1) : logicalId;
		return logicalId;
	}

	/**
	 * Boolean.valueOf("true"), case-insensitive, selects enabled rules (flag = 0); any other
	 * string, null included, selects disabled ones (flag <> 0). The flag, object type, rule type
	 * and container conditions are ANDed. Two or more hits fail with message "61", and none
	 * returns null.
	 */
	public static final TypeBasedRule findRuleByEnabledStatus(final String enabledStr, final WTContainer container, final RuleType type, final String objType) throws WTException {

		final QuerySpec qs = new QuerySpec(TypeBasedRule.class);

		SearchCondition sc = null;
		if (Boolean.valueOf(enabledStr).booleanValue()) {
			// enabledFlag=0 means that the rule is enabled.
			sc = new SearchCondition(TypeBasedRule.class, "enabledFlag", "=", 0L);
		} else {
			sc = new SearchCondition(TypeBasedRule.class, "enabledFlag", "<>", 0L);
		}
		qs.appendWhere(sc, NMProjectConstants.FROM_INDICES);

		qs.appendAnd();
		qs.appendWhere(new SearchCondition(TypeBasedRule.class, "objType", "=", objType), NMProjectConstants.FROM_INDICES);
		qs.appendAnd();
		qs.appendWhere(new SearchCondition(Rule.class, "ruleType", "=", type), NMProjectConstants.FROM_INDICES);

		final SearchCondition whereCont = WTContainerHelper.getWhereContainerIs(container);
		qs.appendAnd();
		qs.appendWhere(whereCont, NMProjectConstants.FROM_INDICES);

		final QueryResult qr = PersistenceHelper.manager.find(qs);
		if (qr.size() > 1) {
			throw new WTException(_rb, "61", null);
		}

		if (qr.size() == 0)
			return null;
		return (TypeBasedRule) qr.nextElement();
	}
}
