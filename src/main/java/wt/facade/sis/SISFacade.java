package wt.facade.sis;

import java.io.IOException;

import org.apache.log4j.Logger;

import wt.fc.Persistable;
import wt.log4j.LogR;
import wt.part.WTPart;
import wt.util.InstalledProperties;
import wt.util.WTProperties;

/**
 * Reaches the optional SIS and part list helpers only through reflection. This class therefore
 * loads without them and answers false when they are absent.
 */
public class SISFacade {
	/**
	 * <code>logger</code> - The Logger object
	 */
	private static Logger logger = LogR.getLogger(SISFacade.class.getName());

	/**
	 * <code>SIS_TYPE_NAME_HELPER_CLASS<code>  -  Fully qualified class name of SIS TypeName Helper class
	 */
	private static final String SIS_TYPE_NAME_HELPER_CLASS = "com.ptc.arbortext.windchill.siscore.typename.SisTypeNameHelper";

	/**
	 * <code>SIS_PARTLIST_TYPE_HELPER_CLASS<code> - Fully qualified class name
	 *        of SIS PartList Helper class
	 */
	private static final String SIS_PARTLIST_TYPE_HELPER_CLASS = "com.ptc.arbortext.windchill.partlist.PartListTypeHelper";

	/**
	 * <code>sisTypeNameHelper<code> - SIS TypeName helper class 
	 */
	private static Class<?> sisTypeNameHelper;

	/**
	 * <code>sisTypeNameHelperAvailable</code> -  boolean stating whether SIS TypeName Helper is available
	 */
	private static boolean sisTypeNameHelperAvailable;

	/**
	 * <code>partListTypeHelper</code>-  PartList Type helper class 
	 */
	private static Class<?> partListTypeHelper;

	/**
	 * <code>partListTypeHelperAvailable</code> - boolean stating whether SIS
	 *        PartList Helper is available
	 */
	private static boolean partListTypeHelperAvailable;
	
	/**
	 * <code>enableProductHierarchyPublishing<code>  -  Boolean stating Product hierarchy Publishing is enabled
	 */
	private static boolean enableProductHierarchyPublishing;

	/**
	 * <code>SIS_INSTALLED<code>  -  Boolean value stating SIS is installed
	 */
	private static final boolean SIS_INSTALLED = InstalledProperties.isInstalled("Windchill.SIS");

	static {
		// If local properties cannot be read, the flag keeps its default of false.
		try {
			enableProductHierarchyPublishing = WTProperties.getLocalProperties().getProperty(
					"com.ptc.arbortext.windchill.publisher.EnableProductHierarchyPublishing", false);
		} catch (IOException ex) {
		}

		try {
			// Only a missing class marks the helper unavailable. The lookup happens once, at class
			// load.
			sisTypeNameHelper = Class.forName(SIS_TYPE_NAME_HELPER_CLASS);
			sisTypeNameHelperAvailable = true;
		} catch (ClassNotFoundException ex) {
			sisTypeNameHelperAvailable = false;
		}

		try {
			partListTypeHelper = Class.forName(SIS_PARTLIST_TYPE_HELPER_CLASS);
			partListTypeHelperAvailable = true;
		} catch (ClassNotFoundException ex) {
			partListTypeHelperAvailable = false;
		}
	}

	/**
	 * Method isSIMInstalled
	 * 
	 * @return boolean
	 */
	public static boolean isSIMInstalled() {
		// Fixed when the class loads.
		return SIS_INSTALLED;
	}

	/**
	 * Method isEnableProductHierarchyPublishing
	 * 
	 * @return boolean
	 */
	public static boolean isEnableProductHierarchyPublishing() {
		return enableProductHierarchyPublishing;
	}

	/**
	 * Method isProductFamilyNode
	 * 
	 * @param persistable
	 *            Persistable - object to test if it is a product family node or
	 *            not
	 * @return Boolean
	 */
	public static Boolean isProductFamilyNode(Persistable persistable) {
		// False without any reflection when SIS is not installed or its helper class is absent.
		if (!testSIMAvailablity()) {
			return false;
		}
		return isSISTypeObject(persistable, "IsProductFamilyNode", Persistable.class);
	}

