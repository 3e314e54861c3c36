/*
 * Applies pending CCS updates at start-up by running Ant build files, after deciding from the
 * contents of the CCSTools directories whether anything is pending. performUpdates calls
 * isUpdateNeeded, which first runs initEnv to load server properties into the static fields and
 * then sets the static installNeeded or updateNeeded flags. Only if something is pending does
 * performUpdates open the shared log stream and point an Ant logger at it. A pending install
 * aborts with an exception, while a pending update runs the install script and then the register
 * script. The log must be opened before any writeLog call, and it is closed on both success and
 * failure.
 */
package wt.intersvrcom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

import wt.util.LogOutputStream;
import wt.util.WTProperties;

public class CCSStartUpManager
{   
    /**
     * ULTRA_LIGHT through CCS_STARTUP_MANAGER_VERBOSE are filled by initEnv on every
     * isUpdateNeeded call, so the paths and switches hold no configured value before the first
     * performUpdates.
     */
    private static boolean ULTRA_LIGHT = false;

    private static String DIR_SEPARATOR = null;

    private static String CCSTOOLS_BIN_DIR = null;

    private static String CCSTOOLS_ANT_HOME = null;

    private static String CCS_STARTUP_LOG_FILE = null;

    private static boolean CCSTOOLS_ANT_DEBUG = false;
    
    private static boolean CCS_STARTUP_MANAGER_VERBOSE = false;

    /**
     * Set only by isUpdateNeeded, and only ever set to true. performUpdates reads these flags to
     * choose between aborting and running the Ant scripts.
     */
    private static boolean installNeeded = false;
    
    private static boolean updateNeeded = false;
    
    /**
     * Open only between openLog and closeLog; writeLog and writeLogException need it to be
     * non-null.
     */
    public static PrintStream log = null;
    
    public static void performUpdates() throws Exception 
    {   
        DefaultLogger consoleLogger = null;

        Object[] args = null;

        // When nothing is pending, this returns without opening the log, so no log file is written
        // on a plain start.
        if(isUpdateNeeded())
        {
            try 
            {
                openLog();

                consoleLogger = new DefaultLogger();

                if (CCSTOOLS_ANT_DEBUG) 
                {    
                    consoleLogger.setMessageOutputLevel(Project.MSG_DEBUG);   //4
                    
                    writeLog("Ant DEBUG is enabled!");
                }
                else
                    consoleLogger.setMessageOutputLevel(Project.MSG_INFO);  //2  

                consoleLogger.setOutputPrintStream(log);

                consoleLogger.setErrorPrintStream(log);

            }
            catch (IOException e) 
            {
                // Any IOException from opening the log is rethrown wrapped, and no Ant work
                // starts.
                throw new Exception ("Could not open log.  If system has more than one MwthodServer, it is possible that another Method Server is performing the update!", e);
            }

            try
            {          
                if(installNeeded)
                {
                    // A pending install is not applied here. It is thrown inside the try so the
                    // catch below logs it and closes the log before rethrowing.
                    throw new Exception("CCS is outdated!  Please upgrade the CCS to the new release level.");
                }
                
                if(updateNeeded)
                {
                    writeLog("Starting the CCS update process.");

                    String antInstallFile = CCSTOOLS_BIN_DIR + DIR_SEPARATOR + "install_ccsdsu.xml";

                    String antRegisterFile = CCSTOOLS_BIN_DIR + DIR_SEPARATOR + "register_ccsdsu.xml";

                    writeLog("CCS Update: Starting extraction and registration.");
                    
                    // The install script runs fully before the register script. Each gets its own
                    // Project, initialised the same way with ant.home set as a user property so
                    // the build file cannot override it, and then its default target is executed.
                    ProjectHelper helper = ProjectHelper.getProjectHelper();

                    Project project = new Project();

                    project.addBuildListener(consoleLogger);

                    project.addReference("ant.projectHelper", helper);                           

                    project.init();

                    project.setUserProperty("ant.home", CCSTOOLS_ANT_HOME);

                    helper.parse(project, new File(antInstallFile));

                    project.executeTarget(project.getDefaultTarget());

                    ProjectHelper registerHelper = ProjectHelper.getProjectHelper();

                    Project registerProject = new Project();

                    registerProject.addBuildListener(consoleLogger);

                    registerProject.addReference("ant.projectHelper", registerHelper);

                    registerProject.init();

                    registerProject.setUserProperty("ant.home", CCSTOOLS_ANT_HOME);

                    registerHelper.parse(registerProject, new File(antRegisterFile));

                    registerProject.executeTarget(registerProject.getDefaultTarget());

                }

                writeLog("CCS update process completed.");                
            }               
            catch(Exception e) 
            {   
                writeLog( "CCS update process aborted with exception.");

                writeLog("Please try to update manually.  Refer to the Advanced Installation Guide for details.");

                // The log is closed before the rethrow so the file is released even on failure.
                writeLogException(e);

                closeLog();

                throw e;
            }  

            closeLog();
        }
    }

