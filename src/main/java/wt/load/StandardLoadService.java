package wt.load;

import com.lcs.wc.load.LoadProductSizeCategory;
import com.lcs.wc.util.LCSProperties;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.WTObject;
import wt.feedback.StatusFeedback;
import wt.inf.container.ClassicContainerNotFoundException;
import wt.inf.container.ContainerPath;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.clientAccess.IXBExpImpStatus;
import wt.ixb.clientAccess.IXBStreamer;
import wt.ixb.publicforapps.ApplicationImportHandlerTemplate;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.pom.Transaction;
import wt.recent.RecentlyVisitedHelper;
import wt.services.StandardManager;
import wt.session.SessionMgr;
import wt.util.InstalledProperties;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;

/**
 * Implementation of the Load Service
 */
public class StandardLoadService extends StandardManager implements LoadService, Serializable {
	private static final Logger logger = LogR.getLogger(StandardLoadService.class.getName());
    /**
     *	Name of the resource file
     */
    private final static String RESOURCE = "wt.load.loadResource";

    /**
     * Name of this class
     */
    private final static String CLASSNAME = StandardLoadService.class.getName() ;

    /**
     * Verbose flag
     */
    private final static boolean VERBOSE;

    /**
     * Flag for running everything in one transaction
     */
    private final static boolean ONE_TRANSACTION;
	
	private static final String SERVICE_NAME = "LoadService";
	private static final String COMMAND_LINE="Command line";
	
    /**
     * Reads the wt.load.* properties.
     */
	 static {
        // Read once when the class loads; both flags default to false. Any failure is rethrown as
        // ExceptionInInitializerError, so the class cannot be used until these properties can be
        // read.
        try {
             WTProperties properties = WTProperties.getLocalProperties() ;
             VERBOSE = properties.getProperty("wt.load.verboseServer",false) ;
             ONE_TRANSACTION =
             properties.getProperty("wt.load.oneTransactionBlock",false) ;
        } catch( java.lang.Throwable t ) {
             System.err.println("LoadService: Error reading wt.load.* properties" ) ;
             t.printStackTrace(System.err);
             throw new ExceptionInInitializerError( t ) ;
        }
		
    }
	private static boolean DEBUG = true;
	/**
	 * Charset used to decode data files in both line-based loaders; it is UTF-8 when the property
	 * is unset.
	 */
	private static final String fileEncoding = LCSProperties.get("com.lcs.wc.load.Charset", "UTF-8");
   /**
    * Returns the name of this conceptual class.
    *
    * @return the name of this conceptual class as a String.
    **/
    public String getConceptualClassname()
    {
        return CLASSNAME ;
    }

    /**
     * Creates a new service instance.
     * @return the new service instance.
     * @throws WTException if a new instance could not be initialized.
     */
    public static StandardLoadService newStandardLoadService() throws WTException
    {
        StandardLoadService instance = new StandardLoadService() ;
        // The instance is initialized before it is returned, so callers never receive an
        // uninitialized service.
        instance.initialize() ;
        return instance;
    }

    /**
     * Loads data based on the data and map files.
     * @param dataFilename data file name which contains the command lines and data to be loaded
     * @param mapFilename  data/method mapping filename, contains the set of mappings between the commands and methods to be called
     * @param outFilename	report output filename, contains the set of results of the processing
     * @param token delimits command lines and data.
     * @param method standard or update
     * @param user user to create data as/ user to assign ownership to
     * @param cmd_line command line arguements to pass to processing methods
     **/
    public void load( String dataFilename , String mapFilename, String outFilename, String token, String method, String user, Hashtable cmd_line) throws WTException{
        // Delegates with the transaction mode taken from wt.load.oneTransactionBlock.
        load( dataFilename, mapFilename, outFilename, token, method, user, cmd_line, ONE_TRANSACTION ) ;
    }

