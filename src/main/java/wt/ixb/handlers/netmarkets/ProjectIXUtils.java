package wt.ixb.handlers.netmarkets;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wt.doc.WTDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.PersistenceHelper;
import wt.folder.FolderHelper;
import wt.ixb.handlers.forattributes.ExpImpForContentAttr;
import wt.ixb.handlers.forattributes.ExpImpForLocalIdAttr;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.load.util.PrepMapFile;
import wt.rule.Rule;
import wt.rule.RuleHelper;
import wt.rule.RuleType;
import wt.rule.TypeBasedRule;
import wt.rule.impl.DisabledRuleSeq;
import wt.type.TypedUtility;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Helpers shared by the project (netmarkets) import/export handlers.
 */
public class ProjectIXUtils {
	private static final Pattern XML_ENCODING = Pattern.compile("<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)[\"']");

	/**
	 * Throws when the element is not the one expected.
	 */
	public static void checkTag(IxbElement element, String tag) throws WTException {
		if (element == null || !tag.equals(element.getTag())) {
			throw new WTException("Expected element <" + tag + ">, found "
					+ (element == null ? "none" : "<" + element.getTag() + ">"));
		}
	}

	/**
	 * The encoding an XML text declares in its prolog; UTF-8 when it declares none.
	 */
	public static String getEncoding(String xml) throws IOException {
		if (xml != null) {
			Matcher m = XML_ENCODING.matcher(xml);
			if (m.find()) {
				return m.group(1);
			}
		}
		return "UTF-8";
	}

	/**
	 * Writes the document's local id, name, number, description, folder path, external type id and
	 * content items into the element, the values the template document import reads back.
	 */
	public static void exportWTDocument(WTDocument doc, IxbElement docElem, Exporter exporter) throws WTException {
		IxbHndHelper.exportAttribute(ExpImpForLocalIdAttr.class, doc, docElem, exporter);
		docElem.addValue("name", doc.getName());
		docElem.addValue("number", doc.getNumber());
		if (doc.getDescription() != null) {
			docElem.addValue("description", doc.getDescription());
		}
		docElem.addValue("folderPath", FolderHelper.getLocation(doc));
		docElem.addValue("externalTypeId", TypedUtility.getExternalTypeIdentifier(TypedUtility.getPersistedType(doc)));
		IxbHndHelper.exportAttribute(ExpImpForContentAttr.class, doc, docElem, exporter);
	}

	/**
	 * A new (not stored) rule from an EngineRule element as TypeBasedRuleIXHandler.exportEngineBaseInfo
	 * writes it: name, specification, rule type (INIT when none is given) and default flag, in the
	 * importer's target container.
	 */
	public static Rule populateEngineBaseInfo(IxbElement engineElement, String tag, Importer importer) throws WTException {
		IxbElement engine = "EngineRule".equals(engineElement.getTag()) ? engineElement : engineElement.getElement("EngineRule");
		if (engine == null) {
			throw new WTException("<" + tag + "> has no <EngineRule> element");
		}
		IxbElement ruleTypeElement = engine.getElement("ruleType");
		String ruleType = ruleTypeElement == null ? null : ruleTypeElement.getAttribute("type");
		TypeBasedRule rule = TypeBasedRule.newTypeBasedRule(engine.getValue("ruleName"),
				ruleType == null ? RuleType.INIT : RuleType.toRuleType(ruleType), importer.getTargetContainerRef());
		String spec = engine.getValue("ruleSpecification");
		try {
			rule.setEncoding(getEncoding(spec));
		} catch (IOException e) {
			throw new WTException(e);
		}
		rule.setContents(spec);
		rule.setDefaultRule(Boolean.valueOf(engine.getAttribute("isDefault")).booleanValue());
		return rule;
	}

	/**
	 * Enables or disables the rule as the element's "enabled" attribute says and answers the stored
	 * rule: a stored rule is enabled or disabled through the rule service, a new one gets its flag
	 * (a disabled one the next number of the disabled rule sequence) and is stored.
	 */
	public static Rule setRuleEnabledStatus(Rule rule, IxbElement engineElement) throws WTException {
		String enabled = engineElement == null ? null : engineElement.getAttribute("enabled");
		boolean enable = enabled == null || Boolean.valueOf(enabled).booleanValue();
		if (PersistenceHelper.isPersistent(rule)) {
			if (enabled != null && enable != rule.isEnabled()) {
				return enable ? RuleHelper.service.enableRule(rule) : RuleHelper.service.disableRule(rule);
			}
			return rule;
		}
		try {
			rule.setEnabledFlag(enable ? 0 : Long.parseLong(PersistenceHelper.manager.getNextSequence(DisabledRuleSeq.class)));
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
		return (Rule) PersistenceHelper.manager.store((wt.fc.Persistable) rule);
	}

	/**
	 * Turns a load file in CSV form into its NmLoader XML through the load map file.
	 */
	public static StringBuffer convertCsv2XML(StringBuffer csv) throws WTException {
		try {
			return new PrepMapFile().processCsvBuffer(csv);
		} catch (IOException e) {
			throw new WTException(e);
		}
	}
}
