package wt.ixb.handlers.netmarkets;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.folder.CabinetBased;
import wt.folder.FolderHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.publicforapps.Importer;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.rule.TypeBasedRule;
import wt.rule.init.InitRuleFacade;
import wt.util.WTException;

/**
 * Makes objects through the type based (init) rules of the import's target container.
 */
public class CreateFromRuleIXHandler {

	/**
	 * A new object of the named rule's type, stored in the target container: name, number and
	 * description as given, where one is not given the rule's value; in the folder of that path when
	 * one is given.
	 */
	public static Persistable createObjectFromRule(String ruleName, String name, String number, String description, String folderPath,
			Importer importer) throws WTException {
		WTContainerRef containerRef = importer.getTargetContainerRef();
		QuerySpec qs = new QuerySpec(TypeBasedRule.class);
		qs.appendWhere(new SearchCondition(TypeBasedRule.class, "name", SearchCondition.EQUAL, ruleName), new int[] { 0 });
		TypeBasedRule rule = null;
		for (QueryResult qr = PersistenceHelper.manager.find(qs); rule == null && qr.hasMoreElements();) {
			TypeBasedRule candidate = (TypeBasedRule) qr.nextElement();
			if (containerRef == null || containerRef.equals(candidate.getContainerReference())) {
				rule = candidate;
			}
		}
		if (rule == null) {
			throw new WTException("No rule " + ruleName + " in " + (containerRef == null ? null : containerRef.getName()));
		}
		try {
			Class<?> type = Class.forName(wt.type.TypedUtility.getPersistedType(rule.getObjType()));
			Persistable object = (Persistable) type.getMethod("new" + type.getSimpleName()).invoke(null);
			InitRuleFacade facade = new InitRuleFacade();
			String[][] values = { { "Name", name }, { "Number", number }, { "Description", description } };
			for (String[] value : values) {
				Object v = value[1] != null ? value[1] : facade.getValue(rule, value[0].toLowerCase(), object, containerRef);
				type.getMethod("set" + value[0], String.class).invoke(object, v);
			}
			type.getMethod("setContainerReference", WTContainerRef.class).invoke(object, containerRef);
			if (folderPath != null) {
				FolderHelper.assignLocation((CabinetBased) object, FolderHelper.service.getFolder(folderPath, containerRef));
			}
			return PersistenceHelper.manager.store(object);
		} catch (ReflectiveOperationException e) {
			throw new WTException(e);
		}
	}
}
