// Stand-in for the platform's substitute representation info of a representation rule: the
// substituting state's id, name and type.
package wt.epm.alternaterep;

public class EPMSubstituteRepInfo implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private int stateID;
	private String stateName;
	private int type;

	public int getStateID() {
		return stateID;
	}

	public void setStateID(int stateID) {
		this.stateID = stateID;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
