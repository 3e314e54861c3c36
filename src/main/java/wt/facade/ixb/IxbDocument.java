package wt.facade.ixb;

import org.w3c.dom.Document;

import wt.util.WTException;

/**
 * An import/export XML document; as an element it stands for its root element.
 */
public interface IxbDocument extends IxbElement {

	Document getDom() throws WTException;

	IxbElement getRootElement() throws WTException;

	IxbElement createRootElement(String tag) throws WTException;

	void addRootElement(IxbElement element) throws WTException;

	IxbElement createElement(String tag) throws WTException;

	IxbElement createElement(String tag, String value) throws WTException;

	IxbElement createCDataSectionElement(String tag, String value) throws WTException;
}
