package wt.help;

import java.util.HashMap;
import java.util.Locale;

import org.apache.log4j.Logger;

import wt.httpgw.URLFactory;
import wt.log4j.LogR;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.services.applicationcontext.ServiceNotFoundException;
import wt.session.SessionHelper;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * <p>Creates help center links for help topic selectors.</p>
 *
 * <p>The help center URL is read from <code>wt.whc.url</code> and the topic is resolved
 * through the <code>wt.help.HelpTemplate</code> service of the default application context.</p>
 *
 * @see wt.session.SessionHelper
 * @see wt.util.WTProperties
 * @see wt.util.WTContext
 * @see wt.services.applicationcontext.ApplicationContextFactory
 *
 */
public class HelpLinkHelper {
    
    /**
     * This is the only service name validateServiceName accepts, and the key used for every topic
     * lookup.
     */
    private static final String SERVICE_NAME = "wt.help.HelpTemplate";
    
    /**
     * This is set once by the static block and stays null if the default application context could
     * not be obtained.
     */
    private static ApplicationContextServices applicationContext = null;
    
    /**
     * This holds wt.whc.url as read at class load; it is null if the property is absent or could
     * not be read.
     */
    private static String whcWebApp = null;
    
    /** {@value} */
    public static final String WHC_CATEGORIES_TOPIC = "WHCCategories";
    
    private static final Logger log = LogR.getLogger(HelpLinkHelper.class.getName());
    
    /*
     * Resolve the help center URL and the application context
     * used for help link construction.
     */
    static {
        // Both lookups log and swallow their exceptions, so class loading goes on with a null
        // field instead of failing.
        whcWebApp = HelpLinkHelper.getWHCWebApp();
        applicationContext  = HelpLinkHelper.getApplicationContextFactory();
    }
    
    /**
     * Returns null when the default application context services cannot be obtained.
     */
    private static ApplicationContextServices getApplicationContextFactory() {
        ApplicationContextServices instance = null;
        try {
            instance = ApplicationContextFactory.getDefaultApplicationContextServices();
        }
        catch(Exception ex) {
            HelpLinkHelper.log.error("Could not get default application context provider.", ex);
        }
        return instance;
    }
    
    /**
     * Returns null when wt.whc.url is unset or WTProperties cannot be loaded.
     */
    private static String getWHCWebApp() {
        String webApp = null;
        try{
            webApp = WTProperties.getLocalProperties().getProperty("wt.whc.url");
        }
        catch(Exception ex) {
            HelpLinkHelper.log.error("Could not retrieve the help center URL from WTProperties.", ex);
        }
        
        return webApp;
    }

    /**
     * @deprecated This constructor is a no-op.
     */
    @Deprecated
    public HelpLinkHelper() {
        super();
    }

    /**
     * @deprecated This constructor is a no-op; its arguments are ignored.
     */
    @Deprecated
    public HelpLinkHelper(String destination, String category) {
        super();
    }

    /**
     * @deprecated Validates the service name and delegates to {@link #createHelpHREF(String)};
     * the other arguments are ignored.
     */
    @Deprecated
    public static String createHelpHREF (URLFactory urlFactory, String documentName, Object logName, String resourceName,
            Locale locale, HashMap parameters) throws Exception {
        // Validation only logs, so the link is built even for a wrong service name.
        HelpLinkHelper.validateServiceName(documentName);
        return createHelpHREF(resourceName);
    }

    /**
     * @deprecated Delegates to {@link #createHelpHREF(String)} with the context's selector;
     * the other arguments are ignored.
     */
    @Deprecated
    public static String createHelpHREF (HelpLinkContext ctx, Locale locale, HashMap parameters) throws Exception {
        // ctx must be non-null because only its selector is used.
        return createHelpHREF(ctx.getSelector());
    }

    /**
     * @deprecated Validates the service name and delegates to {@link #createHelpHREF(String)};
     * the other arguments are ignored.
     */
    @Deprecated
    public static String createHelpHREF (URLFactory urlFactory, String documentName, Object logName,
		String resourceName, Locale locale) throws Exception {
        HelpLinkHelper.validateServiceName(documentName);
        return createHelpHREF(resourceName);
    }

    /**
     * @deprecated Validates the service name and delegates to {@link #createHelpHREF(String)};
     * the other arguments are ignored.
     */
    @Deprecated
    public static String createHelpHREF (URLFactory urlFactory, String documentName, Object resourceLoader,
        String selector, Locale locale, HelpLinkHelper helpLinkHelper) throws Exception {
        HelpLinkHelper.validateServiceName(documentName);
        return createHelpHREF(selector);
    }

    /**
     * @deprecated Delegates to {@link #createHelpHREF(String)}; the other arguments are ignored.
     */
    @Deprecated
    public static String createHelpHREF (URLFactory urlFactory, Object logName, String resourceName,
		Locale locale, HashMap parameters) throws Exception {
        return createHelpHREF(resourceName);
    }

