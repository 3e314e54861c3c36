package wt.ixb.handlers.forattributes;

import com.ptc.core.lwc.common.view.TypeDefinitionReadView;
import com.ptc.core.lwc.server.TypeDefinitionServiceHelper;
import com.ptc.core.meta.type.mgmt.server.impl.TypeDomainHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforhandlers.LogHelper;
import wt.log4j.LogR;
import wt.util.ClassCache;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Enum singleton. The constructor runs once, on first access, and a WTException there becomes an
 * ExceptionInInitializerError, which leaves the type unusable for the rest of the JVM.
 */
public enum TransposableTypeHelper {
	INSTANCE;

	private final Logger logger = LogR.getLogger(TransposableTypeHelper.class.getName());

	private final String configFileName = "transposableTypes.properties";

	private final String configFilePath;

	/**
	 * Represents the sub hierarchy separator in the variation defined in the configuration
	 * file.
	 */
	private final String hierarchySeparator = "|";

	/**
	 * Appended to the site domain to construct the soft type name of a transposable type
	 * name.
	 */
	private final String period = ".";

	/**
	 * External form root node identifier for soft types.
	 */
	private final String typeProtocolPrefix = "WCTYPE|";

	/**
	 * Site domain of this instance.
	 */
	private final String siteDomain;

	/**
	 * Map of soft type name <-> transposed type external form.
	 */
	private Map<String, String> transposedTypes = new HashMap<String, String>();

