// Stand-in for the platform's rendering of JMX values as text.
package wt.jmx.core;

import java.lang.reflect.Array;

import javax.management.openmbean.CompositeData;

public class AttributeListWrapper {
	public static String defaultRenderObjectAsString(Object value, boolean multiLine) {
		StringBuilder sb = new StringBuilder();
		render(sb, value, multiLine, "");
		return sb.toString();
	}

	private static void render(StringBuilder sb, Object value, boolean multiLine, String indent) {
		String nl = multiLine ? System.lineSeparator() + indent : " ";
		if (value == null) {
			sb.append("null");
		} else if (value.getClass().isArray()) {
			int n = Array.getLength(value);
			sb.append('[');
			for (int i = 0; i < n; i++) {
				sb.append(i > 0 ? "," : "").append(nl).append(multiLine ? "  " : "");
				render(sb, Array.get(value, i), multiLine, indent + "  ");
			}
			sb.append(nl).append(']');
		} else if (value instanceof CompositeData) {
			CompositeData cd = (CompositeData) value;
			sb.append('{');
			boolean first = true;
			for (String key : cd.getCompositeType().keySet()) {
				sb.append(first ? "" : ",").append(nl).append(multiLine ? "  " : "").append(key).append('=');
				render(sb, cd.get(key), multiLine, indent + "  ");
				first = false;
			}
			sb.append(nl).append('}');
		} else {
			sb.append(value);
		}
	}
}