    /**
     * @deprecated Delegates to {@link #createHelpHREF(String)}; the other arguments are ignored.
     */
    @Deprecated
    public static String createHelpHREF (URLFactory urlFactory, Object logName, String resourceName,
		Locale locale, HashMap parameters, HelpLinkHelper hGWH) throws Exception {
        return createHelpHREF(resourceName);
    }

    /**
     * @deprecated Delegates to {@link #createHelpHREF(String)}; the other arguments are ignored.
     */
    @Deprecated
    public static String createHelpHREF (URLFactory urlFactory, Object logName, String resourceName,
		Locale locale) throws Exception {
        return createHelpHREF(resourceName);
    }

    /**
     * @deprecated Delegates to {@link #createHelpHREF(String)}; the other arguments are ignored.
     */
    @Deprecated
    public static String createHelpHREF (URLFactory urlFactory, Object logName, String resourceName,
		Locale locale, HelpLinkHelper hGWH) throws Exception {
        return createHelpHREF(resourceName);
    }

    /**
     * @deprecated Delegates to {@link #createHelpHREF(String)}; the other arguments are ignored.
     */
    @Deprecated
    public static String createHelpHREF (URLFactory urlFactory, String resourceName, Locale locale,
		HashMap parameters) throws Exception {
        return createHelpHREF(resourceName);
    }

    /**
     * @deprecated Delegates to {@link #createHelpHREF(String)}; the other arguments are ignored.
     */
    @Deprecated
    public static String createHelpHREF (URLFactory urlFactory, String resourceName, Locale locale) throws Exception {
        return createHelpHREF(resourceName);
    }

    /**
     * @deprecated Delegates to {@link #createHelpHREF(String)}; the other arguments are ignored.
     */
    @Deprecated
    public static String createHelpHREF (URLFactory urlFactory, String resourceName, Locale locale,
		HelpLinkHelper helpLinkHelper) throws Exception {
        return createHelpHREF(resourceName);
    }

    /**
     * @deprecated Validates the service name and delegates to {@link #createHelpHREF(String)};
     * the other arguments are ignored.
     */
    @Deprecated
    public static String createHelpHREF (URLFactory urlFactory, String serviceName, Object logName,
		String resourceName, Locale locale, HashMap parameters,
		HelpLinkHelper urlGatewayHelper) throws Exception {
        HelpLinkHelper.validateServiceName(serviceName);
        return createHelpHREF(resourceName);
    }

    /**
     * @deprecated Delegates to {@link #createHelpHREF(String)}; the other arguments are ignored.
     */
    @Deprecated
    public static String createHelpHREF (URLFactory urlFactory, String resourceName, Locale locale,
		HashMap parameters, HelpLinkHelper helpLinkHelper) throws Exception {
        return createHelpHREF(resourceName);
    }

    /**
     * @deprecated Delegates to {@link #createHelpHREF(String)}; the other arguments are ignored.
     */
    @Deprecated
    public static String createHelpHREF (URLFactory urlFactory, String resourceName,
		HashMap parameters) throws Exception {
        return createHelpHREF(resourceName);
    }

    /**
     *
     * Returns the fully qualified help link (URL) for a given <em>selector</em>.  This
     * is the minimal parameter call. This method calls
     * <code>HelpLinkHelper.createHelpHREF(String, Object)</code> using
     * <code>new Object()</code> as the requestor parameter.
     *
     *
     * @param   selector    the help topic selector for which the help topic is being requested
     *
     * @return  the fully qualified help link
     *
     * @see     #createHelpHREF(String, Object)
     */
    public static String createHelpHREF(String selector) {

        // With a fresh Object as requestor, the topic lookup is keyed by the Object class.
        return HelpLinkHelper.createHelpHREF(selector, new Object());
    }

    /**
     *
     * Returns the fully qualified help link (URL) for a given <em>selector</em> from
     * a given <em>requestor</em>.
     *
     * @param selector      the help topic selector for which the help topic is being requested
     * @param requestor     the object requesting the help link.  If <code>null</code> a new <code>Object</code> is used
     *
     * @return  the fully qualified help link
     */
    public static String createHelpHREF(String selector, Object requestor) {
        HelpLinkHelper.log.debug("createHelpHREF called with selector '" + selector + "' and requestor " + requestor);
        // Returns the selector itself when no mapping exists or the lookup fails.
        String s = HelpLinkHelper.getHelpResource(selector, requestor);
        
        // A null, empty, "null", or path-like result falls back to the categories topic, so the id
        // parameter is always a bare topic name.
        if(!HelpLinkHelper.validateHREF(s)) {
            s = HelpLinkHelper.WHC_CATEGORIES_TOPIC;
        }
        
        // The WTContext fallback is used only when SessionHelper throws WTException.
        Locale locale = null;
        try {
            locale =  SessionHelper.getLocale();
        }
        catch(WTException ex) {
            HelpLinkHelper.log.error("Unable to fetch Locale from SessionHelper, using WTContext", ex);
            locale = WTContext.getContext().getLocale();
        }
        
        // For example, wt.whc.url X, topic "OviewFolderCreate" and Locale.FRANCE give X +
        // "/index.html?id=OviewFolderCreate&locale=fr-FR".
        return HelpLinkHelper.whcWebApp + "/index.html?id=" + s + "&locale=" + HelpLinkHelper.getPreferedLocaleForHCH(locale);
    }
    
