package wt.ixb.publicforapps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.util.WTException;

/**
 * The attribute values that the exported objects share, per attribute handler: each handler's
 * distinct values, written as the common attributes document (an AttributeInfo element per
 * handler, named by its Handler attribute, with an Attributes element per value).
 */
public class CommonAttributeCollector {

	/** handler -> values added for the object being exported, not yet merged */
	private final Map<String, List<IxbElement>> pending = new LinkedHashMap<String, List<IxbElement>>();

	/** handler -> distinct values (by their XML form) */
	private final Map<String, Map<String, IxbElement>> collected = new LinkedHashMap<String, Map<String, IxbElement>>();

	public synchronized void addAttribute(String handler, IxbElement attributeElement) {
		List<IxbElement> l = pending.get(handler);
		if (l == null) {
			l = new ArrayList<IxbElement>();
			pending.put(handler, l);
		}
		l.add(attributeElement);
	}

	/** An element of its own (not in any exported document) holding the value. */
	public IxbElement createStandaloneIxbElement(String tag, String value) throws WTException {
		IxbDocument doc = IxbHelper.newIxbDocument();
		IxbElement root = doc.createRootElement(tag);
		root.addValue(tag, value);
		return root.getElement(tag);
	}

	/** Adds the values of the object just exported to the distinct values of their handlers. */
	public synchronized void MergeAttributes() throws WTException {
		for (Map.Entry<String, List<IxbElement>> e : pending.entrySet()) {
			Map<String, IxbElement> values = collected.get(e.getKey());
			if (values == null) {
				values = new LinkedHashMap<String, IxbElement>();
				collected.put(e.getKey(), values);
			}
			for (IxbElement el : e.getValue()) {
				String key = el.getTag() + "=" + el.store((String) null);
				if (!values.containsKey(key)) {
					values.put(key, el);
				}
			}
		}
		pending.clear();
	}

	/** The common attributes document, or null when no value was collected. */
	public synchronized IxbDocument getCommonAttributeDoc() throws WTException {
		MergeAttributes();
		if (collected.isEmpty()) {
			return null;
		}
		IxbDocument doc = IxbHelper.newIxbDocument();
		IxbElement root = doc.createRootElement("CommonAttributes");
		for (Map.Entry<String, Map<String, IxbElement>> e : collected.entrySet()) {
			IxbElement info = root.addElement("AttributeInfo");
			info.addAttribute("Handler", e.getKey());
			for (IxbElement el : e.getValue().values()) {
				IxbElement attrs = info.addElement("Attributes");
				attrs.addForeignElementByCopy(el);
			}
		}
		return doc;
	}
}
