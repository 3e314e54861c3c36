// Stand-in for the platform's descriptor of a datastore column of a class.
package wt.introspection;

import java.io.Serializable;

public class ColumnDescriptor implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String columnName;
	private final Class javaType;

	public ColumnDescriptor(String columnName, Class javaType) {
		this.columnName = columnName;
		this.javaType = javaType;
	}

	public String getColumnName() {
		return columnName;
	}

	public Class getJavaType() {
		return javaType;
	}
}