    /**
     * Imports the data from the legacy files.
     * @param dataFileName data file name which contains the command lines and data to be loaded
     * @param map_file  data/method mapping filename, contains the set of mappings between the commands and methods to be called.
     * @param log_file	report output filename, contains the set of results of the processing
     * @param token delimits command lines and data.
     * @param method standard or update
     * @param user user to create data as/ user to assign ownership to
     * @param cmd_line command line arguements to pass to processing methods
     **/
    public void importData(String dataFileName,
    					String map_file, 
    					String log_file,
    					String token, 
    					String method, 
    					String user, 
    					Hashtable cmd_line) throws WTException{
    	if (VERBOSE)
    		LoadServerHelper.printMessage("LoadService: Starting preload processing");
    	
    	// initialize user to be passed in
		initializeUser( user );
		setBypassRecent(true);
		DataMap map = new DataMap(map_file, "~");

    	// load objects from file
		if (VERBOSE) 
			LoadServerHelper.printMessage("LoadService: Starting load processing");

			FileInputStream is = null;
			BufferedReader ds = null;
	    	StringBuffer errorBuff = new StringBuffer();
	        Transaction trx = new Transaction() ;
	        int line_number = 0 ;
	        boolean linesCompleted = false;
			try 
			{
				// Here the transaction mode comes only from wt.load.oneTransactionBlock; the
				// eight-argument load takes it as a parameter instead.
				if (ONE_TRANSACTION) {
					trx.start() ;
				}
		        initiateCache();
	            String line_str ;
		    	String classname = null ;
		    	boolean flag = false ;

				is = new FileInputStream(dataFileName);
		        ds = new BufferedReader(new InputStreamReader(is, fileEncoding));

	            while ( ( line_str = ds.readLine() ) != null ) 
	            {
	                line_number++ ;
					Object[] inserts = { dataFileName, String.valueOf(line_number) };
					MethodContext.getContext().sendFeedback( new StatusFeedback( WTMessage.getLocalizedMessage( RESOURCE, "9", inserts ) ) );
					
	                /*  pass over comments or blank lines  */
	                if( line_str.startsWith("#") ) 
	                    continue ;
	                line_str = line_str.trim() ;
	                if( line_str.length() == 0 ) 
	                    continue ;

		            /*  check for trailing tokens	  */
		    		if( token != null && line_str.endsWith(token)  ) 
		    			flag = true ;
		    		else 
		    			flag = false ;

		    		wtStringTokenizer st ;
		    		if( token != null )
		    			st = new wtStringTokenizer( line_str, token ) ;
		    		else
		    			st = new wtStringTokenizer( line_str ) ;

		    		if( st.hasMoreTokens() )  classname = st.nextToken();

		    		Vector valuelist = new Vector();
		    		while( st.hasMoreTokens() ) 
		    		{
		    			valuelist.addElement( st.nextToken() );
		    		}

		            if( flag ) 
		            	valuelist.addElement( "" );

		            if( VERBOSE ) 
		            	System.out.println("LoadService: Vector valuelist with " + valuelist.size() + " elements: " + valuelist.toString() );

		            // gets the pertinent stuff from the map
		            Hashtable nv = map.makeNvHash( classname, method, valuelist);
		            String methodCall = map.getCallMap( classname, method );
		            String currentPrincipal;

		            if (VERBOSE)
		            	System.out.println( "LoadService: Getting current user.");

		            currentPrincipal = SessionMgr.getPrincipal().getName();		// get current user...

		            if (VERBOSE) 
		            	System.out.println( "LoadService: Current user is <" + currentPrincipal + ">.");

		    		// if you do not receive a valid object
		    		if( nv == null || methodCall.equals("") || methodCall == null ) 
		    		{
		    			LoadServerHelper.printMessage("LoadService: "+method+"/"+methodCall+" not completed due to datafile/mapfile format problems.");
		    			Object[] param = {String.valueOf(line_number),dataFileName} ;
		    			throw new WTException( WTMessage.getLocalizedMessage( RESOURCE,
		    												 "7",
		    												 param)) ;
		    		}

		            String just_method;
		            String methodPath;
		            int i = methodCall.lastIndexOf('.');
		            methodPath = methodCall.substring(0, i);
		            just_method = methodCall.substring(i+1);

		            if( VERBOSE ) 
		            	System.out.println("LoadService: methodPath = <" + methodPath + "> method name = <" + just_method + ">");

		    		// get the class and the method to call
		    		Class methodClass = Class.forName( methodPath );
		    		Class[]	arg_types = new Class[] { Hashtable.class, Hashtable.class, Vector.class };
		    		Object parmObject[] = new Object[3];
		    		parmObject[0]= nv;
		    		parmObject[1]= cmd_line;
		    		Vector return_objects = new Vector();
		    		parmObject[2]= return_objects;
		    		Method method_to_run =methodClass.getMethod( just_method, arg_types );

		            boolean success = false ;
		            Transaction single_trx = new Transaction() ;
		            try 
		            {
		                single_trx.start() ;
		                Boolean returnValue = (Boolean)method_to_run.invoke( null, parmObject );
		                success = returnValue.booleanValue() ;
		                if( success ) 
		                    single_trx.commit() ;
		                else 
		                    single_trx.rollback() ;
		                single_trx = null ;
		            } catch( IllegalAccessException e ) {
		                if( ONE_TRANSACTION ) {
		                    trx.rollback() ;
		                    trx = null ;
		                }
		                LoadServerHelper.printMessage("LoadService: method from datafile not accessible: " + e);
		                Object[] param = {String.valueOf(line_number),dataFileName} ;
		                throw new WTException( WTMessage.getLocalizedMessage( RESOURCE,
		                                                         "7",
		                                                         param)) ;
		            } catch( IllegalArgumentException e ) {
		                if( ONE_TRANSACTION ) {
		                    trx.rollback() ;
		                    trx = null ;
		                }
		                LoadServerHelper.printMessage("LoadService: arguments for method from datafile not compatible with this usage: " + e);
		                Object[] param = {String.valueOf(line_number),dataFileName} ;
		                throw new WTException( WTMessage.getLocalizedMessage( RESOURCE,
		                                                         "7",
		                                                         param)) ;
		            } catch( InvocationTargetException e ) {
		                if( ONE_TRANSACTION ) {
		                    trx.rollback() ;
		                    trx = null ;
		                }
		                Throwable targetE = e.getTargetException();
		                LoadServerHelper.printMessage("LoadService: method from datafile threw an exception: " + targetE);
		                Object[] param = {String.valueOf(line_number),dataFileName} ;
		                throw new WTException( targetE,
		                                    WTMessage.getLocalizedMessage( RESOURCE,
		                                                         "7",
		                                                         param)) ;
		            } finally {
		                if( single_trx != null ) single_trx.rollback() ;
		            }
		            printLoadData( success, nv, classname, method, methodCall, line_number, return_objects );
		            LoadServerHelper.changePrincipal(currentPrincipal);		// changes back to <currentPrincipal>

		            if( !success ) {
		                if(errorBuff.length() > 0)
		                    errorBuff.append(", ");
		                errorBuff.append(String.valueOf(line_number));
		            }
	            }
	            if( ONE_TRANSACTION && trx != null ) {
	                trx.commit() ;
	                trx = null ;
	            }
	            linesCompleted = true;
	    	} 
			catch (IOException e)
			{
				printStackTrace( e );
				LoadServerHelper.printMessage("LoadService: File Read Error: " + e);
				Object[] param = {String.valueOf(line_number),dataFileName} ;
	            throw new WTException( WTMessage.getLocalizedMessage( RESOURCE,
	                                                     "7",
	                                                     param)) ;
			}
			catch( NoSuchMethodException e )
			{
				printStackTrace( e );
				LoadServerHelper.printMessage("LoadService: method from datafile not found: " + e);
				Object[] param = {String.valueOf(line_number),dataFileName} ;
	            throw new WTException( WTMessage.getLocalizedMessage( RESOURCE,
	                                                     "7",
	                                                     param)) ;
			}
			catch( NullPointerException e )
			{
				printStackTrace( e );
				LoadServerHelper.printMessage("LoadService: method or data were null: " + e);
				Object[] param = {String.valueOf(line_number),dataFileName} ;
	            throw new WTException( WTMessage.getLocalizedMessage( RESOURCE,
	                                                     "7",
	                                                     param)) ;
			}
			catch (ClassNotFoundException e)
			{
				printStackTrace( e );
				LoadServerHelper.printMessage("LoadService: method to call not found: " + e);
				Object[] param = {String.valueOf(line_number),dataFileName} ;
	            throw new WTException( WTMessage.getLocalizedMessage( RESOURCE,
	                                                     "7",
	                                                     param)) ;
			} finally {
				if( ONE_TRANSACTION && trx != null)
				{
					trx.rollback();
				}
		    	removeCache();
		    	
				try
				{
					if (ds != null)
					{
						ds.close();
					}
					if (is != null)
					{
						is.close();
					}
				}
				catch (IOException e)
				{
					LoadServerHelper.printMessage("LoadService: File Read Error: " + e);
					Object[] param = {String.valueOf(line_number),dataFileName} ;
		            throw new WTException( WTMessage.getLocalizedMessage( RESOURCE,
		                                                     "7",
		                                                     param)) ;
				}
				setBypassRecent(false);
				if (linesCompleted && errorBuff.length() > 0) {
					Object[] param = {errorBuff.toString(),dataFileName} ;
					throw new WTException( WTMessage.getLocalizedMessage( RESOURCE,
	                                                     "8",
	                                                     param));
				}
				setBypassRecent(false);
			}
    	}
	
    
    
