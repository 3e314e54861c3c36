// Stand-in for the platform's loggable value mapping: a source value the import replaced by a mapped one.
package wt.ixb.logging;

public class LoggableMapping {
	private String mappingType;
	private String sourceValue;
	private String mappedValue;

	public void setMappingType(String mappingType) {
		this.mappingType = mappingType;
	}

	public void setSourceValue(String sourceValue) {
		this.sourceValue = sourceValue;
	}

	public void setMappedValue(String mappedValue) {
		this.mappedValue = mappedValue;
	}

	@Override
	public String toString() {
		return "Mapping[" + mappingType + ": " + sourceValue + " -> " + mappedValue + "]";
	}
}