    /**
     * A null locale, or one with an empty language such as Locale.ROOT, maps to "en". Otherwise
     * the result is a BCP 47 tag, for example Locale.US gives "en-US".
     */
    private static String getPreferedLocaleForHCH(Locale loc){
        if (loc==null || loc.getLanguage().isEmpty()){
             return "en";
        }else{
            return loc.toLanguageTag();
        }
    }
    
    /**
     * This never throws. A mismatch is only reported, with the caller's stack printed at trace
     * level to locate it.
     */
    private static void validateServiceName(String s) {
        
        if(!HelpLinkHelper.SERVICE_NAME.equals(s)) {
            HelpLinkHelper.log.error(
                "Invalid help service name \"" + s + "\" requested.  \"" + HelpLinkHelper.SERVICE_NAME + "\" is the " +
                "only valid service name for looking up help resources.  Enable trace logging for " + "wt.help.HelpLinkHelper" + " to see a stack trace.");
            if(HelpLinkHelper.log.isTraceEnabled()) {
                StackTraceElement[] stElems = Thread.currentThread().getStackTrace();
                for(StackTraceElement el : stElems) {
                    HelpLinkHelper.log.trace(el);
                }
            }
        }
    }
    
    /**
     *
     * Returns the resource value configured for the <code>wt.help.HelpTemplate</code> service
     * for the given <em>selector</em> and <em>requestor</em>.
     *
     * @param selector      the help topic selector for which the help topic is being requested.
     * @param requestor     the object requesting the help link.  If <code>null</code> a new <code>Object</code> is used.
     *
     * @return  the string matching <em>selector</em>; if there is no matching element, return the <em>selector</em> parameter.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String getHelpResource(String selector, Object requestor) {
        // It starts as the selector so that every failure path below returns the selector
        // unchanged.
        String serviceName = selector;
        try {
        
            // A null requestor is replaced before any getClass() call, including the one in the
            // outer catch.
            if(requestor == null) {
            	HelpLinkHelper.log.error("Invalid requestor for help topic lookup. If a requestor is not needed then skip the xconf " +
            			"lookup by calling createHelpHREF(String)");
            	requestor = new Object();
            }
        	
            try {
                // If applicationContext is null, this throws, and the outer catch logs it and
                // returns the selector.
                serviceName = (HelpLinkHelper.applicationContext.getServiceImplementationName(
                    null, requestor.getClass(), HelpLinkHelper.SERVICE_NAME, selector));
            }
            catch(ServiceNotFoundException snfEx) {
                // A missing mapping is an expected case, so it is logged at debug only.
                HelpLinkHelper.log.debug("No help resource found for selector: " + selector, snfEx);
                serviceName = selector;
            }
        }
        catch(Exception ex) {
            HelpLinkHelper.log.error("Exception looking up help topic selector '" + selector + "' with requestor '" + requestor.getClass() + "'", ex);
        }
        return serviceName;
    }

    /**
     *
     * Evaluates <em>href</em> for null/blank and [\\/.] characters.
     *
     * <p>NULL, blank and "null" values are not valid help topic selectors, nor are
     * values containing a path separator or a dot.</p>
     *
     * @param href  the help topic selector that needs to be evaluated
     * @return  <code>true</code> if the <em>href</em> passes validation, <code>false</code> otherwise
     */
    static boolean validateHREF(String href) {
        // The null check comes first so that contains() is never called on null. For example,
        // "OviewFolderCreate" passes, while "help/x" and "a.html" fail.
        boolean invalid =
            (href == null ||
            "".equals(href) ||
            "null".equals(href) ||
            href.contains("\\") ||
            href.contains("/") ||
            href.contains("."));
        
        if(invalid) {
            HelpLinkHelper.log.error("The requested help resource \"" + href + "\" is null or contains invalid characters [.\\/].  The resource should be only the help topic " +
                    "name (i.e. \"OviewFolderCreate\").  Enable trace logging for wt.help.HelpLinkHelper to see a " +
                    "stack trace.");
            // The stack is dumped only at trace level to identify which caller passed the bad
            // value.
            if(HelpLinkHelper.log.isTraceEnabled()) {
                StackTraceElement[] stElems = Thread.currentThread().getStackTrace();
                for(StackTraceElement el : stElems) {
                    HelpLinkHelper.log.trace(el);
                }
            }
        }
        return !invalid;
    }
    
}
