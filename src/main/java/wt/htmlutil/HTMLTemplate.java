package wt.htmlutil;

import java.io.File;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import wt.httpgw.LanguagePreference;
import wt.method.MethodContext;
import wt.method.MethodServerException;
import wt.util.Cache;
import wt.util.LocalizedResource;
import wt.util.ResourceLister;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 *
 * this class is used for processing the html templates
 *
 */
public class HTMLTemplate extends LocalizedResource {

    /**
     * These constants are read once from the local wt.properties when the class loads.
     */
    private static final String WT_HOME;
    private static final String FILE_SEPARATOR;

    private static final int MAX_CACHE_SIZE;

    /**
     * <p>Should verbose template logging be turned on?</p>
     *
     * */
    private static final boolean TEMPLATE_VERBOSE;
    private static final boolean CACHE_ENABLED;
    private static final boolean PROCESS_TIMED;

    private static Cache templateCache = null;

    static {
        // All the finals are assigned inside the try. Any failure becomes
        // ExceptionInInitializerError, which makes the class unusable.
        try {
            WTProperties iProperties = WTProperties.getLocalProperties();

            WT_HOME = iProperties.getProperty("wt.home");
            CACHE_ENABLED = iProperties.getProperty("wt.template.cache.enabled", true);
            // The cache holds at most 50 entries unless wt.template.cache.size overrides it.
            MAX_CACHE_SIZE = iProperties.getProperty("wt.template.cache.size", 50);
            FILE_SEPARATOR = File.separator;
            TEMPLATE_VERBOSE = iProperties.getProperty("wt.template.cache.verbose", false);
            PROCESS_TIMED = iProperties.getProperty("wt.template.cache.timed", false);
        }
        catch(Throwable e) {
            System.err.println("Error initializing " + HTMLTemplate.class.getName());
            e.printStackTrace(System.err);
            throw new ExceptionInInitializerError(e);
        }

        // The cache is built after the try so that MAX_CACHE_SIZE is already set.
        templateCache = new Cache(MAX_CACHE_SIZE);
    }

    /**
     * Create an HTMLTemplate to process the resource matching <TT>baseName</TT>.
     * @param baseName base name of resource to be processed.
     */
    public HTMLTemplate(String baseName) {
        // For example, "templates/Foo" is looked up as "templates/Foo.html".
        super(baseName + ".html", new String[] {".htm", ".js"});
    }

    /**
     * Initialize the resource for processing, using the locale from
     * java.util.Locale.getDefault().
     */
    public void init() throws WTException {
        // The previous input is closed first so that re-initializing does not leave a stream open.
        closeInput();
        super.init(Locale.getDefault());
    }

    /**
     * Initialize the resource for processing.
     * @param locale a locale hint for localizing the resource name.
     */
    @Override
    public void init(Locale locale) throws WTException {
        closeInput();
        super.init(locale);
    }

    /**
     * Initialize the resource for processing.
     * @param locale a locale hint for localizing the resource name.
     * If <TT>updateLocale</TT> is set, then getLocale() will return this
     * value rather than locale portion of the best match.
     */
    public void init(Locale locale, boolean updateLocale) throws WTException {
        init(locale);
        // setLocale runs after init so it overrides the locale of the best match.
        if (updateLocale) super.setLocale(locale);
    }

    /**
     * Initialize the resource for processing from a preference list of Locales.
     * @param locales preference list of Locales.
     */
    @Override
    public void init(Vector locales) throws WTException {
        closeInput();
        super.init(locales);
    }

    /**
     * Return the character encoding corresponding to the best matching
     * locale determined after calling a variant of the init() method.
     * @see #init()
     * @see #init(Locale)
     * @see #init(Locale,boolean)
     * @see #init(Vector)
     * @see TemplateOutputStream#getEncoding(Locale)
     */
    public String getEncoding() {
        return TemplateOutputStream.getEncoding(super.getLocale());
    }

