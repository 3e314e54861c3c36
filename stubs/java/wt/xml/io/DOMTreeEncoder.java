// Stand-in for the platform's DOM tree encoder: the attributes an object writes become child
// elements (name, text value) of an element named after the object's class.
package wt.xml.io;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import wt.pds.PersistentStoreIfc;

/**
 * Appends to the document a root element named after the object's class; each setter adds an
 * "attribute" child holding the name and String.valueOf of the value (empty for null), so a
 * document takes one encoder.
 */
public class DOMTreeEncoder implements PersistentStoreIfc {
	private final Document document;
	private final Element root;

	public DOMTreeEncoder(Document document, Object obj) {
		this.document = document;
		this.root = document.createElement(obj.getClass().getName());
		document.appendChild(root);
	}

	public Element getTree() {
		return root;
	}

	private void put(String name, Object value) {
		Element e = document.createElement("attribute");
		e.setAttribute("name", name);
		if (value != null) {
			e.setTextContent(String.valueOf(value));
		}
		root.appendChild(e);
	}

	public void setString(String name, String value) { put(name, value); }
	public void setInt(String name, int value) { put(name, value); }
	public void setLong(String name, long value) { put(name, value); }
	public void setBoolean(String name, boolean value) { put(name, value); }
	public void setDouble(String name, double value) { put(name, value); }
	public void setFloat(String name, float value) { put(name, value); }
	public void setShort(String name, short value) { put(name, value); }
	public void setByte(String name, byte value) { put(name, value); }
	public void setTimestamp(String name, Timestamp value) { put(name, value); }
	public void setBigDecimal(String name, BigDecimal value) { put(name, value); }
	public void setIntObject(String name, Integer value) { put(name, value); }
	public void setLongObject(String name, Long value) { put(name, value); }
	public void setBooleanObject(String name, Boolean value) { put(name, value); }
	public void setDoubleObject(String name, Double value) { put(name, value); }
	public void writeObject(String name, Object value, Class<?> type, boolean nested) { put(name, value); }

	@Override
	public void setInlineObject(String name, String column, Object value) { put(name, value); }
}
