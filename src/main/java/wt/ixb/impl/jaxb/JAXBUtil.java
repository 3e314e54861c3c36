package wt.ixb.impl.jaxb;

import java.lang.reflect.Method;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchema;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import wt.util.WTException;

/**
 * Reads the JAXB-bound objects of an exchange format: their element names, ids and properties.
 */
public class JAXBUtil {

	/**
	 * True when the format's JAXB package binds no root element of this name, so the document
	 * is one of the core documents and is stored as it is.
	 */
	public static boolean isWNCLinkCoreTag(String formatType, String tag) throws WTException {
		String contextPath = Multiformat.getJAXBPackageByType(formatType);
		if (contextPath == null || tag == null) {
			return true;
		}
		for (String pkg : contextPath.split(":")) {
			try {
				Class<?> factory = Class.forName(pkg + ".ObjectFactory");
				for (Method m : factory.getMethods()) {
					javax.xml.bind.annotation.XmlElementDecl d = m.getAnnotation(javax.xml.bind.annotation.XmlElementDecl.class);
					if (d != null && tag.equals(d.name())) {
						return false;
					}
				}
			} catch (ClassNotFoundException e) {
				throw new WTException(e);
			}
		}
		return true;
	}

	/** The element name of a bound object (a JAXBElement's name, its root element or its type name). */
	public static QName getXmlTagName(Object obj, boolean typeNameAllowed) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof JAXBElement) {
			return ((JAXBElement<?>) obj).getName();
		}
		XmlRootElement root = obj.getClass().getAnnotation(XmlRootElement.class);
		if (root != null) {
			return new QName(rootNamespace(obj.getClass(), root.namespace()), root.name());
		}
		XmlType type = obj.getClass().getAnnotation(XmlType.class);
		if (typeNameAllowed && type != null) {
			return new QName(type.namespace(), type.name());
		}
		return new QName(obj.getClass().getSimpleName());
	}

	/**
	 * The id of a bound object (its uid or id property), prefixed with the element name when one
	 * is given and asked for.
	 */
	public static String getId(String formatType, Object obj, String tag, boolean withTag) throws WTException {
		Object o = obj instanceof JAXBElement ? ((JAXBElement<?>) obj).getValue() : obj;
		Object id = null;
		try {
			id = getObjectValue(formatType, o, "getUid");
		} catch (NoSuchMethodException e) {
			try {
				id = getObjectValue(formatType, o, "getId");
			} catch (NoSuchMethodException e2) {
				id = null;
			} catch (Exception e2) {
				throw new WTException(e2);
			}
		} catch (Exception e) {
			throw new WTException(e);
		}
		String s = id == null ? String.valueOf(System.identityHashCode(o)) : id.toString();
		return withTag && tag != null && tag.length() > 0 ? tag + ":" + s : s;
	}

	/** The namespace of a root element, taking the package's schema namespace when left at its default. */
	private static String rootNamespace(Class<?> c, String ns) {
		if (!"##default".equals(ns)) {
			return ns;
		}
		Package p = c.getPackage();
		XmlSchema schema = p == null ? null : p.getAnnotation(XmlSchema.class);
		return schema == null ? "" : schema.namespace();
	}

	/** Calls the named no-argument accessor on the bound object. */
	public static Object getObjectValue(String formatType, Object obj, String methodName) throws Exception {
		Object o = obj instanceof JAXBElement ? ((JAXBElement<?>) obj).getValue() : obj;
		Method m = o.getClass().getMethod(methodName);
		return m.invoke(o);
	}
}