	/**
	 * Constructor that reads in the transposable types from the configuration file on
	 * startup.
	 */
	TransposableTypeHelper() {
		// The path is built before the site domain is read, so it does not depend on the domain
		// lookup succeeding. Example: codebase /cb gives
		// /cb/wt/ixb/handlers/forattributes/transposableTypes.properties.
		configFilePath = constructFilePath(configFileName);
		try {
			siteDomain = TypeDomainHelper.getExchangeDomain();
			resetForPath(configFilePath);
		} catch (WTException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Constructs the absolute file path from this module when given a file name.
	 * 
	 * @param fileName
	 * @return
	 */
	String constructFilePath(final String fileName) {
		final String packagePath = TransposableTypeHelper.class.getPackage().getName().replace(".", File.separator);
		final String filePath = getWtCodebasePath() + File.separator + packagePath + File.separator + fileName;
		if (logger.isDebugEnabled())
			logger.debug("absolute path: " + filePath);
		return filePath;
	}

	private String getWtCodebasePath() {
		// A missing property or an IOException leaves this empty, so the built path starts with
		// the separator, e.g. /wt/ixb/handlers/forattributes/transposableTypes.properties on Unix.
		String codebasePath = "";
		try {
			codebasePath = WTProperties.getServerProperties()
					.getProperty("wt.codebase.location", codebasePath);
		} catch (IOException e) {
			// ignore - fall back to an empty codebase path
			logger.debug(e, e);
		}
		
		return codebasePath;
	}

	/**
	 * Reloads the transposable types from the given properties file.
	 * 
	 * @param path
	 *            of the transposable types properties file to read from
	 * @throws WTException
	 */
	void resetForPath(String path) throws WTException {
		// clear before reloading
		transposedTypes.clear();
		// The map is already cleared, so an unreadable file leaves no transposable types. Entries
		// whose hierarchy fails validation are dropped and only logged.
		final Properties properties = loadProperties(path);
		for (String softType : properties.stringPropertyNames()) {
			final String transposedExternalForm = getTransposedExternalForm(
					softType, properties.getProperty(softType));
			if (transposedExternalForm != null)
				transposedTypes.put(softType, transposedExternalForm);
		}
	}

	/**
	 * The transposable hierarchy of a soft type is verified and transposed to an external
	 * form using a sub hierarchy of permanent types installed in the Windchill based API
	 * instance.
	 * 
	 * @param softTypeName
	 *            the type name that will be used as the leaf node of the transposable
	 *            type hierarchy
	 * @param transposableHierarchy
	 *            the type sub hierarchy to use to transpose the external form defined as
	 *            variable length sequence of permanent type names separated by the sub
	 *            hierarchy separator
	 *            <p>
	 *            e.g. AttributeContainer|WTObject|WTDocument
	 * @return null if any part of the type hierarchy could not be validated
	 * @throws WTException
	 */
	private String getTransposedExternalForm(final String softTypeName,
			final String transposableHierarchy) throws WTException {
		// root element node of external form
		String externalForm = typeProtocolPrefix;

		// hierarchy is expected to be defined without the prefix
		final String[] softTypeNodes = transposableHierarchy.split(Pattern
				.quote(hierarchySeparator));

		// Tracks the last validated node. The first node must have no parent, and each later node
		// must be a direct child of the one before.
		TypeDefinitionReadView previousNode = null;
		// assemble external form and check hierarchy
		for (String node : softTypeNodes) {
			// handle both user specified fully qualified declaration, or the
			// default
			// domain
			String fullyQualifiedTypeName;
			// A name with a period is taken as fully qualified. Otherwise the site domain is
			// prefixed, e.g. WTDocument becomes siteDomain + ".WTDocument".
			if (node.contains(period))
				fullyQualifiedTypeName = node;
			else
				fullyQualifiedTypeName = siteDomain + period + node;

			final TypeDefinitionReadView typeDefView = TypeDefinitionServiceHelper.service
					.getTypeDefView(fullyQualifiedTypeName);
			if (typeDefView == null) {
				externalForm = null;
				logger.warn("transposable type node not found: "
						+ fullyQualifiedTypeName);
				break;
			} else {
				if (previousNode == null) {
					// first hierarchy node in the type definition view service
					final TypeDefinitionReadView parentNode = TypeDefinitionServiceHelper.service
							.getParentTypeDefView(typeDefView);
					if (parentNode != null) {
						externalForm = null;
						logger.warn("incorrect parent (not null) for transposable type node: "
								+ fullyQualifiedTypeName);
						break;
					} else {
						if (logger.isDebugEnabled())
							logger.debug("root type of hierarchy: "
									+ typeDefView.getName());
					}
				} else {
					// verify node below expected parent
					// verify by OID - not essential to verify by name as well
					if (!typeDefView.getParentId().equals(
							previousNode.getOid())) {
						externalForm = null;
						logger.warn("incorrect parent for transposable type node: "
								+ fullyQualifiedTypeName
								+ ". expected parent: "
								+ previousNode.getName()
								+ ", actual parent: "
								+ TypeDefinitionServiceHelper.service
										.getParentTypeDefView(typeDefView)
										.getName());
						break;
					}
				}
				// Uses the name from the type view, not the configured text. Example:
				// AttributeContainer|WTObject|WTDocument builds WCTYPE|<root>|<child>|<leaf>| and
				// the soft type name is appended below.
				externalForm += typeDefView.getName() + hierarchySeparator;
			}

			previousNode = typeDefView;
		}

		// The soft type is always looked up under the site domain and must be a direct child of
		// the last hierarchy node. Otherwise the whole entry is null.
		if (externalForm != null) {
			final String softTypeFullyQualifiedName = siteDomain + period
					+ softTypeName;
			final TypeDefinitionReadView softTypeDefView = TypeDefinitionServiceHelper.service
					.getTypeDefView(softTypeFullyQualifiedName);
			// soft type <-> leaf node verification assuming previous sequence
			// looked
			// valid
			if (softTypeDefView == null
					|| !previousNode.getOid().equals(
							softTypeDefView.getParentId()))
				externalForm = null;
			else
				externalForm += softTypeDefView.getName();
		}

		if (logger.isDebugEnabled())
			logger.debug("'" + softTypeName + "' transposed external form: "
					+ externalForm);
		return externalForm;
	}

	/**
	 * Loads the transposable types properties file if possible; continues on otherwise with
	 * a warning.
	 * 
	 * @param path
	 * @return
	 */
	private Properties loadProperties(final String path) {
		final Properties properties = new Properties();
		try {
			if (logger.isDebugEnabled())
				logger.debug("loading transposable types properties...: " + path);
			if (path != null && !path.isEmpty())
				try (FileInputStream in = new FileInputStream(path)) {
					properties.load(in);
				}
			if (logger.isDebugEnabled())
				logger.debug("transposable type properties: " + properties);
		} catch (IOException e) {
			logger.warn("unable to load transposable types properties file: "
					+ path, e);
		}
		return properties;
	}

	/**
	 * Lookup is by the text after the last period, so properties keys are bare names. Names from
	 * different domains with the same suffix share one entry.
	 */
	public String getTransposedTypeExternalForm(final String typeName) {
		String result;
		if (typeName == null)
			result = null;
		else {
			final String typeNameSuffix = getTypeNameSuffix(typeName);
			result = transposedTypes.get(typeNameSuffix);
		}
		return result;
	}

	/**
	 * @param typeName
	 *            the registered type name whose suffix will serve as the transposed type
	 *            property key and be checked against the transposable types
	 * @return the given type name or its suffix if the given type name contains some
	 *         domain portion
	 */
	private String getTypeNameSuffix(final String typeName) {
		final String result;
		// Example: "org.site.MyDoc" gives "MyDoc", and "MyDoc" is returned unchanged.
		if (typeName.contains(period))
			result = typeName.substring(typeName.lastIndexOf(period) + 1); // Don't include period
		else
			result = typeName;
		return result;
	}

	public boolean isTransposableApplicationContext(
			IXApplicationContext iApplicationContext) {
		// Only package imports are transposed; every other context keeps its external type id.
		return IXApplicationContext.PACKAGE.equals(iApplicationContext);
	}

	/**
	 * Transposes the externalTypeId for package exports based on transposable types
	 * configuration if it does not already exist. If transposition fails, attempts the
	 * next available auto adjustment of the external external type id value using
	 * {@link #adjustExternalTypeId(String, String)}. No adjustment is done for other
	 * export container contexts.
	 * 
	 * @param importer
	 * @param typelEl
	 * @return
	 * @throws WTException
	 */
	public String getExternalTypeId(final Importer importer,
			final IxbElement typelEl) throws WTException {
		String result;//formatted
		String externalId = typelEl.getValue("externalTypeId");//raw value
		// Transposition applies only to a non-empty id whose type is not already on this server,
		// in package context. The existence check can log user errors of its own.
		if (externalId != null && !externalId.isEmpty()
				&& !TransposableTypeHelper.INSTANCE.isTypeExisting(externalId)
				&& TransposableTypeHelper.INSTANCE
						.isTransposableApplicationContext(importer
								.getContextData().getIXApplicationContext())) {
			// Takes the text after the last "|", which may still carry a domain.
			// getTransposedTypeExternalForm strips it before the map lookup.
			final String softTypeName = externalId.substring(externalId
					.lastIndexOf("|") + 1);
			final String transposedTypeExtForm = TransposableTypeHelper.INSTANCE
					.getTransposedTypeExternalForm(softTypeName);
			if (transposedTypeExtForm != null)
				result = transposedTypeExtForm;
			else
				result = adjustExternalTypeId(externalId, siteDomain);
		}
		else
			//no modification, no change from what was read in
			result = externalId;

		return result;
	}

	public boolean canAdjustExternalTypeId(String externalTypeId) throws WTException{
		boolean result;
		if (externalTypeId == null)
			result = false;
		else {
			String typeHierarchy = getTypeHierarchy(externalTypeId);
			String tmpTypeName = getTypeName(typeHierarchy);
			String tmpDomain = getContainerDomain(tmpTypeName);
			
			// False only when the type's domain equals both the current and the site domain. A
			// name without a domain counts as the site domain.
			result = !tmpDomain.equals(ExpImpForTypeDefinitionAttr.getCurrentDomain())
					||
					!tmpDomain.equals(siteDomain);
		}
		return result;
	}
	
	/**
	 * Adjust the externalTypeId for a Class(interface, type) when importing
	 * Strategy: 1. try import to current domain; 2. try import to site domain;
	 * 3. if fail, do not change external type id.
	 * 
	 * @param externalTypeId
	 * @return
	 * @throws WTException
	 * @see com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType
	 * @see #siteDomain
	 */
	public String getAdjustedExternalTypeId(String externalTypeId)
			throws WTException {
		String result;
		// 1. try import into the current domain
		String currentDomain = ExpImpForTypeDefinitionAttr
				.getCurrentDomain();
		if (logger.isDebugEnabled())
			logger.debug("trying adjustExternalTypeId with current domain: "
					+ currentDomain);
		String adjustedExternalTypeId = adjustExternalTypeId(
				externalTypeId, currentDomain);
		// The current domain is tried before the site domain. If neither yields an existing type,
		// the input is returned unchanged.
		if (isTypeExisting(adjustedExternalTypeId))
			// it exists, no need to adjust the class name
			result = adjustedExternalTypeId;
		else {
			// 2. try import into the site domain
			if (logger.isDebugEnabled())
				logger.debug("trying adjustExternalTypeId with site domain: "
						+ siteDomain);
			adjustedExternalTypeId = adjustExternalTypeId(externalTypeId,
					siteDomain);
			if (isTypeExisting(adjustedExternalTypeId))
				// it exists, no need to adjust class name
				result = adjustedExternalTypeId;
			else {
				// 3. failed
				if (logger.isDebugEnabled())
					logger.debug("no existing type found after adjusting external type id, returning orignal externalTypeId: "
							+ externalTypeId);
				result = externalTypeId;
			}
		}
		return result;
	}
	
	/**
	 * Checks whether the type referred by the external type id exists on this
	 * server. Reports a user error if the root class is unknown or if the found
	 * type has a different type identifier.
	 * 
	 * @param externalTypeId
	 * @return
	 * @throws WTException
	 * @see com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType
	 */
	boolean isTypeExisting(String externalTypeId) throws WTException {
		// Returns false only when the leaf type is missing. An unknown root or an identifier
		// mismatch is reported through LogHelper.userError, and the method then returns true.
		String typeHierarchy = getTypeHierarchy(externalTypeId);

		// Now check whether root class is ok
		String rootTypeName = getRootTypeName(typeHierarchy);
		TypeDefinitionReadView TypeDefView = TypeDefinitionServiceHelper.service
				.getTypeDefView(rootTypeName);
		if (TypeDefView == null)
			LogHelper.userError("invalid_type_class", new Object[] {
					rootTypeName, externalTypeId });

		// Now check the type externalTypeId specified
		String typeName = getTypeName(typeHierarchy);
		TypeDefinitionReadView typeDefView = TypeDefinitionServiceHelper.service
				.getTypeDefView(typeName);

		if (typeDefView == null)
			return false;
		else {
			if (!typeDefView.getTypeIdentifier().toString().equals(externalTypeId))
				LogHelper.userError("type_name_unique_violation", new Object[] {
						externalTypeId, typeName,
						typeDefView.getTypeIdentifier() });
		}
		return true;
	}

	/**
	 * Adjust external type id
	 *
	 * @param externalTypeId
	 * @param domain
	 * @return
	 */
	public String adjustExternalTypeId(String externalTypeId, String domain) {
		String adjustedExternalTypeId;
		if (logger.isDebugEnabled())
			logger.debug("externalTypeId: " + externalTypeId);

		// Null or empty input gives "", not null.
		if (externalTypeId == null || externalTypeId.isEmpty())
			adjustedExternalTypeId = "";
		else {
			// class name hierarchy
			// root tag
			StringBuilder builder = new StringBuilder(typeProtocolPrefix.substring(0, typeProtocolPrefix.length() - 1));
			// subtype hierarchy
			String subtypeHierarchyEInter = externalTypeId.substring(typeProtocolPrefix.length());
			String[] subtypeHierarchy = subtypeHierarchyEInter.split("\\|");

			boolean useDefaultDomain = false;
			for (String element : subtypeHierarchy) {
				builder.append("|");
				// if it is a system class, just append it
				if (ClassCache.isValidClass(element))
					builder.append(element);
				else {// if it is a soft type
					String completeSoftTypeName;
					// create soft type with an adjusted domain if needed
					int index = element.lastIndexOf(period);

					// if site domain is the same as domain passed into the
					// method, no
					// need to check for existence of type.
					if(!siteDomain.equals(domain)) {
						// extract type name --> strip out any domain
						// information as it is unknown
						String typeName = index >= 0 ? element
								.substring(index + 1) : element;
						// check that type with site domain is residing on the same 
						// server, 
						boolean siteTypeExists = false;
						// Once one element falls back to the passed domain, all later elements use
						// it without a lookup. Example: WCTYPE|wt.doc.WTDocument|x.Foo|x.Bar, with
						// site "s" and domain "d", where s.Foo exists and s.Bar does not, gives
						// WCTYPE|wt.doc.WTDocument|s.Foo|d.Bar.
						if(!useDefaultDomain)
							try {
								siteTypeExists = TypeDefinitionServiceHelper.service.getTypeDefView(siteDomain + period + typeName) != null;
							} catch (WTException e) {
								// log it if the site domain type cannot be
								// verified - the passed domain parameter is
								// used instead in this case
								logger.debug("error while validating if type exists at site level. Will use passed domain as"
										+ " default domain: " + domain);
								// A lookup failure is treated the same as the site type not
								// existing.
								logger.debug("Exception:", e);
							}
						
						// use site domain if soft type with it exists on this
						// server, else fallback to provided one
						String domainToUse;
						if(siteTypeExists)
							domainToUse = siteDomain;
						else {
							domainToUse = domain;
							useDefaultDomain = true;
						}
						completeSoftTypeName = domainToUse + period + typeName;
						
						builder.append(completeSoftTypeName);

						if (logger.isDebugEnabled())
							logger.debug("completeSoftTypeName: "
									+ completeSoftTypeName);
					} else {
						// When the domain is the site domain, every soft type is rewritten to
						// domain + "." + name with no existence check.
						builder.append(index >= 0 ? domain + period + element.substring(index + 1) : domain + period + element);
					}
				}
			}
			adjustedExternalTypeId = builder.toString();
		}

		if (logger.isDebugEnabled())
			logger.debug("adjustedExternalTypeId: " + adjustedExternalTypeId);
		return adjustedExternalTypeId;
	}

	/**
	 * Extract the last element of the hierarchy as the name of the entity type.
	 * 
	 * @param typeHHierarchy
	 * @return
	 */
	private String getTypeName(String typeHHierarchy) {
		// Last "|"-separated element. Example: "wt.doc.WTDocument|org.x.Foo" gives "org.x.Foo".
		String typeName = null;
		// strip off the type hierarchies to get the type name.
		// Note: this should not have blank spaces specified
		int index = typeHHierarchy.lastIndexOf("|");
		if (index >= 0)
			typeName = typeHHierarchy.substring(index + 1);
		else
			typeName = typeHHierarchy;
		return typeName;
	}
	
	/**
	 * Extract the soft type domain property from typeNameWithDomainPrefix.
	 * @param typeNameWithDomainPrefix
	 * @return site domain if no period is found, else returns the lefthand split around the period, if any
	 * @throws WTException
	 */
	private String getContainerDomain(String typeNameWithDomainPrefix) throws WTException {
		String typeNameDomain;
		int dotIndex = typeNameWithDomainPrefix.lastIndexOf(period);
		// A period at index 0 counts as no domain, so ".Foo" yields the site domain.
		if (dotIndex >= 1)
			typeNameDomain = typeNameWithDomainPrefix.substring(0, dotIndex);
		else
			typeNameDomain = siteDomain;
		return typeNameDomain;
	}

	/**
	 * Extracts the type hierarchy by stripping off the type protocol.
	 * 
	 * @param externalTypeId
	 * @return
	 */
	private String getTypeHierarchy(String externalTypeId) {
		String result;
		// Without the prefix the input is returned as is, null included. Otherwise everything
		// after the first WCTYPE| is returned.
		if (externalTypeId == null || !externalTypeId.contains(typeProtocolPrefix))
			result = externalTypeId;
		else
			result = externalTypeId.substring(externalTypeId
					.indexOf(typeProtocolPrefix) + typeProtocolPrefix.length());
		return result;
	}

	/**
	 * Return the first element of type hierarchy which represents the root class.
	 * 
	 * @param typeHierarchy
	 * @return
	 */
	private String getRootTypeName(String typeHierarchy) {
		String rootClassName = null;
		// First "|"-separated element, or the whole string when there is no separator.
		int index = typeHierarchy.indexOf("|");
		if (index >= 0)
			rootClassName = typeHierarchy.substring(0, index);
		else
			rootClassName = typeHierarchy;
		return rootClassName;
	}

}
