// Stand-in for the platform's result rule of an alternate representation: the action applied to a
// component, its attributes, who set it, its substitute, its parent rule and the rule it may refer to.
package wt.epm.alternaterep;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.util.WTException;

public class EPMResultRule extends WTObject {
	private static final long serialVersionUID = 1L;

	private EPMRuleActionType actionType;
	private EPMRepRuleType representationType;
	private Integer componentID;
	private String uniqueNDID;
	private int attrs;
	private boolean defined;
	private int setBy;
	private Integer substituteCompID;
	private EPMSubstituteRepInfo substituteRepInfo;
	private String identifierSpaceName;
	private String substituteNDId;
	private String substituteSpaceName;
	private ObjectReference representationReference;
	private ObjectReference parentReference;
	private ObjectReference referencedRuleReference;

	public static EPMResultRule newEPMResultRule(EPMRuleActionType actionType, EPMRepRuleType representationType, Integer componentID,
			String uniqueNDID) {
		EPMResultRule rule = new EPMResultRule();
		rule.actionType = actionType;
		rule.representationType = representationType;
		rule.componentID = componentID;
		rule.uniqueNDID = uniqueNDID;
		return rule;
	}

	public EPMRuleActionType getActionType() {
		return actionType;
	}

	public EPMRepRuleType getRepresentationType() {
		return representationType;
	}

	public Integer getComponentID() {
		return componentID;
	}

	public String getUniqueNDID() {
		return uniqueNDID;
	}

	public int getAttrs() {
		return attrs;
	}

	public void setAttrs(int attrs) {
		this.attrs = attrs;
	}

	public boolean isDefined() {
		return defined;
	}

	public void setDefined(boolean defined) {
		this.defined = defined;
	}

	public int getSetBy() {
		return setBy;
	}

	public void setSetBy(int setBy) {
		this.setBy = setBy;
	}

	public Integer getSubstituteCompID() {
		return substituteCompID;
	}

	public void setSubstituteCompID(Integer substituteCompID) {
		this.substituteCompID = substituteCompID;
	}

	public EPMSubstituteRepInfo getSubstituteRepInfo() {
		return substituteRepInfo;
	}

	public void setSubstituteRepInfo(EPMSubstituteRepInfo substituteRepInfo) {
		this.substituteRepInfo = substituteRepInfo;
	}

	public String getIdentifierSpaceName() {
		return identifierSpaceName;
	}

	public void setIdentifierSpaceName(String identifierSpaceName) {
		this.identifierSpaceName = identifierSpaceName;
	}

	public String getSubstituteNDId() {
		return substituteNDId;
	}

	public void setSubstituteNDId(String substituteNDId) {
		this.substituteNDId = substituteNDId;
	}

	public String getSubstituteSpaceName() {
		return substituteSpaceName;
	}

	public void setSubstituteSpaceName(String substituteSpaceName) {
		this.substituteSpaceName = substituteSpaceName;
	}

	public ObjectReference getRepresentationReference() {
		return representationReference;
	}

	public void setRepresentation(AlternateRepresentation representation) throws WTException {
		representationReference = representation == null ? null : ObjectReference.newObjectReference(representation);
	}

	public ObjectReference getParentReference() {
		return parentReference;
	}

	public void setParent(EPMResultRule parent) throws WTException {
		parentReference = parent == null ? null : ObjectReference.newObjectReference(parent);
	}

	public ObjectReference getReferencedRuleReference() {
		return referencedRuleReference;
	}

	public void setReferencedRule(EPMResultRule rule) throws WTException {
		referencedRuleReference = rule == null ? null : ObjectReference.newObjectReference(rule);
	}
}