    private static boolean isUpdateNeeded() throws Exception 
    {
        initEnv();
        
        // This local result shadows the static updateNeeded field. Both are set together for the
        // update case, while the install case sets the static installNeeded instead.
        boolean updateNeeded = false;
        
        printOnDebug("CCSStartUpManager: DEBUG isCCSInstall=[" + ULTRA_LIGHT + "]!");
        
        // Only ultra-light installations are checked; otherwise false is returned without touching
        // the file system.
        if (!ULTRA_LIGHT)
            return updateNeeded;
        
        File updateDir = new File(InterSvrComConstants.CCS_UPGRADE_DIR);    
        
        
            // check for ser pack 
        if (updateDir.exists())
        {
            int noOfFilesInUpdate = updateDir.list().length;
            // Any entry at all in the update directory counts as a pending update, and the install
            // directory is then skipped.
            if (noOfFilesInUpdate != 0) 
            {
                updateNeeded = true;
                CCSStartUpManager.updateNeeded = true;

            }                     
        }
        
        
        //
        // check for new ccs installs
        File installdir = new File(InterSvrComConstants.CCS_INSTALL_DIR);    
        File installCompleteFiles = new File(InterSvrComConstants.REPLICA_CCS_COMPELTED_INSTALL_DIR);
        if (!updateNeeded && installdir.exists())
        {
            File installFiles [] = installdir.listFiles();
            printOnDebug( " Does install directory contain files " + (installFiles != null ? installFiles.length+"" : "null"));
            if ( installFiles != null && installFiles.length != 0)
            {
                if (!installCompleteFiles.exists())
                { 
                    installCompleteFiles.mkdir();
                }
                
                File []  completedInstallFiles = installCompleteFiles.listFiles();
                printOnDebug( " Does completed_files directory contain files " + (completedInstallFiles != null ? completedInstallFiles.length +"" : "null"));
     
                // A non-empty completed directory means an earlier install was moved there and
                // never cleared. In that case the install files stay put and the console error is
                // printed. Example: one completed file and two install files leave two entries, so
                // installNeeded becomes true.
                if (completedInstallFiles != null &&  completedInstallFiles.length > 0)
                {
                   System.err.println("\n\n\t!!!ERROR !!! Administator please install of new service pack to which master has upgraded, \n\t After successful installation, delete the files from completedInstall directory\n\n");
                }
                else if (completedInstallFiles != null && completedInstallFiles.length == 0)
                {
                    printOnDebug("This is a normal condition - completedInstall does not has files - moving files from install to completedInstall");
                    
                    // Each file is moved rather than copied. A failed rename throws and stops the
                    // check, leaving the remaining files in place.
                    for (File f : installFiles)
                    {
                        String fname = f.getName();
                        printOnDebug("Moving file :  " + fname);
                        if (!f.renameTo(new File(installCompleteFiles, fname)))
                        {
                            throw new IOException("CCS Update. Cleanup: Could not move file [" + 
                                    f.getCanonicalPath() + "] to directory [" + 
                                    installCompleteFiles.getCanonicalPath() + "].");
                        }
                    }
                }
            }
            
            // The directory is listed again after any moves, so an install is flagged only for
            // files still there. Two files moved into an empty completed directory leave zero
            // entries, so no install is flagged.
            String installablesList[] = installdir.list();
            
            if (installablesList != null && installablesList.length != 0)
            {
                printOnDebug(" no of after_rester_install_files :  " + installablesList.length);
                updateNeeded =true;
                CCSStartUpManager.installNeeded = true;
            }
                
        }
        
        
        printOnDebug("CCSStartUpManager: DEBUG Install [" + installNeeded+"], update [" + CCSStartUpManager.updateNeeded +"]!");
        
        return updateNeeded;

    }

