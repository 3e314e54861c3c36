/*
 * Is the access interface for one element of an import/export XML document: its tag, parent, text
 * value, attributes and child elements, plus ways to add, remove and write them out. Most methods
 * take a key that names a child by tag; a "/" in the key walks down through nested children. Every
 * method may throw WTException.
 */
package wt.facade.ixb;

import java.io.File;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import wt.util.WTException;

/**
 * One element of an import/export XML document. A key names a child element by tag; a key with
 * "/" walks down through the first child of each tag. Value getters return null when the child is
 * missing.
 */
public interface IxbElement {

	String getTag() throws WTException;

	IxbElement getParent() throws WTException;

	String getValue() throws WTException;

	/**
	 * "a/b" reads the first "a" child, then that child's first "b" child; the result is null if
	 * either step finds nothing.
	 */
	String getValue(String key) throws WTException;

	Enumeration getValues(String key) throws WTException;

	/**
	 * These return wrapper types so that a missing child can be reported as null instead of as a
	 * number or false.
	 */
	Integer getIntValue(String key) throws WTException;

	Long getLongValue(String key) throws WTException;

	Double getDoubleValue(String key) throws WTException;

	Boolean getBooleanValue(String key) throws WTException;

	Iterator getKeys() throws WTException;

	IxbElement setValue(String key, String value) throws WTException;

	IxbElement addValue(String key, String value) throws WTException;

	IxbElement addValue(String key, int value) throws WTException;

	IxbElement addValue(String key, long value) throws WTException;

	IxbElement addValue(String key, boolean value) throws WTException;

	IxbElement addValue(String key, double value) throws WTException;

	IxbElement addCDataSectionValue(String key, String value) throws WTException;

	String getAttribute(String name) throws WTException;

	void addAttribute(String name, String value) throws WTException;

	Enumeration getAttributes() throws WTException;

	Hashtable getAttributeValuePairs() throws WTException;

	IxbElement getElement(String key) throws WTException;

	Enumeration getElements() throws WTException;

	Enumeration getElements(String key) throws WTException;

	Enumeration getElementsAndComments() throws WTException;

	IxbElement addElement(String tag) throws WTException;

	void addElement(IxbElement element) throws WTException;

	void addForeignElementByCopy(IxbElement element) throws WTException;

	void addForeignElementByAdopt(IxbElement element) throws WTException;

	void addAdvancedDomAttributesOfForeignElement(IxbElement element) throws WTException;

	void addCommentByCopy(Object comment) throws WTException;

	void removeChildElement(IxbElement element) throws WTException;

	boolean isCDATASectionElement() throws WTException;

	boolean isCommentElement() throws WTException;

	boolean isTextElement() throws WTException;

	/**
	 * The encoding is given for each form of output: a returned string, a stream, or a file that
	 * is returned.
	 */
	String store(String encoding) throws WTException;

	void store(OutputStream out, String encoding) throws WTException;

	File store(File file, String encoding) throws WTException;
}