	/**
	 * Method isSISPubStructDivNode
	 * 
	 * @param persistable
	 *            Persistable - object to test if it is a product publish
	 *            structure node or not
	 * @return Boolean
	 */
	public static Boolean isSISPubStructDivNode(Persistable persistable) {
		if (!testSIMAvailablity()) {
			return false;
		}
		// Only WTPart reaches the helper. The method is looked up with WTPart as its parameter
		// type, so the helper must declare that exact signature.
		if(persistable != null && (persistable instanceof WTPart)) 
			return isSISTypeObject(persistable, "IsSISPubStructDivNode", WTPart.class);		
		else
		 return false;
	}

	/**
	 * Method isSISAspsRootNode
	 * 
	 * @param persistable
	 *            Persistable - object to test if it is an ASPS root node or not
	 * @return Boolean
	 */
	public static Boolean isSISAspsRootNode(Persistable persistable) {
		if (!testSIMAvailablity()) {
			return false;
		}
		if(persistable != null && (persistable instanceof WTPart)) 
			return isSISTypeObject(persistable, "IsSISAspsRootNode", WTPart.class);		
		else
		 return false;
	}

	public static Boolean isProductHierarchyNode(Persistable persistable) {
		if (!testSIMAvailablity()) {
			return false;
		}
		return isSISTypeObject(persistable, "IsProductHierarchyNode", Persistable.class);
	}

	/**
	 * Covers only the type name helper. The part list helper is checked separately in
	 * invokeBooleanMethod.
	 */
	private static boolean testSIMAvailablity() {
		if (isSIMInstalled() && sisTypeNameHelperAvailable) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Calls a public static helper method named methodName that takes persistableClass. The method
	 * is looked up on every call. Any failure, including a null result failing to unbox, is logged
	 * and becomes false rather than an exception.
	 */
	private static Boolean isSISTypeObject(Persistable persistable, String methodName, 
	                                       Class persistableClass)
	{
		try {
			if (persistable == null) {
				return false;
			}
			return (((Boolean) sisTypeNameHelper.getMethod(methodName, persistableClass)
					.invoke(null, persistable)).booleanValue());
		} catch (IllegalArgumentException ia) {
			// invoke throws this when the argument does not fit the declared parameter type.
			logger.error("Illegal argument passed to method");
			return false;
		} catch (Exception ex) {
			logger.error(new StringBuilder()
					.append("Error in reflection. Ensure that com.ptc.arbortext.windchill.siscore.typename.SisTypeNameHelper")
					.append(".").append(methodName).append("(Persistable) is a valid method.").toString(), ex);
			return false;
		}
	}

	/**
	 * Method isPartListNode
	 * 
	 * @param persistable
	 *            Persistable - Check to see if it is a partlist or not
	 * @return Boolean
	 */
	public static Boolean isPartListNode(Persistable persistable) {
		// The name must match a static method on the part list helper that takes a Persistable and
		// returns a Boolean.
		return invokeBooleanMethod(persistable, "isPartList");
	}

	/**
	 * Method isGeneratedPartsList
	 * 
	 * @param persistable
	 *            Persistable - Check to see if it is a generated partslist
	 * @return Boolean
	 */
	public static Boolean isGeneratedPartsList(Persistable persistable) {
		return invokeBooleanMethod(persistable, "isGeneratedPartList");
	}

	/**
	 * Public entry point. It requires the SIS install flag and the part list helper, and it
	 * returns false for null input and on any reflection failure.
	 */
	public static Boolean invokeBooleanMethod(Persistable persistable, String methodName) {
		if (isSIMInstalled() && partListTypeHelperAvailable) {
			if (persistable == null) {
				return false;
			}
			try {
				return (((Boolean) partListTypeHelper.getMethod(methodName, new Class[] { Persistable.class })
						.invoke(null, new Object[] { persistable })).booleanValue());
			} catch (IllegalArgumentException ia) {
				logger.error("Method argument not a PartList");
				return false;
			} catch (Exception ex) {
				logger.error(
						new StringBuilder()
								.append("Error in reflection. Ensure that com.ptc.arbortext.windchill.partlist.PartListTypeHelper")
								.append(".").append(methodName).append("(Persistable) is a valid method.").toString(),
						ex);
				return false;
			}
		} else {
			return false;
		}
	}
}
