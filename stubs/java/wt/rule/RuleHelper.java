// Stand-in for the platform's rule helper: rules are stored objects. An object's rule is the
// enabled instance-based rule for it, else the enabled type-based rule for its class, of the given
// type in the container. Enabling sets enabledFlag to 0, disabling to the next DisabledRuleSeq
// number.
package wt.rule;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContainerRef;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.rule.impl.DisabledRuleSeq;
import wt.util.WTException;

public class RuleHelper {
	public static final RuleService service = new RuleService() {
		@Override
		public Rule getRule(Persistable object, RuleType ruleType, WTContainerRef containerRef) throws WTException {
			QuerySpec qs = new QuerySpec(PersistentRule.class);
			qs.appendWhere(new SearchCondition(PersistentRule.class, "enabledFlag", SearchCondition.EQUAL, 0L),
					new int[] { 0 });
			qs.appendAnd();
			qs.appendWhere(new SearchCondition(PersistentRule.class, "ruleType", SearchCondition.EQUAL, (Object) ruleType),
					new int[] { 0 });
			QueryResult qr = PersistenceHelper.manager.find(qs);
			Rule typeRule = null;
			while (qr.hasMoreElements()) {
				PersistentRule rule = (PersistentRule) qr.nextElement();
				if (containerRef != null && !containerRef.equals(rule.getContainerReference())) {
					continue;
				}
				if (rule instanceof InstanceBasedRule) {
					ObjectReference ref = ((InstanceBasedRule) rule).getObjectReference();
					if (ref != null && object != null && PersistenceHelper.isEquivalent(ref.getObject(), object)) {
						return rule;
					}
				} else if (rule instanceof TypeBasedRule && typeRule == null && object != null
						&& object.getClass().getName().equals(((TypeBasedRule) rule).getObjType())) {
					typeRule = rule;
				}
			}
			return typeRule;
		}

		@Override
		public Rule enableRule(Rule rule) throws WTException {
			try {
				rule.setEnabledFlag(0);
			} catch (wt.util.WTPropertyVetoException e) {
				throw new WTException(e);
			}
			return (Rule) PersistenceHelper.manager.save(rule);
		}

		@Override
		public Rule disableRule(Rule rule) throws WTException {
			try {
				rule.setEnabledFlag(Long.parseLong(PersistenceHelper.manager.getNextSequence(DisabledRuleSeq.class)));
			} catch (wt.util.WTPropertyVetoException e) {
				throw new WTException(e);
			}
			return (Rule) PersistenceHelper.manager.save(rule);
		}
	};
}