    /**
     * Loads data based on the data and map files
     * @param dataFilename data file name which contains the command lines and data to be loaded
     * @param mapFilename  data/method mapping filename, contains the set of mappings between the commands and methods to be called
     * @param outFilename	report output filename, contains the set of results of the processing
     * @param token delimits command lines and data.
     * @param method standard or update
     * @param user user to create data as/ user to assign ownership to
     * @param cmd_line command line arguements to pass to processing methods
     * @param oneTransaction run load in one transaction
     **/
    
    public void load( String dataFilename , String mapFilename, String outFilename,
    					String token, String method, String user, Hashtable cmd_line, boolean oneTransaction ) throws WTException 
    {
    	FileInputStream is = null;
		BufferedReader ds = null;
		int line_number = 0 ;
		// Comma-separated numbers of the lines whose loader returned false, e.g. "3, 7". They are
		// reported together once the whole file has been read.
		String errorLines = "";
		boolean linesCompleted = false;
		MethodContext context =  MethodContext.getContext();
        Transaction trx = new Transaction() ;

    	if (VERBOSE) 
    		LoadServerHelper.printMessage("LoadService: Starting preload processing");

		// The user is switched before any line runs; a null or empty name keeps the current
		// session user.
		initializeUser(user);
		setBypassRecent(true);
		DataMap map = new DataMap(mapFilename, "~");

		if (VERBOSE)
			LoadServerHelper.printMessage("LoadService: Starting load processing");

		LoadProductSizeCategory.initializeFailedLogPath();
		try
		{
	        // In one-transaction mode each per-line transaction below runs inside this one, so
	        // nothing is final until the commit after the loop.
	        if( oneTransaction ) 
	        	trx.start() ;

	        // The cache lives in the method context for the whole file and is removed in the
	        // finally block, even when loading fails.
	        initiateCache();
	    	String line_str ;
	    	String classname = null ;
	    	boolean flag = false ;

			is = new FileInputStream(dataFilename);
	        ds = new BufferedReader( new InputStreamReader(is, fileEncoding));

            while ( ( line_str = ds.readLine() ) != null ) 
            {
                // Counted before the comment and blank checks, so reported numbers match the
                // physical lines of the file.
                line_number++ ;
				Object[] inserts = { dataFilename, String.valueOf(line_number) };
				// Progress feedback is sent for every physical line, including comments and blank
				// lines.
				context.sendFeedback( new StatusFeedback( WTMessage.getLocalizedMessage( RESOURCE, "9", inserts ) ) );
				
            
                /*  pass over comments or blank lines  */
                
                if( line_str.startsWith("#") ) 
                    continue ;
                // The '#' test runs before trimming, so only a '#' in the first column marks a
                // comment; an indented '#' line is treated as data.
                line_str = line_str.trim() ;
                if( line_str.length() == 0 ) 
                    continue ;

	            /*  check for trailing tokens	  */
	    		if( token != null && line_str.endsWith(token)  ) 
	    			flag = true ;
	    		else 
	    			flag = false ;

	    		wtStringTokenizer st;
	    		if( token != null )
	    		{
	    			st = new wtStringTokenizer( line_str, token );
	    		}
	    		else
	    		{
	    			st = new wtStringTokenizer( line_str );
	    		}

	    		// The first field selects the map entry; the remaining fields are its values, in
	    		// order.
	    		if( st.hasMoreTokens() ) 
	    			classname = st.nextToken();
	    		
	    		Vector valuelist = new Vector();
	    		while( st.hasMoreTokens() ) 
	    		{
	    			valuelist.addElement( st.nextToken() );
	    		}

	            // A line ending in the delimiter gets one extra empty value after its parsed
	            // fields, so a trailing empty field still counts as a value.
	            if( flag ) 
	            	valuelist.addElement( "" );

	            if( VERBOSE ) 
	            	System.out.println("LoadService: Vector valuelist with " + valuelist.size() + " elements: " + valuelist.toString() );

	            // gets the pertinent stuff from the map
	            Hashtable nv = map.makeNvHash( classname, method, valuelist);
	            String methodCall = map.getCallMap( classname, method );
	            String currentPrincipal;
	            
	            if (VERBOSE)
	            	System.out.println( "LoadService: Getting current user." );
	            
	            // Captured before the loader runs and restored after it, so a loader that changes
	            // the principal does not carry that user into the next line.
	            currentPrincipal = SessionMgr.getPrincipal().getName();		// gets current user...
	            
	            if (VERBOSE)
	            	System.out.println( "LoadService: Current user is <" + currentPrincipal + ">." );
	            
	    		// if you do not receive a valid object
	    		if( nv == null || methodCall.equals("") || methodCall == null ) 
	    		{
	    			// A line with no usable map entry aborts the whole file, not just this line.
	    			LoadServerHelper.printMessage("LoadService: "+method+"/"+methodCall+" not completed due to datafile/mapfile format problems.");
	    			Object[] param = {String.valueOf(line_number),dataFilename} ;
	    			throw new WTException( WTMessage.getLocalizedMessage(RESOURCE,
	    												 "7",
	    												 param)) ;
	    		}

	            String just_method;
	            String methodPath;
	            // Splits the fully qualified call at its last dot, e.g. "a.b.Loader.create" gives
	            // class "a.b.Loader" and method "create".
	            int i = methodCall.lastIndexOf('.');
	            methodPath = methodCall.substring(0, i);
	            just_method = methodCall.substring(i+1);

	            if(VERBOSE)
	            	System.out.println("LoadService: methodPath = <" + methodPath + "> method name = <" + just_method + ">");

	    		// get the class and the method to call
	    		Class methodClass = Class.forName( methodPath );
	    		// Loader methods must be public and static, take (Hashtable, Hashtable, Vector)
	    		// and return Boolean; invoke is called with a null target.
	    		Class[]	arg_types = new Class[] { Hashtable.class, Hashtable.class, Vector.class };
	    		Object parmObject[] = new Object[3];
	    		parmObject[0]= nv;
	    		parmObject[1]= cmd_line;
	    		// Filled by the loader with created objects or messages, which printLoadData
	    		// reports.
	    		Vector return_objects = new Vector();
	    		parmObject[2]= return_objects;
	    		Method method_to_run =methodClass.getMethod( just_method, arg_types );

	            boolean success = false ;
	            // Each line runs in its own transaction: committed when the loader returns true,
	            // rolled back when it returns false.
	            Transaction single_trx = new Transaction() ;
	            try 
	            {
	                single_trx.start() ;
	                Boolean returnValue = (Boolean)method_to_run.invoke( null, parmObject );
	                success = returnValue.booleanValue() ;
	                if( success ) 
	                    single_trx.commit() ;
	                else 
	                    single_trx.rollback() ;
	                // Cleared once committed or rolled back, so the finally block rolls back only
	                // when the call threw.
	                single_trx = null ;
	            } catch( IllegalAccessException e ) {
	                // A throwing loader aborts the file. The outer transaction is rolled back here
	                // and nulled so that the outer finally does not roll it back a second time.
	                if( oneTransaction ) {
	                    trx.rollback() ;
	                    trx = null ;
	                }
	                LoadServerHelper.printMessage("LoadService: method from datafile not accessible: " + e);
	                Object[] param = {String.valueOf(line_number),dataFilename} ;
	                throw new WTException( WTMessage.getLocalizedMessage( RESOURCE,
	                                                         "7",
	                                                         param)) ;
	            } catch( IllegalArgumentException e ) {
	                if( oneTransaction ) {
	                    trx.rollback() ;
	                    trx = null ;
	                }
	                LoadServerHelper.printMessage("LoadService: arguments for method from datafile not compatible with this usage: " + e);
	                Object[] param = {String.valueOf(line_number),dataFilename} ;
	                throw new WTException( WTMessage.getLocalizedMessage( RESOURCE,
	                                                         "7",
	                                                         param)) ;
	            } catch( InvocationTargetException e ) {
	                if( oneTransaction ) {
	                    trx.rollback() ;
	                    trx = null ;
	                }
	                Throwable targetE = e.getTargetException();
	                LoadServerHelper.printMessage("LoadService: method from datafile threw an exception: " + targetE);
	                Object[] param = {String.valueOf(line_number),dataFilename} ;
	                // The loader's own exception is kept as the cause.
	                throw new WTException( targetE,
	                                    WTMessage.getLocalizedMessage( RESOURCE,
	                                                         "7",
	                                                         param)) ;
	            } finally {
	                if( single_trx != null ) single_trx.rollback() ;
	            }
	            printLoadData( success, nv, classname, method, methodCall, line_number, return_objects );
	            // Reached only when the loader returned normally; after an exception the principal
	            // stays as the loader left it.
	            LoadServerHelper.changePrincipal(currentPrincipal);		// changes back to <currentPrincipal>
	            
	            // A false return only records the line; loading continues with the next line.
	            if( !success ) {
	                if(errorLines.length() > 0)
	                    errorLines += ", ";
	                errorLines+= String.valueOf(line_number);
	            }
            }
            // Reached only when no line threw. The whole file commits here even if some lines
            // returned false; those lines are reported afterwards.
            if( oneTransaction && trx != null ) {
                trx.commit() ;
                trx = null ;
            }
            linesCompleted = true;
    	} 
		catch (IOException e)
		{
			printStackTrace( e );
			LoadServerHelper.printMessage("LoadService: File Read Error: " + e);
			Object[] param = {String.valueOf(line_number),dataFilename} ;
            throw new WTException( WTMessage.getLocalizedMessage( RESOURCE,
                                                     "7",
                                                     param)) ;
		}
		catch( NoSuchMethodException e )
		{
			printStackTrace( e );
			LoadServerHelper.printMessage("LoadService: method from datafile not found: " + e);
			Object[] param = {String.valueOf(line_number),dataFilename} ;
            throw new WTException( WTMessage.getLocalizedMessage( RESOURCE,
                                                     "7",
                                                     param)) ;
		}
		catch( NullPointerException e )
		{
			// A NullPointerException anywhere in the loop is reported with the same per-line
			// message "7" as the other failures.
			printStackTrace( e );
			LoadServerHelper.printMessage("LoadService: method or data were null: " + e);
			Object[] param = {String.valueOf(line_number),dataFilename} ;
            throw new WTException( WTMessage.getLocalizedMessage( RESOURCE,
                                                     "7",
                                                     param)) ;
		}
		catch (ClassNotFoundException e)
		{
			printStackTrace( e );
			LoadServerHelper.printMessage("LoadService: method to call not found: " + e);
			Object[] param = {String.valueOf(line_number),dataFilename} ;
            throw new WTException( WTMessage.getLocalizedMessage( RESOURCE,
                                                     "7",
                                                     param)) ;
		} finally {
			// Still non-null only if the loop did not finish and no catch above has already rolled
			// it back.
			if( oneTransaction && trx != null)
			{
				trx.rollback() ;
			}
	    	removeCache();
	    	
			try
			{
				if (ds != null)
				{
					ds.close();
				}
				if (is != null)
				{
					is.close();
				}
			}
			catch (IOException e)
			{
				LoadServerHelper.printMessage("LoadService: File Read Error: " + e);
				Object[] param = {String.valueOf(line_number),dataFilename} ;
	            throw new WTException( WTMessage.getLocalizedMessage( RESOURCE,
	                                                     "7",
	                                                     param)) ;
			}
			setBypassRecent(false);
			// Raised after cleanup, so by this point the cache is gone and the file is closed. In
			// one-transaction mode the data committed above stays in place.
			if (linesCompleted && errorLines.length() > 0)
			{
				Object[] param = { errorLines, dataFilename } ;
				throw new WTException( WTMessage.getLocalizedMessage( RESOURCE,
                                                     "8",
                                                     param));
			}
		}
	}

