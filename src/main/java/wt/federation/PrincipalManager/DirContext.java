package wt.federation.PrincipalManager;

import com.infoengine.au.DirectoryProperties;
import com.infoengine.au.DirectoryService;
import com.infoengine.au.NamingService;
import com.infoengine.au.NoSuchServiceException;
import com.infoengine.object.factory.Element;
import com.infoengine.object.factory.Group;
import com.infoengine.util.IEException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.WTProperties;

/** Hold all the contextual information about the JNDI adapters.
  * <P>
  * This class discovers the JNDI adapters configured for a given
  * installtion and hold the following information about them.
  * <P>
  * Displayable Name  (used for display and input)
  * Service Name      (used at runtime)
  * Domain            (used for display)
  * DN                (distinguished name of the adapter)
  * Search Base       (top of the directory tree)
  * and a List of name value pairs that provide data mappings
  * between the Windchill data and the directory data.
  **/
public class DirContext {

    private static final String CLASSNAME = DirContext.class.getName();
    private static final Object LOCK = new Object();
    private static final String RESOURCE = "wt.federation.PrincipalManager.PrincipalManagerResource";

    private static String defaultJNDIAdapter = null;
    private static String webAppName = null;
    private static WTProperties wtproperties = null;
    private static final Logger logger;

    /**
     * Runtime names of the configured adapters, excluding the pending-user adapter. It stays null
     * until init runs.
     */
    private static Vector<String> adapterNames = null;
    private static Vector<String> adapterNamesWithUsersOrganizationSet = null;
    /**
     * Keys are lower-cased service, display and runtime names, and several keys can share one
     * AdapterInfo.
     */
    private static HashMap<String, AdapterInfo> mapByName = null;
    private static HashMap<String, AdapterInfo> authMapByName = null;
    /**
     * Keys are normalized, lower-cased search bases, each unique across adapters.
     */
    private static HashMap<String, AdapterInfo> mapBySearchBase = null;
    private static HashMap<String, Boolean> adapterReadOnlyMap = null;
    private static HashMap<String, Boolean> adapterDoesNotContainGroupsMap = null;
    static {
	logger = LogR.getLogger(CLASSNAME);
    }

