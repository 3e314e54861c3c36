/*
 * Boots the server inside a servlet container. The static block sets system properties when the
 * class loads, before any listener method runs. contextInitialized first configures log4j. It then
 * calls MethodServerMain.main unless startup is disabled by a system property. configureLog4j
 * copies 3C.properties into the system properties, then reads wt.properties through a class loaded
 * from wmx.jar, publishes wt.home and wt.logs.dir, and loads the log4j file from WEB-INF. The
 * static initialized flag allows only one startup attempt for the loaded class.
 */
package wt.method;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.log4j.jmx.LoggerRepositoryMonitor;
import wt.util.ThrowableUtils;

/**
 * A servlet context listener that will boot Windchill (by invoking <code>wt.method.MethodServerMain.main()</code>)
 * within a Java application server.
 */
public final class WTAppserverContextListener implements ServletContextListener {
    
    /** Configuration file used to configure log4j within the hosting application server. */
    public static final String LOG4J_CONFIGURATION = "WEB-INF/log4jServiceCenterApp.properties";
    
    /**
     * Static, so a second listener instance of the same loaded class sees it too; it is set before
     * startup runs, so a failed start is not retried.
     */
    private static boolean initialized;
    /**
     * Set in contextInitialized and cleared in contextDestroyed; logErrorUponLackOfJavac uses it,
     * so it must be assigned first.
     */
    private Logger logger;
    
    /**
     * Initializes WTAppserverContextListener by defining system properties
     * <dl>
     *   <dt><code>wt.appserver.mode</code></dt>
     *       <dd>defined to <code>true</code> since that's what we are</dd>
     *   <dt><code>wt.manager.serviceName</code></dt>
     *       <dd>defined to <code>InService</code> since that's what we are</dd>
     * </dl>
     * in addition to defining properties used by log4j behavior of the wrapper log4j layer.
     */
    static {
        // These run once at class load, before contextInitialized, so code that reads them during
        // startup already sees them.
        System.setProperty("wt.appserver.mode", "true");
        System.setProperty("wt.manager.serviceName", "InService");
        LogR.initProperties();
    }
    
