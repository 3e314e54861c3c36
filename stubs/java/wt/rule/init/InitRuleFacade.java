// Stand-in for the platform's initialization rule facade: the value a rule gives an attribute is the value of the rule's
// <AttrValue id="attribute" value="..."/> (constant values only; the rule engine's generators are not in the slice).
package wt.rule.init;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import wt.inf.container.WTContainerRef;
import wt.rule.PersistentRule;
import wt.rule.Rule;
import wt.util.WTException;

public class InitRuleFacade {
	public Object getValue(Rule rule, String attribute, Object object, WTContainerRef containerRef) throws WTException {
		String contents = ((PersistentRule) rule).getContents();
		if (contents == null) {
			return null;
		}
		try {
			NodeList values = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(contents))).getElementsByTagName("AttrValue");
			for (int i = 0; i < values.getLength(); i++) {
				Element value = (Element) values.item(i);
				if (attribute.equals(value.getAttribute("id")) && value.hasAttribute("value")) {
					return value.getAttribute("value");
				}
			}
			return null;
		} catch (Exception e) {
			throw new WTException(e);
		}
	}
}