    /**
     * Imports data from an ixb file.
     * @param fileName data file name which contains the data to be loaded
     * @param log_file	report output filename, contains the set of results of the processing
     * @param method standard or update
     * @param user user to create data as/ user to assign ownership to
     * @param cmd_line command line arguements to pass to processing methods
     * @param ruleFile The IXBStreamer which contains the rule file. If null, this operation is
     * attempted without rule resolution.
     * @throws WTException if there is a problem.
     */
    public void load( String fileName,
    				String log_file, 
    				String method,
    	     		String user,
    	     		Hashtable cmd_line,
    	     		IXBStreamer ruleFile
    	            ) throws WTException{
    	if (VERBOSE) 
    		LoadServerHelper.printMessage("LoadService: Starting preload processing");

    	// initialize user to be passed in
		StandardLoadService.this.initializeUser( user );
		
		FileInputStream stream = null;
		try{
	    	// Without a rule file, the import runs with no rule resolution.
	    	String ruleFileName = null;
	    	if (ruleFile != null)
	    		ruleFileName = ruleFile.getFile().getAbsolutePath();
	    	setBypassRecent(true);
			IXBExpImpStatus result = new IXBExpImpStatus();
			ImportHandler handler = new ImportHandler( result, fileName );
    		Boolean overrideConflicts = new Boolean( true );
    		
    		int x = fileName.lastIndexOf("\\");
    		fileName.substring( x + 1 );
    		System.out.println("Processing data file: " + fileName );
    		stream = new FileInputStream( fileName );
			IxbDocument doc = IxbHelper.newIxbDocument( stream, true );
				
			// CONT_PATH selects the target container. Without it the classic container is used,
			// falling back to the exchange when no classic container exists.
			String contPath = (String)cmd_line.get( "CONT_PATH" );
			System.out.println("Getting container path= '" + (contPath==null ? "" : contPath) + "'");
			
			WTContainerRef targetContainer = null;
			if (contPath == null){
		    	// The missing path is reported as an error only where PDM is not installed; the
		    	// fallback runs in either case.
		    	if(!InstalledProperties.isInstalled("Windchill.WindchillPDM")){
		    		System.out.println( "ERROR: Container path not set for this file, contact the author of the loadFile");
		    		System.out.println( "FIX THE LOAD FILE SET!");
		    	}
		    	try{
		    		System.out.println("Using the Windchill PDM container. If it doesn't exist will use the exchange instead.");
		    		targetContainer = WTContainerHelper.getClassicRef();
		    	}catch(ClassicContainerNotFoundException ccnfe){
		    		if (DEBUG) System.out.println("Could not find Windchill PDM container, using exchange instead");
		    		targetContainer = WTContainerHelper.getExchangeRef();
		    	}
			}
			else
				targetContainer = WTContainerHelper.service.getByPath( contPath );
			// A failure to print the container path is only logged; the import still goes ahead
			// with the container already found.
			try{
				ContainerPath contPathObj = WTContainerHelper.getContainerPath( targetContainer );
				System.out.println("Using container with path= '" + (contPathObj==null ? "" : contPathObj.getExternalForm()) + "'");
			}catch(Exception e){
				System.out.println("Using container " + targetContainer);
				System.out.println("Error getting container path for target container:");
				e.printStackTrace();
			}
				
			Importer importer = IxbHelper.newImporter( handler,
					targetContainer,
					IxbHelper.STANDARD_DTD,
					ruleFileName,
					null, 	// policy file name
					null, 	// mapper file name
					null, 	// exim delegate file name
					overrideConflicts,
					new Boolean( true ) );

			// The command-line table is placed in the importer context under "Command line".
			importer.generalContext.put( "Command line", cmd_line );
			if( VERBOSE ) LoadServerHelper.printMessage("StandardLoadService: command line in importer=" + importer.generalContext.get("Command line"));		    

			

			handler.userLogLevel = 10;

			importer.doImport( doc );
				
			importer.finalizeImport();
    	} catch( Exception e ) {
           // Every failure, including a missing data file, reaches the caller.
           throw new WTException( e );
    	} finally {
    		closeStream( stream );
    		setBypassRecent(false);
    	}
    }
    