    /** {@inheritDoc} */
    @Override public void contextInitialized(ServletContextEvent event) {
        // Checked before log4j is configured, so a repeat call does not reconfigure logging;
        // System.out is used because this instance's logger may be unset.
        if (initialized) {
            System.out.println("WARNING: Attempt to re-initialize WTAppserverContextListener!!!  Ignoring...");
            return;
        }
        logger = configureLog4j(event.getServletContext());
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // this return happens before initialized is set, so a later call would try again.
        if (Boolean.getBoolean("wt.disableWCStartup")) {
            logger.warn("Windchill startup has been disabled");
            return;
        }
        logErrorUponLackOfJavac();
        // Set before main is called, so even a throwing startup counts as the one attempt.
        initialized = true; // if startup fails we won't try again
        try {
            try {
                logger.info("Starting Windchill within appserver...");
                // InterruptedException from main is wrapped unchecked so the outer catch can log
                // and rethrow it without a throws clause.
                MethodServerMain.main(new String[0]);
                logger.info("Windchill startup complete.");
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } catch (Throwable t) {
            // Logged and rethrown so the container sees the failed start; precise rethrow compiles
            // because the try body throws only unchecked types.
            logger.error("Failed to start Windchill", t);
            throw t;
        }
    }
    
    /**
     * 3C.properties is copied first because getProperties hands System.getProperties() to the wmx
     * Properties constructor and may take wt.home from it.
     */
    private static Logger configureLog4j(ServletContext servletContext) {
        set3CProperties(servletContext);
        Properties properties = getProperties(servletContext);
        String wcLoc = properties.getProperty("wt.home");
        if (wcLoc == null) {
            throw new RuntimeException("wt.home is not set in wt.properties");
        }
        // Overwrites any wt.home system property with the value resolved from wt.properties.
        System.setProperty("wt.home", wcLoc); // log4j config may need it
        String logsDir = properties.getProperty("wt.logs.dir");
        if (logsDir == null) {
            System.out.println("WARNING: wt.logs.dir not set in wt.properties");
            // Falls back to <wt.home>/logs; mkdir creates only that last directory, while mkdirs
            // below also creates missing parents, and neither result is checked.
            File logs = new File(wcLoc, "logs");
            logs.mkdir();
            logsDir = logs.toString();
        } else {
            new File(logsDir).mkdirs();
        }
        System.setProperty("wt.logs.dir", logsDir); // needed since log4j config properties file may reference it
        // getRealPath returns null when the container cannot map the path to a file, such as an
        // unexpanded archive; logging then goes unconfigured but startup continues.
        String log4jSConfigURL = servletContext.getRealPath(LOG4J_CONFIGURATION);
        if (log4jSConfigURL != null) {
            LoggerRepositoryMonitor.loadLog4jConfig(log4jSConfigURL);
        } else {
            System.out.println("WARNING: Failed to find " + LOG4J_CONFIGURATION);
        }
        return LogR.getLogger("wt.appserver.startup");
    }
    
    // copies 3C.properties values into the system properties
    private static void set3CProperties(ServletContext servletContext) {
        Properties props = new Properties();
        File root = getDocumentBase(servletContext);
        // Three levels above the document base, e.g. document base /a/b/c/d gives
        // /a/3C.properties.
        File threeFile = new File(root.getParentFile().getParentFile().getParentFile(), "3C.properties");
        try (FileInputStream fis = new FileInputStream(threeFile);
             BufferedInputStream bis = new BufferedInputStream(fis, 4096)) {
            props.load(bis);
        } catch (IOException ieo) {
            System.err.println("Could not read 3C.properties file: " + threeFile + " - " + ieo);
            ieo.printStackTrace(System.err);
        }
        // Only where the separator is not '/', values of keys like enigma.X.home get slashes
        // converted, e.g. C:/p/q becomes C:\p\q; other keys keep their text.
        if (File.separatorChar != '/') {
            props.entrySet()
                 .forEach(entry -> {
                     String key = (String) entry.getKey();
                     if (key.startsWith("enigma.") && key.endsWith(".home")) {
                         entry.setValue(((String) entry.getValue()).replace('/', File.separatorChar));
                     }
                 });
        }
        // Existing system properties with the same keys are overwritten.
        System.getProperties().putAll(props);
    }
    
    private static File getDocumentBase(ServletContext servletContext) {
        String docBase = servletContext.getRealPath("/");
        if (docBase == null) {
            throw new RuntimeException("Failed to find document base directory");
        }
        File documentBase = new File(docBase);
        // Also rejects a path that exists as a plain file.
        if (!documentBase.isDirectory()) {
            throw new RuntimeException("Document base is not a directory: " + documentBase);
        }
        return documentBase;
    }
    
    // returns wt.properties as read by wmx.jar using its Properties class
    private static Properties getProperties(ServletContext servletContext) {
        File wtHomeDir;
        // A wt.home system property wins; otherwise the document base's parent is used, e.g.
        // document base /w/codebase gives /w.
        String wcLoc = System.getProperty("wt.home");
        if (wcLoc != null) {
            wtHomeDir = new File(wcLoc);
        } else {
            File documentBase = getDocumentBase(servletContext);
            wtHomeDir = documentBase.getParentFile();
            if (wtHomeDir == null) {
                throw new RuntimeException("wt.home cannot be found from document base: " + documentBase);
            }
        }
        File binDir = new File(wtHomeDir, "bin");
        File wmxJar = new File(binDir, "wmx.jar");
        if (!wmxJar.isFile()) {
            throw new RuntimeException(wmxJar + " does not exist!");
        }
        // The loader is closed when the try exits, after the loaded object is returned; the loaded
        // class must extend java.util.Properties for the cast to succeed.
        try (URLClassLoader wmxLoader = new URLClassLoader(new URL[] { wmxJar.toURI().toURL() })) {
            Class<?> propertiesClass = wmxLoader.loadClass("com.ptc.windchill.mx.util.Properties");
            Properties wmxProperties =
                    (Properties) propertiesClass.getConstructor(Properties.class).newInstance(System.getProperties());
            try (InputStream wt_props_stream = servletContext.getResourceAsStream("wt.properties");
                 BufferedInputStream wmx_stream = new BufferedInputStream(wt_props_stream)) {
                wmxProperties.load(wmx_stream);
            }
            return wmxProperties;
        } catch (Exception e) {
            throw new RuntimeException("Failed to read wt.properties",
                                       ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(e));
        }
    }
    
    private void logErrorUponLackOfJavac() {
        try {
            // Only probes that the javac entry class can be loaded; absence is logged and startup
            // continues.
            Class.forName("com.sun.tools.javac.Main");
        } catch (VirtualMachineError e) {
            // Rethrown so errors such as running out of memory are not reduced to a log message.
            throw e;
        } catch (Throwable e) {
            logger.error("javac not found; must include tools.jar in classpath", e);
        }
    }
    
    /** {@inheritDoc} */
    @Override public void contextDestroyed(ServletContextEvent event) {
        // initialized stays true, so a later contextInitialized on the same loaded class is
        // ignored.
        logger = null;
    }
    
}