    private static void initEnv() throws Exception 
    {
        // load the properties
        WTProperties wtProps = WTProperties.getServerProperties();

        // Properties are read fresh on every call. The bin path uses the configured dir.sep, while
        // the log path uses File.separator.
        ULTRA_LIGHT =  wtProps.getProperty( "wt.intersvrcom.ultraLight", false);

        DIR_SEPARATOR = wtProps.getProperty("dir.sep");

        String rootDir = wtProps.getProperty("wt.home");

        CCSTOOLS_BIN_DIR = rootDir + DIR_SEPARATOR + "bin" + DIR_SEPARATOR + "CCSTools";

        String logDir = wtProps.getProperty("wt.logs.dir");

        // Without wt.logs.dir, the log goes under the logs folder of wt.home.
        if (logDir  == null)
        {
            String wtHome = wtProps.getProperty("wt.home");

            logDir = wtHome + File.separator +"logs";
        }

        CCS_STARTUP_LOG_FILE = logDir + File.separator + "CCSStartUp.log";


        CCSTOOLS_ANT_DEBUG = wtProps.getProperty("wt.intersvrcom.CCSStartUp.ant.debug", false);

        CCSTOOLS_ANT_HOME = wtProps.getProperty("wt.env.ANT_HOME", "");

        CCS_STARTUP_MANAGER_VERBOSE = wtProps.getProperty("wt.intersvrcom.CCSStartUpManager.verbose",false);

        // The reset runs after every value has been copied into the static fields.
        WTProperties.reset();
    }
    
    private static void printOnDebug (String msg)
    {
        if (CCS_STARTUP_MANAGER_VERBOSE)
        {
            System.out.println("[CCSStartupManager] " + msg);
        }
    }

    /**
     * Each line goes both to the log, flushed at once, and to standard output.
     */
    private static void writeLog(String line) {
        log.println(line);
        log.flush();
        System.out.println(line);
    }


    private static synchronized void openLog() throws IOException 
    {        
        FileOutputStream out = null;

        try 
        {
            // The file is opened in append mode so entries from earlier runs are kept.
            out = new FileOutputStream(CCS_STARTUP_LOG_FILE, true);
        }
        catch (IOException e) 
        {
            String parent = new File(CCS_STARTUP_LOG_FILE).getParent();

            if (parent != null) 
            {
                // The open is retried once, and only when mkdirs reports it created the
                // directories; otherwise the original exception is rethrown.
                if (new File(parent).mkdirs())
                {
                    out = new FileOutputStream(CCS_STARTUP_LOG_FILE, true);
                }
            }

            if (out == null)
            {
                throw e;
            }
        }

        log=  new PrintStream(new LogOutputStream(out, "CCSStartupLog", false)); 
    }

    private static void writeLogException(Throwable t) 
    {
        log.println(t.getMessage());
        t.printStackTrace(log);
        log.flush();
    }    

    /**
     * Nulling the stream makes repeated calls harmless and marks the log as closed.
     */
    private static void closeLog() throws IOException 
    {
        if (log != null) 
        {
            log.flush();

            log.close();

            log = null;
        }
    }
}