    /**
     * Imports data from an ixb file
     * @param fileName data file name which contains the data to be loaded
     * @param log_file	report output filename, contains the set of results of the processing
     * @param method standard or update
     * @param user user to create data as/ user to assign ownership to
     * @param cmd_line command line arguements to pass to processing methods
     * @param ruleFile The IXBStreamer containing the xml rule file. If null, the operation is attempted
     * without rule resolution.
     * @throws WTException if there is a problem.
     */
    public void importData( String fileName,
    				String log_file, 
    				String method,
    	     		String user,
    	     		Hashtable cmd_line,
    	     		IXBStreamer ruleFile 
    	           )throws WTException{

    	if (VERBOSE) 
    		LoadServerHelper.printMessage("LoadService: Starting preload processing");

    	// initialize user to be passed in
		StandardLoadService.this.initializeUser( user );
		
		FileInputStream stream = null;
		try{
	    	String ruleFileName = null;
	    	if (ruleFile != null)
	    		ruleFileName = ruleFile.getFile().getAbsolutePath();
	    	setBypassRecent(true);
			IXBExpImpStatus result = new IXBExpImpStatus();
			ImportHandler handler = new ImportHandler( result, fileName );
    		Boolean overrideConflicts = new Boolean( true );
    		
    		int x = fileName.lastIndexOf("\\");
    		fileName.substring( x + 1 );
    		System.out.println("Processing data file: " + fileName );
    		stream = new FileInputStream( fileName );
			IxbDocument doc = IxbHelper.newIxbDocument( stream, true );
				
			String contPath = (String)cmd_line.get( "CONT_PATH" );
			System.out.println("Getting container path= '" + (contPath==null ? "" : contPath) + "'");
			
			WTContainerRef targetContainer = null;
			if (contPath == null){
		    	if(!InstalledProperties.isInstalled("Windchill.WindchillPDM")){
		    		System.out.println( "ERROR: Container path not set for this file, contact the author of the loadFile");
		    		System.out.println( "FIX THE LOAD FILE SET!");
		    	}
		    	try{
		    		System.out.println("Using the Windchill PDM container. If it doesn't exist will use the exchange instead.");
		    		targetContainer = WTContainerHelper.getClassicRef();
		    	}catch(ClassicContainerNotFoundException ccnfe){
		    		if (DEBUG) System.out.println("Could not find Windchill PDM container, using exchange instead");
		    		targetContainer = WTContainerHelper.getExchangeRef();
		    	}
			}
			else
				targetContainer = WTContainerHelper.service.getByPath( contPath );
			try{
				ContainerPath contPathObj = WTContainerHelper.getContainerPath( targetContainer );
				System.out.println("Using container with path= '" + (contPathObj==null ? "" : contPathObj.getExternalForm()) + "'");
			}catch(Exception e){
				System.out.println("Using container " + targetContainer);
				System.out.println("Error getting container path for target container:");
				e.printStackTrace();
			}
				
			Importer importer = IxbHelper.newImporter( handler,
					targetContainer,
					IxbHelper.STANDARD_DTD,
					ruleFileName,
					null, 	// policy file name
					null, 	// mapper file name
					null, 	// exim delegate file name
					overrideConflicts,
					new Boolean( true ) );

			importer.generalContext.put( COMMAND_LINE, cmd_line );
			if( VERBOSE ) LoadServerHelper.printMessage("StandardLoadService: command line in importer=" + importer.generalContext.get(COMMAND_LINE));

			IXBStreamer policyFile = null;
			
			handler.userLogLevel = 10;
			importer.doImport( doc );
			importer.finalizeImport();
    	} catch (FileNotFoundException fnfe){
    		// Only a missing data file becomes the "cannot_find_file" message; WTExceptions from
    		// the import propagate unchanged.
    		Object[] param = {fileName} ;
			throw new WTException( WTMessage.getLocalizedMessage( RESOURCE,
								"cannot_find_file",
								param)) ;    		
    	} finally {
    		closeStream( stream );
    		setBypassRecent(false);
    	}
    
    }
    public void doLoadFileSet( String dataFilename,
    		String locale ) throws WTException {
    
    	try{
    		// Shared across all entries. CONT_PATH is set or removed for each entry, so one file's
    		// container never carries over to the next.
    		Hashtable cmd_line = new Hashtable();
    		BasicLoader loader = new BasicLoader();
    		loader.setLocale(locale);
    		
    		ArrayList<Vector> load_files;

    		load_files = loader.loadXMLProperties(dataFilename);    			    		
    		
    		if(logger.isTraceEnabled()) logger.trace( "loadFileSet: " +  dataFilename );
    		
    		String map_file = null;
    		String log_file = null;
    		
    		for( Vector load_file:load_files ) {
    			Enumeration en = load_file.elements();
    			// Each entry must hold at least six values, read in fixed order: file name, key,
    			// token, map, container path and user name. Fewer raise NoSuchElementException,
    			// which surfaces as a WTException.
    			String filename = Installer.validateDataFilename( (String)en.nextElement() );
    			String key 		= (String)en.nextElement();
    			String token 	= (String)en.nextElement();
    			String map 		= (String)en.nextElement();    			    			
    			String containerPath = (String)en.nextElement();
    			String username = (String)en.nextElement();
    			if( containerPath != null )
    				cmd_line.put( "CONT_PATH", containerPath );
    			else
    				cmd_line.remove( "CONT_PATH" );

    			// Entries without a user name load as the admin user.
    			if( username == null ) {
    				username = BasicLoader.USER_ADMIN_NAME;
    			}

    			if(logger.isTraceEnabled()) logger.trace( "load: " +  filename );

    			// Resolves to the six-argument importData with no rule file; map_file and log_file
    			// are always null here.
    			importData( filename, map_file, log_file, username, cmd_line, null );            			
    		}
    	}catch (Exception e){
    		// Any failure stops the set at that entry; later entries are not loaded.
    		throw new WTException(e);
    	}
    }
    /**
     * Builds a table from an element's children: each tag, minus its first three characters, maps
     * to the child's value. For example, tag "abcName" with value "x" gives Name=x.
     */
    public static Hashtable populateInputs( IxbElement elem )throws WTException{
    	System.out.println("Tag is " + elem.getTag());
    	Enumeration children = elem.getElements();
    	Hashtable retHash = new Hashtable();
    	while(children.hasMoreElements()){
    		IxbElement currElem = (IxbElement) children.nextElement();
    		String key = currElem.getTag();
    		String val = currElem.getValue();
    		// Missing values become empty strings, because Hashtable rejects null values.
    		val = val == null? "" : val;
			// Tags that strip to the same key overwrite each other, so the last such child wins.
			retHash.put(StandardLoadService.stripKey(key), val);
    	}
    	return retHash;
    }
    private static String stripKey(String orig){
    	// Tags shorter than three characters throw StringIndexOutOfBoundsException.
    	return orig.substring(3);
    }
    /**
     * Print messages to output, and reflect the return objects.
     */
    private static void printLoadData( boolean success, Hashtable nv, String classname, String method, String methodCall, int line_number, Vector return_objects ) {

		// The record being loaded is dumped when needed, so that error and other msgs.
		// carry some info on the record being processed.
		// Since the return_objects Vector may or may not be filled, handle both cases.

		Object[]	param = new Object[]{ method, String.valueOf( line_number ) };
		String results_msg;
		// Message "4" on success and "5" on failure; both take the method and the line number.
		if ( success ) results_msg = WTMessage.getLocalizedMessage( RESOURCE, "4", param );
		else results_msg = WTMessage.getLocalizedMessage( RESOURCE, "5", param );

		boolean dump = false;
		// Each returned WTObject or String is printed. An empty list, a null entry or any other
		// type causes the record summary to be printed as well.
		if ( return_objects != null && return_objects.size() != 0 )
		{
			for ( int i = 0 ; i < return_objects.size() ; i++ )
			{
				Object obj = return_objects.elementAt( i );
				if ( obj != null )
				{
					if ( obj instanceof WTObject ) LoadServerHelper.printMessage( results_msg + "Type = " + ((WTObject)obj).getType() + ", Identity = " + ((WTObject)obj).getIdentity() );
					else if ( obj instanceof String ) LoadServerHelper.printMessage( results_msg + obj );
					else dump = true;
				} else dump = true;
			}
		} else dump = true;

		if( dump )
		{
			String msg;
			if ( success ) msg = "  Class = " + classname;
			else
			{
				// On failure the summary also lists every name/value pair passed to the loader;
				// every value must be a String.
				msg = "  Class = " + classname;
				Enumeration name_enum  = nv.keys() ;
				Enumeration value_enum = nv.elements() ;
				msg += " [";
				// keys() and elements() walk an unchanged Hashtable in the same order, so the two
				// enumerations pair up by position.
				while ( name_enum.hasMoreElements() && value_enum.hasMoreElements() )
				{
					String name  = (String)name_enum.nextElement();
					String value = (String)value_enum.nextElement();
					msg += name + "=" + value + ", ";
				}
				msg += "]";
			}
			LoadServerHelper.printMessage( results_msg + msg );
		}
	}