    /**
     * Process the resource chosen in one of the init methods to produce the desired output.
     * @param out methods and tokens will produce output appropriate to the type of this stream.
     * @param arg an optional object to be passed back to the stream with the tokens.
     */
    public void process(OutputStream out, Object arg) throws WTException {

        if(PROCESS_TIMED) {
            System.out.println("HTMLTemplate.process: Start " + new Date(System.currentTimeMillis()).toString());
        }

        try {

            String name = getResourceName();

            // Calling process() without an earlier init() uses the default locale.
            if(name == null) {
                init();
                name = getResourceName();
            }

            ProcessTemplate processor = new ProcessTemplate();

            if(CACHE_ENABLED) {

                // Cached templates are keyed by resource name and shared across threads.
                CachedHTMLTemplate template = (CachedHTMLTemplate) templateCache.get(name);

                MethodContext lContext = null;

                try {
                    lContext = MethodContext.getContext();
                }
                catch(MethodServerException mse) {
                    //A null lContext just means that the thread has no method context
                }

                //Check that this template isn't already in the cache for this thread
                if((template == null) || (lContext == null) || (lContext.get(name) == null)) {

                    File templateFile = new File(WT_HOME + FILE_SEPARATOR + "codebase" + FILE_SEPARATOR + name);
                    // File.lastModified() gives 0 for a missing file, so in that case a cached
                    // entry is never treated as stale.
                    long fileModTime = templateFile.lastModified();

                    if(template != null) {
                        if(TEMPLATE_VERBOSE) {
                            System.out.println("HTMLTemplate: Cached Template Found");
                        }

                        // Only a file newer than the cached parse causes a re-parse.
                        if(fileModTime > template.getLastModified()) {
                            if(TEMPLATE_VERBOSE) {
                                System.out.println("HTMLTemplate: Template has been modified, creating new");
                            }
                            template = null;
                        }
                    }
                    else if(TEMPLATE_VERBOSE) {
                        System.out.println("HTMLTemplate: No cached template found, creating");
                    }

                    if(template == null) {
                        // The input stream is read only when the template is parsed again. A cache
                        // hit leaves it unused.
                        template = processor.processTemplateCached(getInputStream(), arg, super.getLocale());
                        template.setLastModified(fileModTime);
                        templateCache.put(super.getResourceName(), template);
                    }

                    if(lContext != null) {
                        // This marks the template as checked for the rest of this method context.
                        lContext.put(name, name);
                    }
                }

                template.execute(out, arg, super.getLocale());
            }
            else {
                processor.processTemplate(getInputStream(), out, arg, super.getLocale());
            }
        }
        catch(WTException e) {
            // A WTException is rethrown as is, while any other exception is wrapped.
            throw e;
        }
        catch(Exception e) {
            throw new WTException(e);
        }
        finally {
            // The input is closed on every path, including cache hits and failures.
            closeInput();

            if(PROCESS_TIMED) {
                System.out.println("HTMLTemplate.process: Finish " + new Date(System.currentTimeMillis()).toString());
            }
        }
    }

    /**
     * List all templates in <TT>directory</TT>, with each name cut
     * off at its first '.'.
     * @param directory in which to search for templates.
     */
    public static String[] listBaseTemplates(String directory) throws WTException {
        int end = 0;
        int start = 0;
        int ndx = 0;
        try {
            String[] files = ResourceLister.list(directory, new TemplateFilter());
            if (files != null) {
                for (ndx = 0; ndx < files.length; ndx++) {
                    // Each listed name must contain '.'. For example, "Foo.html" gives "Foo" and
                    // "a.b.html" gives "a". A name without '.' makes substring throw, which is
                    // rethrown as WTException.
                    end = files[ndx].indexOf('.');
                    files[ndx] = files[ndx].substring(0, end);
                }
            }
            return files;
        }
        catch(Exception e) {
            throw new WTException(e);
        }
    }

    public void closeInput() {
        super.closeInputStream();
    }


    /**
     * Takes a resource name and an Accept-Language string. It prints the best match and lists the
     * templates in "templates".
     */
    public static void main(String args[]) {
        try {
            if (args.length < 2) {
                System.out.println(
                    "Usage: HTMLTemplate resourceName HTTPAcceptLanaguageString"
                );
                return;
            }

            Vector languages = LanguagePreference.getAcceptLanguagePreferences(args[1]);

            HTMLTemplate tmpl = new HTMLTemplate(args[0]);

            HTMLTemplate.setDebug(true);
            tmpl.init(languages);
            String match = tmpl.getResourceName();
            System.out.println("match: " + match);
            java.util.Locale l = tmpl.getLocale();
            if (l != null) {
                System.out.println("locale = " + l.toString());
            }

            String[] list = HTMLTemplate.listBaseTemplates("templates");
            if (list != null) for (int i = 0; i < list.length; i++) {
                System.out.println("list: " + list[i]);
            }
        }
        catch(WTException e) {
            e.printStackTrace();
        }
    }
}
