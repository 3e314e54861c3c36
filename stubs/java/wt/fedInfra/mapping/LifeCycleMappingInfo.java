// Stand-in for the platform's lifecycle mapping value: type, lifecycle template and state in one string.
package wt.fedInfra.mapping;

public class LifeCycleMappingInfo {

	private final String typeName;
	private final String lifeCycleName;
	private final String state;

	public LifeCycleMappingInfo(String typeName, String lifeCycleName, String state) {
		this.typeName = typeName;
		this.lifeCycleName = lifeCycleName;
		this.state = state;
	}

	public String toString() {
		return typeName + "|" + lifeCycleName + "|" + state;
	}
}
