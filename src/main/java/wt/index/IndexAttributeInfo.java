package wt.index;

/**
 * One attribute to index for an object: its name, the kind it came from (for example "flextype")
 * and its value.
 */
public class IndexAttributeInfo {
	private final String name;
	private final String type;
	private final Object value;
	private final boolean multiValued;

	public IndexAttributeInfo(String name, String type, Object value, boolean multiValued) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.multiValued = multiValued;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public boolean isMultiValued() {
		return multiValued;
	}
}
