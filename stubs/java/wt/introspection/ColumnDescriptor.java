// Stand-in for the platform's descriptor of a datastore column of a class.
package wt.introspection;

import java.io.Serializable;

public class ColumnDescriptor implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final String columnName;
	private final Class javaType;

	public ColumnDescriptor(String columnName, Class javaType) {
		this(columnName, columnName, javaType);
	}

	public ColumnDescriptor(String name, String columnName, Class javaType) {
		this.name = name;
		this.columnName = columnName;
		this.javaType = javaType;
	}

	/** The attribute the column holds. */
	public String getName() {
		return name;
	}

	public String getColumnName() {
		return columnName;
	}

	public Class getJavaType() {
		return javaType;
	}
}