    /**
     *	If in verbose mode, print the stactrace for a particular error to output.
     * @param e Throwable
     */
    private static void printStackTrace( Throwable e )
    {
        if( VERBOSE ) e.printStackTrace();
    }

    /*  Closes a data file stream if it was opened  */
    private static void closeStream( FileInputStream stream )
    {
        if( stream == null ) return;
        try {
            stream.close();
        } catch( IOException ioe ) {
            printStackTrace( ioe );
        }
    }

    /*  Puts a fresh load cache into the method context  */
    private void initiateCache() throws WTException
    {
        MethodContext sc = MethodContext.getContext() ;
        // Replaces any cache already stored under this key in the current method context.
        sc.put( "LoadServiceCache", new Hashtable(15) ) ;
    }
    
    /**
     * Removes the cache.
     **/
    private void removeCache() throws WTException {
        MethodContext sc = MethodContext.getContext() ;
        // The cache is discarded, not returned, so it never outlives one load call.
        Hashtable ht = (Hashtable)sc.remove( "LoadServiceCache" ) ;
    }
    
    /**
     * Sets the bypass recent flag to stop the creation of recent entries
     * for all data loaded.
     * @param bypass The new value of the flag.
     */
    private void setBypassRecent(boolean bypass)
    {
        try {
            // Writes the flag only when it differs. A failure is ignored, apart from a stack trace
            // in verbose mode.
            if (RecentlyVisitedHelper.service.getBypassRecentList().booleanValue() != bypass)
                RecentlyVisitedHelper.service.setBypassRecentList(new Boolean(bypass)) ;
        } catch( WTException wte ) { if( VERBOSE ) wte.printStackTrace(); }
    }
    