    /**
     * Per-adapter data. Instances are built only in getAdapterInfoMaps and shared by every name
     * key that refers to the adapter.
     */
    class AdapterInfo  {
        String dn;
        String adapterName;
        String displayName;
        String domain;
        String searchBase;
        String usersOrganizationName;
        String searchScope;
        HashMap attributeMap;

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("AdapterInfo[" +
                      "\n\t adapterName <" + this.adapterName + ">" +
                      "\n\t attributeMap <" + this.attributeMap + ">" +
                      "\n\t displayName <" + this.displayName + ">" +
                      "\n\t dn <" + this.dn + ">" +
                      "\n\t domain <" + this.domain + ">" +
                      "\n\t searchBase <" + this.searchBase + ">" +
                      "\n\t searchScope <" + this.searchScope + ">" +
                      "\n\t usersOrganizationName <" + this.usersOrganizationName + ">" +
                      "\n\t]");
            return sb.toString();
        }
        public AdapterInfo(String name) {
            setAdapterName(name);
        }
        public void setAdapterName(String symbolic) {
            this.adapterName = symbolic;
        }
        public String getAdapterName() {
            return adapterName;
        }
        public void setDn(String dn) {
            this.dn = dn;
        }
        public String getDn() {
            return dn;
        }
        public void setAttributeMap(HashMap map) {
            this.attributeMap = map;
        }
        public HashMap getAttributeMap() {
            return attributeMap;
        }
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
        public String getDisplayName() {
            return displayName;
        }
        public void setDomain(String domain) {
            this.domain = domain;
        }
        public String getDomain() {
            return domain;
        }
        public void setSearchBase(String searchBase) {
            this.searchBase = searchBase;
        }
        public String getSearchBase() {
            return searchBase;
        }
        public void setUsersOrganizationName(String usersOrganizationName) {
            this.usersOrganizationName = usersOrganizationName;
        }
        public String getUsersOrganizationName() {
            // usersOrganizationName is filled lazily from the "usersOrganizationName" mapping the
            // first time it is asked for. attributeMap must already be set; getAdapterInfoMaps
            // sets it before storing the object.
            if ((usersOrganizationName == null) && (this.getAttributeMap().get("usersOrganizationName") != null)) {
                setUsersOrganizationName((String)this.getAttributeMap().get("usersOrganizationName"));
            }
            return usersOrganizationName;
        }
        public void setSearchScope(String searchScope) {
            this.searchScope = searchScope;
        }
        public String getSearchScope() {
            return searchScope;
        }
    }

    /**
     * All state is static. Instances exist only to enclose AdapterInfo objects.
     */
    private DirContext() {
    }

    /** Get the search base for each of the adapters.
      * There is a one-to-one corresponse between search bases and the
      * JNDI adapters.
      * @return An enumeration of all the JNDI adapter search bases.
      * @exception IEException  Usually an exception thrown to indicate
      *                         bad connectivity to the LDAP server.
      **/
    public static Enumeration getPrincipalSearchBases() throws IEException {
        try {
            if (mapBySearchBase == null)
                init();
            // Order follows HashMap iteration, so it is unspecified.
            Vector v = new Vector(mapBySearchBase.size());
            for (Iterator e = mapBySearchBase.keySet().iterator(); e.hasNext(); )
                v.addElement(mapBySearchBase.get(e.next()).getSearchBase());
            return v.elements();
        }
        catch (IOException x) {
            // An IOException during initialization reaches callers as an IEException.
            throw new IEException(x);
        }
    }

    /** Get the runtime names of all the JNDI adapters.
      * @return An enumeration of all the runtime names of the adapters.
      * @exception IEException  Usually an exception thrown to indicate
      *                         bad connectivity to the LDAP server.
      **/
    public static Enumeration getJNDIAdapterNames() throws IEException {
         try {
            // The enumeration is over the shared vector itself, not a copy.
            if (adapterNames == null)
                init();
            return (adapterNames.elements());
        }
        catch (IOException x) {
            throw new IEException(x);
        }
    }


    /** Get the runtime names of all the JNDI adapters that are not read-only.
      * @return An Enumeration containing the runtime names of all
      *         the JNDI adapters that are not read-only.
      * @throws IEException  Usually an exception thrown to indicate
      *                      bad connectivity to the LDAP server.
      **/
    public static Enumeration getFilteredJNDIAdapterNames() throws IEException {
        if (logger.isDebugEnabled()) {
            logger.debug("In > getFilteredJNDIAdapterNames");
            logger.debug(" getFilteredJNDIAdapterNames: adapterReadOnlyMap is <" + adapterReadOnlyMap + ">");
        }
        Vector v = new Vector();
        Vector result;
        try {
            Enumeration serviceNames = getJNDIAdapterNames();
            String serviceName;
            while (serviceNames.hasMoreElements()) {
                serviceName = (String) serviceNames.nextElement();
                if (logger.isDebugEnabled()) {
                    logger.debug(" getFilteredJNDIAdapterNames: checking service <" + serviceName + ">");
                }
                // Adapters flagged read-only are left out; the flag is looked up under the name as
                // it appears in adapterNames.
                if (adapterReadOnlyMap.get(serviceName).booleanValue()) {
                    // skipping
                } else {
                    v.add(serviceName);
                    if (logger.isDebugEnabled()) {
                        logger.debug(" getFilteredJNDIAdapterNames: service is NOT read-only <" + serviceName + ">");
                    }
                }
            }
            result = v;
        }
        catch (Exception x) {
            // Any failure, including one from initialization, reaches callers as an IEException.
            throw new IEException(x);
        }
        if (logger.isDebugEnabled()) {
            logger.debug(" getFilteredJNDIAdapterNames: result is <" + result + ">");
            logger.debug("Out < getFilteredJNDIAdapterNames");
        }
        return result.elements();
    }


    /** Get the runtime names of all the JNDI adapters that can contain groups.
      * @return An Enumeration containing the runtime names of all
      *         the JNDI adapters that can contain groups.
      * @throws IEException  Usually an exception thrown to indicate
      *                      bad connectivity to the LDAP server.
      **/
    public static Enumeration getFilteredJNDIAdapterNamesForGroups() throws IEException {
        if (logger.isDebugEnabled()) {
            logger.debug("In > getFilteredJNDIAdapterNamesForGroups");
            logger.debug(" getFilteredJNDIAdapterNamesForGroups: adapterDoesNotContainGroupsMap is <" + adapterDoesNotContainGroupsMap + ">");
        }
        Vector v = new Vector();
        Vector result;
        try {
            Enumeration serviceNames = getJNDIAdapterNames();
            String serviceName;
            while (serviceNames.hasMoreElements()) {
                serviceName = (String) serviceNames.nextElement();
                if (logger.isDebugEnabled()) {
                    logger.debug(" getFilteredJNDIAdapterNamesForGroups: checking service <" + serviceName + ">");
                }
                if (adapterDoesNotContainGroupsMap.get(serviceName).booleanValue()) {
                    // skipping
                } else {
                    v.add(serviceName);
                    if (logger.isDebugEnabled()) {
                        logger.debug(" getFilteredJNDIAdapterNamesForGroups: service CAN contain groups <" + serviceName + ">");
                    }
                }
            }
            result = v;
        }
        catch (Exception x) {
            throw new IEException(x);
        }
        if (logger.isDebugEnabled()) {
            logger.debug(" getFilteredJNDIAdapterNamesForGroups: result is <" + result + ">");
            logger.debug("Out < getFilteredJNDIAdapterNamesForGroups");
        }
        return result.elements();
    }


    private static void init() throws IOException, IEException {
        // Initialization is keyed on mapByName alone; once it is set, later calls do nothing.
        if (mapByName != null) // already initialized
            return;
        initMapsForDefaultAdapters();
    }


    protected static void initMapsForDefaultAdapters() throws IOException, IEException {

        if (logger.isDebugEnabled()) {
            logger.debug("In > initMapsForDefaultAdapters");
        }

        // wtproperties is also read later by initMapsForAuthAdapters and getDefaultJNDIAdapter, so
        // this method has to run before either of them.
        wtproperties = WTProperties.getLocalProperties();

        // webAppName must be set before getAdapterInfoMaps runs, because it forms part of the
        // readOnly, doesNotContainGroups and mapping property keys read there.
        webAppName = wtproperties.getProperty("wt.org.webAppName", "windchill");

        // The directory services list falls back to the default adapter property. With neither
        // property set, no lookup can work, so this fails at once.
        String serviceNameList = wtproperties.getProperty("wt.federation.org.directoryServices",
                wtproperties.getProperty("wt.federation.org.defaultAdapter"));
        if (serviceNameList == null)
            throw new IllegalStateException("No JNDI adapters configured");

        String pendingUserAdapter = wtproperties.getProperty("wt.org.PendingUserService", "PendingUserJNDIAdapter");

        // The pending-user adapter is added to the query so that it gets entries in the name and
        // search-base maps. It is also passed as the name to leave out, so it never appears in
        // adapterNames or the name enumerations.
        Object localObjectList[] = getAdapterInfoMaps(serviceNameList + "," + pendingUserAdapter, pendingUserAdapter);

        // All five structures are assigned together so that they always come from the same
        // directory query.
        synchronized (LOCK) {
            mapByName = (HashMap) localObjectList[0];
            mapBySearchBase = (HashMap) localObjectList[1];
            adapterNames = (Vector) localObjectList[2];
            adapterReadOnlyMap = (HashMap) localObjectList[3];
            adapterDoesNotContainGroupsMap = (HashMap) localObjectList[4];
        }
        if (logger.isDebugEnabled()) {
            logger.debug(" initMapsForDefaultAdapters: mapByName is <" + mapByName + ">");
            logger.debug(" initMapsForDefaultAdapters: mapBySearchBase is <" + mapBySearchBase + ">");
            logger.debug(" initMapsForDefaultAdapters: adapterNames is <" + adapterNames + ">");
            logger.debug(" initMapsForDefaultAdapters: adapterReadOnlyMap is <" + adapterReadOnlyMap + ">");
            logger.debug(" initMapsForDefaultAdapters: adapterDoesNotContainGroupsMap is <" + adapterDoesNotContainGroupsMap + ">");
            logger.debug("Out < initMapsForDefaultAdapters");
        }
    }


    /**
     * Builds a separate name map for authentication adapters. Only the name map is kept from the
     * result. When the property is absent, the map stays empty, so every lookup then returns its
     * default.
     */
    protected static void initMapsForAuthAdapters() throws IOException, IEException {
        if (logger.isDebugEnabled()) {
            logger.debug("In > initMapsForAuthAdapters");
        }
        HashMap tempMapByName = new HashMap(0);
        String serviceNameList = wtproperties.getProperty(
                "wt.org.electronicIdentity.authenticationService");
        if ( serviceNameList != null ) {
            Object localObjectList[] = getAdapterInfoMaps(serviceNameList, null);
            tempMapByName = (HashMap) localObjectList[0];
        }
        synchronized (LOCK) {
            authMapByName = tempMapByName;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(" initMapsForDefaultAdapters: authMapByName is <" + authMapByName + ">");
            logger.debug("Out < initMapsForAuthAdapters");
        }
    }


    /**
     * Queries the directory for JNDI adapter entries named in serviceNameList and builds five
     * structures. They are returned in this fixed order: name map, search-base map, runtime names,
     * read-only flags and doesNotContainGroups flags. Callers cast them by position, so the order
     * must not change. An adapter whose runtime or display name equals pendingUserAdapter
     * (ignoring case) is mapped but kept out of the runtime names.
     */
    private static Object[] getAdapterInfoMaps(String serviceNameList, String pendingUserAdapter) throws IOException, IEException {

        if (logger.isDebugEnabled()) {
            logger.debug("In > getAdapterInfoMaps, with directoryServices = <" + serviceNameList + ">, ignoredServiceName = <" + pendingUserAdapter + ">");
        }

        HashMap aMapByName = new HashMap(2);
        HashMap aMapBySearchBase = new HashMap(2);
        Vector aAdapterNames = new Vector(2);
        HashMap aAdapterReadOnlyMap = new HashMap();
        HashMap aAdapterDoesNotContainGroupsMap = new HashMap();

        String namingProvider = NamingService.getDirectoryProvider();
        String namingSearchBase = NamingService.getSearchBase();

        if (logger.isDebugEnabled()) {
            logger.debug(" ==> Naming Provider: " + namingProvider);
            logger.debug(" ==> Naming Search Base: " + namingSearchBase);
        }

        // Both the naming provider and the search base are needed to build the query URL; either
        // being empty is a configuration error.
        if ( namingProvider == null || namingProvider.length() < 1
        || namingSearchBase == null || namingSearchBase.length() < 1 ) {
            throw new IEException(RESOURCE, "CONFIG_ERROR_INCORRECT_NAMING_PROVIDER", null);
        }

        StringBuffer scope = new StringBuffer(128);
        scope.append(namingProvider);
        scope.append(namingSearchBase);
        // The query is an LDAP URL of the form provider + base ? attributes ? sub ? filter. The
        // filter below matches an adapter entry by either its service name or its runtime name.
        scope.append("?ptcServiceName,ptcRuntimeServiceName,ptcRepositoryDomain?sub?");
        scope.append("(&(objectClass=ptcInfoEngineAdapter)");
        scope.append("(ptcMetatype=JNDI Adapter)");
        scope.append("(|");

        // Names may be separated by spaces, commas or both, so "a, b" gives two names. An empty
        // list leaves the OR empty, as "(|)".
        StringTokenizer tok = new StringTokenizer(serviceNameList, " ,");
        while (tok.hasMoreTokens()) {
           String serviceName = tok.nextToken();

           if (logger.isDebugEnabled()) {
               logger.debug(" ==> Directory Service Name: " + serviceName);
           }

           scope.append("(ptcServiceName=");
           scope.append(escapeFilterValue(serviceName));
           scope.append(")");
           scope.append("(ptcRuntimeServiceName=");
           scope.append(escapeFilterValue(serviceName));
           scope.append(")");
        }

        scope.append("))");

        if (logger.isDebugEnabled()) {
            logger.debug(" ==> Search Criteria: " + scope.toString());
        }

        DirectoryService ds = new DirectoryService();
        Group adapters = ds.queryObjects(scope.toString());

        String dn;

       for (int i = 0; i < adapters.getElementCount(); i++) {

           dn = (String) adapters.getAttributeValue(i, "dn");
           // The DN is normalized so that it compares equal to DNs that getJNDIAdapterOfDN
           // normalizes the same way.
           dn = DirectoryService.normalizeDN(dn);
           if (logger.isDebugEnabled()) {
               logger.debug(" ==> Distinguished Name of the adapter: " + dn);
           }
           // Adapters the naming service cannot resolve are skipped, so they appear in none of the
           // maps.
           try {
               if (NamingService.getService(dn) == null)
                   continue;
           } catch (NoSuchServiceException e) {
               if (logger.isDebugEnabled()) {
                   logger.debug(" ==> JNDI adapter not accessible: " + dn);
               }
               continue;
           }

           int j;
           String displayName = null;
           String domainName = null;

           // Take the display name from the first attribute of the
           // Distinguished Name if it is a ptcServiceName.  Otherwise it is
           // taken from the ptcServiceName values of the Element returned by
           // queryObjects below.

           j = dn.indexOf(',');

           String attr;

           // The display name comes from the first RDN when its attribute is ptcServiceName. For
           // example, "ptcServiceName=com.acme.Ldap,cn=x" gives "com.acme.Ldap".
           if (j == -1)
               attr = dn.trim();
           else
               attr = dn.substring(0, j).trim();

           j = attr.indexOf('=');

           if (j != -1) {
               String aName = attr.substring(0, j).trim();
               if (logger.isDebugEnabled()) {
                   logger.debug(" ==> Attribute Name: " + aName);
               }
               if (aName.equalsIgnoreCase("ptcServiceName")) {
                   String aValue = attr.substring(j + 1).trim();
                   displayName = aValue;
                   if (logger.isDebugEnabled()) {
                      logger.debug(" ==> Display Name: " + displayName);
                   }
               }
               else {
                   if (logger.isDebugEnabled()) {
                       logger.debug(" ==> Attribute Name is NOT ptcServiceName");
                   }
               }
           }

           Element adapter = adapters.getElementAt(i);
           Vector names = adapter.getValues("ptcServiceName", true);
           if ( names == null || names.size() < 1 ) {
               if (logger.isDebugEnabled()) {
                   logger.debug(" ==> No adapter found for the DN " + dn);
               }
               continue;
           }

           // Otherwise the first ptcServiceName value of the entry is used.
           if ( displayName == null ) {
               displayName = (String) names.elementAt(0);
               if (logger.isDebugEnabled()) {
                   logger.debug(" ==> Display Name retrieved from the adapterNames Vector: " + displayName);
               }
           }

           // With no runtime name attribute, the display name serves as the runtime name.
           String runtimeName = (String) adapter.getValue("ptcRuntimeServiceName");
           if ( runtimeName == null )
               runtimeName = displayName;

           if (logger.isDebugEnabled()) {
               logger.debug(" ==> Runtime service name is: " + runtimeName);
           }

           // This is true when there is no pending-user adapter, or when this adapter matches it
           // by neither runtime nor display name.
           if (pendingUserAdapter == null ||
               (
                   pendingUserAdapter != null &&
                   !(pendingUserAdapter.equalsIgnoreCase(runtimeName) || pendingUserAdapter.equalsIgnoreCase(displayName))
               )
              ) {
               if (logger.isDebugEnabled()) {
                   logger.debug(" ==> Adding Runtime service name " + runtimeName + " to the serviceNames vector");
               }
               aAdapterNames.addElement(runtimeName);
           }

           // AdapterInfo is a non-static inner class, so it needs an enclosing DirContext
           // instance; a throwaway one is created for that.
           AdapterInfo ai = (new DirContext()).new AdapterInfo(runtimeName);
           ai.setDn(dn);
           ai.setDisplayName(displayName);

           domainName = (String) adapter.getValue("ptcRepositoryDomain");
           if ( domainName == null ) {
               // The domain was not stored as an attribute in the adapter db entry.
               // Let's search for a db entry in the repositories branch that
               // identifies the adapter as the supporting adapter.

               String query = namingProvider + namingSearchBase +
                              "?ptcRepositoryDomain?sub?" +
                              "(&(objectClass=ptcRepositoryDefinition)" +
                              "(ptcSupportingAdapter=" + escapeFilterValue(dn) + "))";

               Group g = ds.queryObjects(query);
               // A domain is taken from the repository definitions only when exactly one
               // definition names this adapter; zero or several matches fall through.
               if ( g != null && g.getElementCount() == 1 )
                   domainName = (String) g.getAttributeValue(0, "ptcRepositoryDomain");

               // As a last resort the domain is the dot-separated parts of runtimeName in reverse
               // order; for example "com.acme.ldap" becomes "ldap.acme.com".
               if ( domainName == null ) {
                   // Still could not find a domain name.
                   // Let's just make up the domain name from the connectionName.
                   StringTokenizer st = new StringTokenizer(runtimeName, ".");
                   while ( st.hasMoreTokens() ) {
                      if (domainName == null)
                          domainName = st.nextToken();
                      else
                          domainName = st.nextToken() + '.' + domainName;
                   }
               }
           }
           ai.setDomain(domainName);

           // Adapter settings are read from the adapter's own directory entry, at provider + dn.
           DirectoryProperties props = new DirectoryProperties(namingProvider + dn);

           // The search base is normalized here so that it matches the normalized and lower-cased
           // keys used by getJNDIAdapterName and getJNDIAdapterForDN.
           String serviceSearchBase = props.getProperty(runtimeName + ".searchBase");
           if (serviceSearchBase != null)
               serviceSearchBase = DirectoryService.normalizeDN(serviceSearchBase);
           ai.setSearchBase(serviceSearchBase);

           String aReadOnlyString = null;
           // Key form is <runtimeName>.<webAppName>.config.readOnly. Boolean(String) gives true
           // only for "true" in any case; any other text gives false.
           aReadOnlyString = props.getProperty(runtimeName + "." + webAppName +
                                               ".config.readOnly");
           if (logger.isDebugEnabled()) {
               logger.debug(" ==> Read Only property :" + aReadOnlyString);
           }
           Boolean isReadOnly = new Boolean(false);
           if (aReadOnlyString != null && !aReadOnlyString.isEmpty()) {
               isReadOnly = new Boolean(aReadOnlyString);
           }
           // The read-only and doesNotContainGroups flags are keyed by runtime name as given, not
           // lower-cased.
           aAdapterReadOnlyMap.put(runtimeName,isReadOnly);

           String containsGroupsPropertyString = null;
           containsGroupsPropertyString = props.getProperty(runtimeName + "." + webAppName +
                                               ".config.doesNotContainGroups");
           Boolean doesNotContainGroups = new Boolean(false);
           if (containsGroupsPropertyString != null && !containsGroupsPropertyString.isEmpty()) {
               doesNotContainGroups = new Boolean(containsGroupsPropertyString);
           }
           aAdapterDoesNotContainGroupsMap.put(runtimeName,doesNotContainGroups);

           String aSearchScope = null;
           aSearchScope = props.getProperty(runtimeName + ".searchScope");
           // An absent searchScope defaults to "onelevel", the same fallback
           // getJNDIAdapterSearchScope uses for unknown adapters.
           if (aSearchScope == null) aSearchScope = "onelevel";
           ai.setSearchScope(aSearchScope);
           ai.setUsersOrganizationName(props.getProperty(runtimeName + ".usersOrganizationName"));

           HashMap aMap = new HashMap(4);
           String mappingPrefix = null;

           if (logger.isDebugEnabled()) {
               logger.debug(" ==> getAdapterInfoMaps.runtimeName: " + runtimeName);
           }
           // Only properties under this prefix are mapped, with the prefix stripped. For example,
           // "com.acme.Ldap.windchill.mapping.uid" is stored under key "uid".
           mappingPrefix = runtimeName + "." + webAppName + ".mapping.";
           if (logger.isDebugEnabled()) {
               logger.debug(" ==> getAdapterInfoMaps.mappingPrefix: " + mappingPrefix);
           }
           int mappingPrefixLength = mappingPrefix.length();

           for ( Enumeration e = props.propertyNames();
                 e.hasMoreElements(); ) {
               String name = (String) e.nextElement();
               if (logger.isDebugEnabled()) {
                    logger.debug(" ==> getAdapterInfoMaps.name: " + name);
               }
               if ( name.startsWith(mappingPrefix) ) {
                   String key = name.substring(mappingPrefixLength).trim();
                   if (logger.isDebugEnabled()) {
                       logger.debug(" ==> DirContext.mappingKey: " + key);
                   }
                   String value = (String) props.get(name);
                   if (logger.isDebugEnabled()) {
                       logger.debug(" ==> getAdapterInfoMaps.mappingValue: " + value);
                   }
                   aMap.put(key, value);
               }
           }

           ai.setAttributeMap(aMap);

           // Now store the AdapterInfo object in the maps keyed
           // by all the acceptable service names.

           for (int k = 0; k < names.size(); k++) {
               // Every ptcServiceName value and the runtime name point to the same AdapterInfo.
               // All keys are lower-cased, so the name lookups are case-insensitive only when the
               // caller also lower-cases.
               String sName = (String) names.elementAt(k);
               aMapByName.put(sName.toLowerCase(), ai);
           }
           aMapByName.put(runtimeName.toLowerCase(), ai);

           if ( serviceSearchBase != null ) {
               // Search bases are compared lower-cased, so two adapters whose bases differ only in
               // case also count as duplicates.
               if ( aMapBySearchBase.containsKey(serviceSearchBase.toLowerCase()) ) {
                   // Two JNDI adapters with identical searchBase properties
                   // are not a supported configuration.
                   AdapterInfo info = (AdapterInfo) aMapBySearchBase.get(serviceSearchBase.toLowerCase());
                   String[] args = { serviceSearchBase.toLowerCase(),
                                     (info != null ? info.getAdapterName() : "null"),
                                     ai.getAdapterName() };
                   throw new IEException(RESOURCE, "CONFIG_ERROR_SEARCH_BASE_NOT_UNIQUE", args);
               }
               aMapBySearchBase.put(serviceSearchBase.toLowerCase(), ai);
           }

        }

        if (logger.isDebugEnabled()) {
            String key;
            for (Iterator e = aMapByName.keySet().iterator(); e.hasNext(); ) {
                key = (String) e.next();
                AdapterInfo ai = (AdapterInfo) aMapByName.get(key);
                logger.debug(" ==> Directory service: " + ai.dn);
                logger.debug(" ==>              name: " + key);
                logger.debug(" ==>       displayName: " + ai.getDisplayName());
                logger.debug(" ==>            domain: " + ai.getDomain());
                logger.debug(" ==>        searchBase: " + ai.getSearchBase());
                logger.debug(" ==>       searchScope: " + ai.getSearchScope());
                logger.debug(" ==>               map: " + ai.getAttributeMap());
            }
        }

        // Fails if no adapter was mapped, if none had a search base, or if every adapter found was
        // the excluded pending-user one.
        if ( aMapByName.keySet().size() < 1 ||
             aMapBySearchBase.keySet().size() < 1 ||
             aAdapterNames.size() < 1 ) {
            throw new IEException(RESOURCE, "CONFIG_ERROR_NO_ADAPTER_DEFS", null);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Out < getAdapterInfoMaps");
        }
        return new Object[] {aMapByName, aMapBySearchBase,
                aAdapterNames, aAdapterReadOnlyMap, aAdapterDoesNotContainGroupsMap};
    }


    /** The value with the characters that are special in an LDAP filter escaped (RFC 4515). */
    private static String escapeFilterValue(String value) {
        StringBuilder b = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == '*' || c == '(' || c == ')' || c == '\0')
                b.append(String.format("\\%02x", (int) c));
            else
                b.append(c);
        }
        return b.toString();
    }


    /** Get the primary name of a specific adapter.
      * Use this method to get the primary name that can be used
      * to get all the adapter data.
      * @param adapterName  <code>adapterName</code> can be a displayable or full connection name.
      * @return The primary name of the adapter.
      * @exception IOException  Exception raised to indicate an IO related error such
      *                         as a failure to access the local properties file.
      * @exception IEException  Exception raised to indicate that there are no
      *                         JNDIAdapters configured for this installation.
      **/
    public static String getPrimaryName(String adapterName) throws IOException, IEException {
        if (mapByName == null)
            init();
        AdapterInfo ai = mapByName.get(adapterName.toLowerCase());
        if ( ai != null )
            return ai.getAdapterName();
        return null;
    }


    /** Get the distinguished name of a specific adapter.
      * Use this method to get the DN that can be used to access the adapter object in the directory.
      * @param adapterName  <code>adapterName</code> can be a displayable or full connection name.
      * @return The distinguished name of the adapter.
      * @exception IOException  Exception raised to indicate an IO related error such
      *                         as a failure to access the local properties file.
      * @exception IEException  Exception raised to indicate that there are no
      *                         JNDIAdapters configured for this installation.
      **/
    public static String getDn(String adapterName) throws IOException, IEException {
        if (mapByName == null)
            init();
        AdapterInfo ai = mapByName.get(adapterName.toLowerCase());
        if ( ai != null )
            return ai.getDn();
        return null;
    }


    /** Get the displayable name of a specific adapter.
      * Use this method to get the displayable name of the adapter that can be shown
      * in the user interface.
      * @param adapterName  <code>adapterName</code> can be a displayable or full connection name.
      * @return The displayable name of the adapter.
      * @exception IOException  Exception raised to indicate an IO related error such
      *                         as a failure to access the local properties file.
      * @exception IEException  Exception raised to indicate that there are no
      *                         JNDIAdapters configured for this installation.
      **/
    public static String getDisplayName(String adapterName) throws IOException, IEException {
        if (mapByName == null)
            init();
        AdapterInfo ai = mapByName.get(adapterName.toLowerCase());
        if ( ai != null )
            return ai.getDisplayName();
        return null;
    }


    /** Get the domain name of a specific adapter.
      * Use this method to get the domain name of the adapter.
      * @param adapterName  <code>adapterName</code> can be a displayable or full connection name.
      * @return The domain name of the adapter.
      * @exception IOException  Exception raised to indicate an IO related error such
      *                         as a failure to access the local properties file.
      * @exception IEException  Exception raised to indicate that there are no
      *                         JNDIAdapters configured for this installation.
      **/
    public static String getDomain(String adapterName) throws IOException, IEException {
        if (mapByName == null)
            init();
        AdapterInfo ai = mapByName.get(adapterName.toLowerCase());
        if ( ai != null )
            return ai.getDomain();
        return null;
    }


    /** Get an adapter mapping for a specific adapter.
      * Use this method to get a mapping for the given adapter for a
      * given key.
      * @param adapterName  <code>adapterName</code> can be a displayable or full connection name.
      * @param key          <code>key</code> is mapping property key such as uidAttribute.
      * @return The specified mapping for the specified adapter.  The part of the key after
      *         its first '.' (or the whole key) is returned if the specified mapping is not
      *         found for the adapter.
      * @exception IOException  Exception raised to indicate an IO related error such
      *                         as a failure to access the local properties file.
      * @exception IEException  Exception raised to indicate that there are no
      *                         JNDIAdapters configured for this installation.
      **/
    public static String getMapping(String adapterName, String key) throws IOException, IEException {
        // The default is the key after its first dot. For example, "ldap.uid" defaults to "uid",
        // and "uid" defaults to itself.
        int i = key.indexOf('.');
        if (i == -1)
           return getMapping(adapterName, key, key);
        return getMapping(adapterName, key, key.substring(i + 1));
    }


    /** Get an adapter mapping for a specific adapter.
      * Use this method to get a mapping for the given adapter for a
      * given key.
      * @param adapterName  <code>adapterName</code> can be a displayable or full connection name.
      * @param key          <code>key</code> is mapping property key such as uidAttribute.
      * @param defaultVal   <code>defaultVal</code> is what will be returned if the specified
      *                     mapping is not found for the adapter.
      * @return The specified mapping for the specified adapter or default value if the
      *         specified mapping is not found for the adapter.
      * @exception IOException  Exception raised to indicate an IO related error such
      *                         as a failure to access the local properties file.
      * @exception IEException  Exception raised to indicate that there are no
      *                         JNDIAdapters configured for this installation.
      **/
    public static String getMapping(String adapterName, String key, String defaultVal)
                                     throws IOException, IEException {
        if (mapByName == null)
            init();
        if (logger.isDebugEnabled()) {
            logger.debug(" ==> adapterName: " + adapterName);
        }
        AdapterInfo ai = mapByName.get(adapterName.toLowerCase());
        if ( ai != null ) {
            if (logger.isDebugEnabled()) {
                logger.debug("==> Info NOT NULL ");
                logger.debug(" ==> key: " + key);
            }
            String value = (String) ai.getAttributeMap().get(key);
            if (logger.isDebugEnabled()) {
                logger.debug(" ==> value: " + value);
            }
            // A missing mapping and an unknown adapter both give defaultVal.
            return (value != null ? value : defaultVal);
        }
        return defaultVal;
    }


    /**
     * Returns the mapping of the passed key for the specified default
     * or authentication adapter.  Adapters in the default list are looked
     * up first; otherwise the authentication adapters are checked.
     *
     * @param adapterName  <code>adapterName</code> can be a displayable or full connection name.
     * @param key          <code>key</code> is mapping property key such as uidAttribute.
     * @param defaultVal   <code>defaultVal</code> is what will be returned if the specified
     *                     mapping is not found for the adapter.
     * @return the mapping value for the key, or defaultVal if not found
     */
    public static String getMappingForAuth(String adapterName, String key, String defaultVal)
                                     throws IOException, IEException {
        // Check if the adapter name exists in the default list and get the
        // value accordingly
        if ( adapterNames == null ) {
            init();
        }
        // This membership test is on runtime names and is case-sensitive, unlike the lower-cased
        // map lookups.
        if ( adapterNames.contains(adapterName) ) {
            if (logger.isDebugEnabled()) {
                logger.debug(" ==> Using default adapter: " +
                             adapterName);
            }
            return getMapping(adapterName, key, defaultVal);
        }
        // Not from the default adapter list.  So check the authentication adapter list.
        if ( authMapByName == null) {
            // wtproperties has been loaded by init above, which initMapsForAuthAdapters relies on.
            initMapsForAuthAdapters();
        }
        if (logger.isDebugEnabled()) {
            logger.debug(" ==> Checking authentication adapter: " + adapterName);
        }
        // Authentication adapters are looked up lower-cased, like the default map.
        AdapterInfo ai = authMapByName.get(adapterName.toLowerCase());
        if ( ai != null ) {
            String value = (String)ai.getAttributeMap().get(key);
            if (logger.isDebugEnabled()) {
                logger.debug(" ==>Mapping found for authentication adapter: " +
                             key + "=" + value);
            }
            return (value != null ? value : defaultVal);
        }
        return defaultVal;
    }


    /** Get an array of mappings for a specific adapter.
      * Use this method to get an array of mappings for the given adapter for the given array of keys.
      * @param adapterName  <code>adapterName</code> can be a displayable or full connection name.
      * @param keys         <code>keys</code> is an array of mapping property keys such as uidAttribute.
      * @param defaultVals  <code>defaultVals</code> is an array of values for corresponding to <code>keys</code>
      *                     that are used when the given adapter is not configured with that key.
      * @return The array of mappings for the given adapter for the given array of keys.  The corresponding
      *         default value is returned for the keys that are not found for the given adapter.
      * @exception IOException  Exception raised to indicate an IO related error such
      *                         as a failure to access the local properties file.
      * @exception IEException  Exception raised to indicate that there are no
      *                         JNDIAdapters configured for this installation.
      **/
    public static String[] getMappings(String adapterName, String[] keys, String[] defaultVals)
                                     throws IOException, IEException {

        String value;

        if (mapByName == null)
            init();
        if (logger.isDebugEnabled()) {
            logger.debug(" ==> adapterName: " + adapterName);
        }
        AdapterInfo ai = mapByName.get(adapterName.toLowerCase());
        if ( ai != null ) {
            if (logger.isDebugEnabled()) {
                logger.debug(" ==> Info NOT NULL ");
            }
            String[] values = new String[keys.length];
            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                if (logger.isDebugEnabled()) {
                    logger.debug(" ==> key: " + key);
                }
                value = (String) ai.getAttributeMap().get(key);
                if (logger.isDebugEnabled()) {
                    logger.debug(" ==> value: " + value);
                }
                // defaultVals must be at least as long as keys, since it is indexed in step with
                // it.
                values[i] = (value != null) ? value : defaultVals[i];
            }
            return values;
        }
        // For an unknown adapter, the caller's defaultVals array itself is returned.
        return defaultVals;
    }


    public static String getDefaultJNDIAdapter() throws IOException, IEException
    {
        // The adapter name is cached after the first call. "default.ldap" is used when the
        // property is absent. The result is null if that name is not among the mapped adapters.
        if (defaultJNDIAdapter == null) {
            init();
            defaultJNDIAdapter = wtproperties.getProperty("wt.federation.org.defaultAdapter");
        }
        if (defaultJNDIAdapter == null) {
            defaultJNDIAdapter = "default.ldap";
        }
        return getPrimaryName(defaultJNDIAdapter);
    }

    /** Get the JNDI adapter associated with the supplied DN
     **/
   public static String getJNDIAdapterName(String searchbase) throws IEException, IOException {
        if (mapBySearchBase == null)
            init();
        AdapterInfo ai = mapBySearchBase.get(DirectoryService.normalizeDN(searchbase).toLowerCase());
        if ( ai != null ) {
            return ai.getAdapterName();
        }
        return null;
   }
    /** Get the JNDI adapter associated with a DN that is a
     * sub-tree of the supplied DN
     **/
    public static String getJNDIAdapterForDN(String superdn) throws IEException, IOException {
        if (mapBySearchBase == null)
            init();
        AdapterInfo ai = null;
        int ndx;
        // The DN is walked upward one RDN at a time, so the deepest configured search base wins.
        // For example, "uid=a,ou=people,o=x" tries itself, then "ou=people,o=x", then "o=x".
        superdn = DirectoryService.normalizeDN(superdn).toLowerCase();
        while (superdn.length() > 0) {
            ai = mapBySearchBase.get(superdn);
            if ( ai != null ) {
                return ai.getAdapterName();
            }
            if ((ndx = superdn.indexOf(',')) == -1)
                return null;
            superdn = superdn.substring(ndx + 1).trim();
        }
        return null;
    }

    /**
     * Returns configured adapter for the specified domain name.
     *
     * @param domain the domain
     * @return name of the adapter.  null if not found
     */
   public static String getJNDIAdapterForDomain(String domain) throws IEException, IOException {
        if (mapByName == null)
            init();
        AdapterInfo ai = null;
        // This is a linear scan over every name key; several keys can point to the same adapter.
        // When more than one adapter has the domain, the result depends on HashMap order.
        for (Iterator iter = mapByName.keySet().iterator();iter.hasNext();) {
            ai = mapByName.get(iter.next());
            if (ai != null) {
                String aiDomain = ai.getDomain();
                if (aiDomain != null && aiDomain.equalsIgnoreCase(domain)) return ai.getAdapterName();
            }
        }
        return null;
   }

   /**
    * Returns adapter name for the specified dn.
    * @param dn dn
    * @return name of the adapter. null if not found.
    * 
    */
   public static String getJNDIAdapterOfDN(String dn) throws IEException, IOException {
        if (mapByName == null)
            init();
        AdapterInfo ai = null;
        dn = DirectoryService.normalizeDN(dn);
        for (Iterator iter = mapByName.keySet().iterator();iter.hasNext();) {
            ai = mapByName.get(iter.next());
            if (ai != null) {
                String aiDn = ai.getDn();
                // DNs are compared ignoring case after both are normalized.
                if (aiDn != null && aiDn.equalsIgnoreCase(dn)) return ai.getAdapterName();
            }
        }
        return null;
   }

   public static String getJNDIAdapterSearchBase(String adapter) throws IEException, IOException {
        if (mapByName == null)
            init();
        // Unlike getPrimaryName and similar methods, the name is trimmed before lowercasing.
        AdapterInfo ai = mapByName.get(adapter.trim().toLowerCase());
        if ( ai != null )
            return ai.getSearchBase();
        return null;
   }

   public static String getJNDIAdapterUsersOrganizationName(String adapter) throws IEException, IOException {
        if (mapByName == null)
            init();
        AdapterInfo ai = mapByName.get(adapter.trim().toLowerCase());
        if ( ai != null )
            return ai.getUsersOrganizationName();
        return null;
   }

  /**
   * Return an Enumeration containing the names of all the JNDI
   * adapters that have the UsersOrganization attribute set.
   **/
  public static Enumeration<String> getFilteredJNDIAdapterNamesWithUsersOrganizationSet() throws IEException, IOException {
      if (logger.isDebugEnabled()) {
          logger.debug("In getFilteredJNDIAdapterNamesWithUsersOrganizationSet");
      }
      // The list is computed once and then cached. A clone is enumerated so that callers never
      // iterate the cached vector itself.
      if (adapterNamesWithUsersOrganizationSet != null) {
          if (logger.isDebugEnabled()) {
              for (String adapter : adapterNamesWithUsersOrganizationSet) {
                  logger.debug("Returning adapter <" + adapter + ">");
              }
              logger.debug("getFilteredJNDIAdapterNamesWithUsersOrganizationSet returning <" + (adapterNamesWithUsersOrganizationSet != null ? adapterNamesWithUsersOrganizationSet.size() : "null") + "> elements");
          }
          return ((Vector<String>) adapterNamesWithUsersOrganizationSet.clone()).elements();
      }
      if (mapByName == null)
          init();
      Vector<String> found = new Vector<String>();
      try {
          String adapter;
          Enumeration jndiAdapters = getJNDIAdapterNames();
          while (jndiAdapters.hasMoreElements()) {
              adapter = (String) jndiAdapters.nextElement();
              if (logger.isDebugEnabled()) {
                  logger.debug("Checking adapter <" + adapter + ">");
              }
              // Every runtime name in adapterNames is also a lower-cased key of mapByName, since
              // getAdapterInfoMaps puts each runtimeName in both.
              String userOrg = mapByName.get(adapter.trim().toLowerCase()).getUsersOrganizationName();
              if (logger.isDebugEnabled()) {
                  logger.debug("Adapter <" + adapter + "> has UsersOrganization set to <"
                          + userOrg + ">");
              }
              // A null, empty or whitespace-only organization name counts as not set.
              if (userOrg != null && !userOrg.trim().isEmpty()) {
                  // this adapter has a users organization name set
                  found.add(adapter);
                  if (logger.isDebugEnabled()) {
                      logger.debug("Including <" + adapter + ">");
                  }
              } else if (logger.isDebugEnabled()) {
                      logger.debug("Skipping <" + adapter + ">");
              }
          }
      }
      catch (Exception ex) {
            throw new IEException(ex);
      }
      adapterNamesWithUsersOrganizationSet = found;
      if (logger.isDebugEnabled()) {
          logger.debug("getFilteredJNDIAdapterNamesWithUsersOrganizationSet returning <" + (adapterNamesWithUsersOrganizationSet != null ? adapterNamesWithUsersOrganizationSet.size() : "null") + "> elements");
      }
      return ((Vector<String>) adapterNamesWithUsersOrganizationSet.clone()).elements();
  }

    public static String getJNDIAdapterSearchScope(String adapter) throws IEException, IOException {
        if (mapByName == null)
            init();
        AdapterInfo ai = mapByName.get(adapter.trim().toLowerCase());
        if (ai != null)
            return ai.getSearchScope();
        // Unknown adapters get the same "onelevel" default applied when the property is absent.
        return "onelevel";
    }
}
