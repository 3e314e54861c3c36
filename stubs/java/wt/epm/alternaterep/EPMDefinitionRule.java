// Stand-in for the platform's definition rule of an alternate representation: what action applies
// at which scope and level, the statement, the substitute, and the rule it may refer to.
package wt.epm.alternaterep;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.util.WTException;

public class EPMDefinitionRule extends WTObject {
	private static final long serialVersionUID = 1L;

	private EPMRuleActionType actionType;
	private EPMRepRuleType representationType;
	private String[] scope;
	private int level;
	private String statement;
	private int order;
	private EPMDefinitionRuleType ruleType;
	private String substituteNdID;
	private EPMSubstituteRepInfo substituteRepInfo;
	private ObjectReference representationReference;
	private ObjectReference referencedRuleReference;

	public static EPMDefinitionRule newEPMDefinitionRule(EPMRuleActionType actionType, EPMRepRuleType representationType, String[] scope,
			int level, String statement, int order, EPMDefinitionRuleType ruleType) {
		EPMDefinitionRule rule = new EPMDefinitionRule();
		rule.actionType = actionType;
		rule.representationType = representationType;
		rule.scope = scope;
		rule.level = level;
		rule.statement = statement;
		rule.order = order;
		rule.ruleType = ruleType;
		return rule;
	}

	public EPMRuleActionType getActionType() {
		return actionType;
	}

	public EPMRepRuleType getRepresentationType() {
		return representationType;
	}

	public String[] getScope() {
		return scope;
	}

	public int getLevel() {
		return level;
	}

	public String getStatement() {
		return statement;
	}

	public int getOrder() {
		return order;
	}

	public EPMDefinitionRuleType getRuleType() {
		return ruleType;
	}

	public String getSubstituteNdID() {
		return substituteNdID;
	}

	public void setSubstituteNdID(String substituteNdID) {
		this.substituteNdID = substituteNdID;
	}

	public EPMSubstituteRepInfo getSubstituteRepInfo() {
		return substituteRepInfo;
	}

	public void setSubstituteRepInfo(EPMSubstituteRepInfo substituteRepInfo) {
		this.substituteRepInfo = substituteRepInfo;
	}

	public ObjectReference getRepresentationReference() {
		return representationReference;
	}

	public void setRepresentation(AlternateRepresentation representation) throws WTException {
		representationReference = representation == null ? null : ObjectReference.newObjectReference(representation);
	}

	public ObjectReference getReferencedRuleReference() {
		return referencedRuleReference;
	}

	public void setReferencedRule(EPMDefinitionRule rule) throws WTException {
		referencedRuleReference = rule == null ? null : ObjectReference.newObjectReference(rule);
	}
}