    /**
     * Initializes the user.  If no user is passed in, the current
     * user is kept.
     * @param user User to be logged in
     */
    private void initializeUser( String user ) throws WTException
    {
        if (user != null && !(user.equals("")) )
	    {
	        try{
	            System.out.println("LoadService: Initializing to user = " + user);
	            SessionMgr.setPrincipal( user );
	            System.out.println("LoadService: User set to " + user);
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
				Object[] param = {user} ;
	            // Any failure to switch users is wrapped in the error_init_user message, which
	            // names the user.
	            throw new WTException( WTMessage.getLocalizedMessage( RESOURCE, "error_init_user", param) ) ;
	        }
	    }
    }
    
    /**
     * Carries the status object and the data file name for the importer; userLogLevel stays -1
     * until a caller sets it, and both callers set it to 10.
     */
    private class ImportHandler extends ApplicationImportHandlerTemplate {
		IXBExpImpStatus importResult;
		String datafile;
		int userLogLevel = -1;
  
		/**
		* Sets the initial parameters.
		* @param _res the loggin results to be used for all messages.
		* @param filename the filename to be processed.
		*
		* @exception WTException if there is a problem.
		*/
		ImportHandler( IXBExpImpStatus _res, String filename ) throws WTException
		{
			try
			{
				importResult = _res;
				datafile = filename;
			}
			catch( Exception e )
			{
				LogHelper.devExc( e, "ImportHandler" );
			}
  		}
    }
}
