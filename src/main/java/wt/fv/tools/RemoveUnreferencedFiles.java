/*
 * Runs a command-line cleanup that moves or deletes unreferenced files in one file folder or
 * vault. main checks the argument count, then processArgs validates the tokens and has
 * processArgInternal fill a CommandLineArgs holder with an operation code (4 move, 5 delete), a
 * target type (1 folder, 2 vault) and a target name. process confirms administrator rights on the
 * server, looks up the target by exact name and passes it to
 * serverRequestor_createRemoteSiteCleanUpTask. That method asks the method server to create and
 * run the cleanup task. Lookup and server failures surface as WTException, which main prints.
 */
package wt.fv.tools;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import wt.access.NotAuthorizedException;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fv.CommandLineLoginUtil;
import wt.fv.FileFolder;
import wt.fv.Vault;
import wt.fv.master.MasterHelper;
import wt.fv.master.MasterLog;
import wt.intersvrcom.Site;
import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.LightweightServiceHelper;
import wt.session.SessionHelper;
import wt.util.WTContext;
import wt.util.WTException;

public class RemoveUnreferencedFiles implements RemoteAccess {
	
	/**
	 * Lets LightweightServiceHelper find _server_checkAdminUser on this class by name.
	 */
	private static final String CLASSNAME = RemoveUnreferencedFiles.class.getName();
    /**
     * Resource bundle for the wrapped WTException messages built with key "0".
     */
    private static final String FC_RESOURCE = "wt.fc.fcResource";
	
	
	/**
	 * 
	 * -move | -delete <-f=<foldername> | -v=<vaultname>>
	 */
	public static void main(String args[]) {
			
		// The context must be initialised before any server or session call below.
		WTContext.init(new String[0]);
		
		if (args.length == 0) {
			System.out.println("Exiting. No arguments specified.");
			usage();
			return;
		}
		
		// Two tokens are the operation and the target; the optional -user= and -password= tokens
		// bring the most to four.
		if (! (args.length >= 2 && args.length <= 4)) {
			System.out.println("Exiting. Correct arguments not specified.");
			usage();
			return;
		}
		
		CommandLineArgs results = new CommandLineArgs();
		
		try {
			// processArgs can throw WTException from the login check; the catch below prints its
			// message instead of a stack trace.
			boolean validArgs = processArgs(args, results);
			if (!validArgs) {
				usage();
				return;
			}
			
			System.out.println("Invoking the operation...");
			
			// The boolean from process is not checked, so the log location is printed whether or
			// not the target was found.
			process(results.getOperation(), results.getTargetType(), results.getTarget());
			System.out.println("Log generated at <Windchill_Home>" + File.separator + "logs" + File.separator + "RemoveUnreferencedFiles.");
			
		} catch (WTException wte) {
			System.out.println(wte.getMessage());
		}
	}
	
	//-move | -delete <-f=<foldername> | -v=<vaultname>>
	public static boolean processArgs(String[] arguments, CommandLineArgs args) throws WTException {
		// Stays false unless both loops run, so missing operation or target yields false.
		boolean result = false;
		int numOptional = 0;
		boolean operationSet = false;
	
		
		// Runs before any token is parsed; a WTException thrown here ends main through its catch.
		CommandLineLoginUtil.checkAdminUser(arguments);
		
		// Perform loop to check for misuse
		for (int i=0; i < arguments.length; i++) {
			// First pass only counts; a second operation flag rejects the line, e.g. "-move
			// -delete -f=F1" returns false.
			if (arguments[i].equalsIgnoreCase("-move") || arguments[i].equalsIgnoreCase("-delete")) {
				if (operationSet) {
					return false;
				} else {
					operationSet = true;
				}
			}
		
			// At most one target token in any alias form, so "-f=A -vault=B" returns false.
			if (arguments[i].startsWith("-v=") || arguments[i].startsWith("-vault=") || arguments[i].startsWith("-f=") || arguments[i].startsWith("-folder=")) {
				if (numOptional == 0) {
					numOptional++; 
				} else {
					return false;
				}
			}
		}
		
		// Both an operation and a target are required, e.g. "-move -user=u" stops here with false.
		if (operationSet && numOptional != 0) {
			// Perform loop to parse arguments
			for (int i=0; i < arguments.length; i++) {
				// Stops at the first unknown token; "-move -f=F1 -x" prints an error for "-x" and
				// returns false.
				result = processArgInternal(arguments[i], args);
				if (!result) {
					// User provided a wrong argument, no need to check for other arguments.
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Maps one token onto the holder; operation flags ignore case but the target and login
	 * prefixes are case-sensitive.
	 */
	private static boolean processArgInternal(String arg, CommandLineArgs args) {
		
		if (arg.equalsIgnoreCase("-move")) {
			args.setOperation(4);
			return true;
		}
		
		if (arg.equalsIgnoreCase("-delete")) {
			args.setOperation(5);
			return true;
		}
		
		if (arg.startsWith("-f=") || arg.startsWith("-folder=")) {
			args.setTargetType(1);
			// The prefix already holds '=', so the target is the text after the first '=':
			// "-folder=a=b" gives "a=b" and "-f=" gives "".
			if (arg.indexOf("=") > -1) {
				args.setTarget(arg.substring(arg.indexOf("=") + 1));
			}
			return true;
		}
		
		if (arg.startsWith("-v=") || arg.startsWith("-vault=")) {
			args.setTargetType(2);
			if (arg.indexOf("=") > -1) {
				args.setTarget(arg.substring(arg.indexOf("=") + 1));
			}
			return true;
		}
	
		// Login arguments are accepted here without further checks
		if (arg.startsWith("-user=") && arg.indexOf("=") > -1) {
			return true;
		}
		
		if (arg.startsWith("-password=") && arg.indexOf("=") > -1) {
			return true;
		}
		System.out.println("ERROR: Argument [" + arg + "] is not valid");
		return false;
		}
	
	private static boolean process(int operation, int type, String name) throws WTException {
		
		// Repeats the administrator check on the server side before any query runs.
		checkAdminUser();
		
		FileFolder folder = null;
		Vault vault = null;
		Vector folders = new Vector();
		Site site = null;
		Enumeration folderEnum = null;
		
		// The current principal's name travels with every task request as the requester.
		String requester = SessionHelper.getPrincipal().getName();
		String arg = "";
		
		
		switch (type) {
		case 1 : {
			folder = getFileFolderByName(name);
			if (folder == null) {
				return false;
			}
			// The target argument is rebuilt in long form whatever alias was typed, e.g. "-f=F1"
			// becomes "-folder=F1".
			arg = "-folder=" + name;
			serverRequestor_createRemoteSiteCleanUpTask(folder, operation, requester , arg);
			break;
		}
		
		case 2 : {
              vault = getVaultByName(name);
              if (vault == null) {
                      return false;
              }
              arg = "-vault=" + name;
              MasterLog.writeLog("Vault Name = "+ vault.getName());
              serverRequestor_createRemoteSiteCleanUpTask(vault, operation, requester , arg);
              break;
		}
		
		case 3 : {
			// Gathers the folders of every vault at the site; these are sent after the switch with
			// the argument "-site=name".
			site = getSiteByName(name);
			// Find the folders of all the vaults in this site.
			Enumeration siteVaults = doGetVaults(site).elements();
			while (siteVaults.hasMoreElements()) {
				vault = (Vault)siteVaults.nextElement();
				folders.addAll(MasterHelper.service.getFolders(site, vault));
			}
			arg = "-site=" + name;
			break;
		}
		}
		
		// For types 1 and 2 the vector is still empty, so this loop sends nothing more; for type 3
		// it sends one task per folder.
		folderEnum = folders.elements();
		while(folderEnum.hasMoreElements()) {
			folder = (FileFolder)folderEnum.nextElement();
			MasterLog.writeLog("Folder Name = "+ folder.getName());
			serverRequestor_createRemoteSiteCleanUpTask(folder, operation, requester , arg);
		}
		return true;
	}
	
	   /**
	    * Exact name match; the first row found is returned, and null with a printed error when
	    * none matches.
	    */
	   private static FileFolder getFileFolderByName(String FileFolderName)
		        throws WTException {
		        QuerySpec qs = new QuerySpec(FileFolder.class);
		        SearchCondition sc = new SearchCondition(FileFolder.class,
		            "name", "=", FileFolderName);
		        qs.appendWhere(sc, 0);
		        QueryResult qr = PersistenceHelper.manager.find(qs);
		        if (qr.hasMoreElements()) {
		          return (FileFolder) qr.nextElement();
		        }
		        else {
		        	System.out.println("ERROR: RemoteFolder with name [" + FileFolderName + "] does not exist.");
		          return null;
		        }
		      }
	
	   private static Site getSiteByName(String siteName_P)
		        throws WTException {
		      Site site = null;
		      QuerySpec qs = new QuerySpec(Site.class);
		      SearchCondition sc = new SearchCondition(Site.class, "name",
		                                               "=",
		                                               siteName_P);
		      qs.appendWhere(sc, 0);
		      QueryResult qr = PersistenceHelper.manager.find(qs);
		      if (qr.hasMoreElements()) {
		        site = (Site) qr.nextElement();
		      } else {
			        System.out.println("ERROR: Site with name [" + siteName_P + "] does not exist.");
			    }	
		      return site;
		    } 
	   
	   /**
	    * Same lookup as for folders, applied to vaults by exact name.
	    */
	   private static Vault getVaultByName(String VaultName)
			   throws WTException {
			        QuerySpec qs = new QuerySpec(Vault.class);
			        SearchCondition sc = new SearchCondition(Vault.class,
			            "name", "=", VaultName);
			        qs.appendWhere(sc, 0);
			        QueryResult qr = PersistenceHelper.manager.find(qs);
			        if (qr.hasMoreElements()) {
			          return (Vault) qr.nextElement();
			        }
			        else {
			        	System.out.println("ERROR: Vault with name [" + VaultName + "] does not exist.");
			          return null;
			        }
			      }
	   
	   /**
	    * Finds the vaults whose site reference id equals the given site's object id; with a class
	    * list each result row is an Object[], hence the cast below.
	    */
	   private static Vector doGetVaults(Site site_P) throws WTException {

		      QuerySpec query = new QuerySpec();
		      query.setAdvancedQueryEnabled(true);
		      int index = query.appendClassList(Vault.class, true);
		      SearchCondition condition = new SearchCondition(Vault.class,
		                                                      "siteReference.key.id", "=",
		                                                      PersistenceHelper.getObjectIdentifier(site_P).
		                                                      getId());
		      query.appendWhere(condition, index);
		      // Prints the built query to standard output.
		      System.out.println("query=" + query);
		      QueryResult qr = PersistenceHelper.manager.find(query);
		      Vector vaults = new Vector();
		      while (qr.hasMoreElements()) {
		        // objects[0] = Vault
		        Object[] objects = (Object[]) qr.nextElement();
		        vaults.addElement(objects[0]);
		      }
		      return vaults;
		    }
	   
	   protected static void checkAdminUser() throws WTException
		  {
		    // Runs _server_checkAdminUser on the server by name; it takes no arguments, so both
		    // type and value arrays are null.
		    LightweightServiceHelper.invoke(
		        "_server_checkAdminUser", CLASSNAME, null, null);
		  }

		  public static void _server_checkAdminUser() throws WTException
		  {
		    try
		    {
		      // Fails with NotAuthorizedException for a non-administrator, which is rewrapped with
		      // an explanatory message.
		      SessionHelper.manager.setAdministrator();
		    }
		    catch (NotAuthorizedException e)
		    {
		      throw new WTException(e,
		          "This tool can only be run by a user in the Administrators group, please relogin with an administrator username and password");
		    }

		  }
	   
		/**
		 * Invokes the static createAndRunTask of the named task class through the default method
		 * server.
		 */
		public static void serverRequestor_createRemoteSiteCleanUpTask(Persistable target, int operation, String requester, String arg )
				throws WTException
		  {		
			MasterLog.writeLog("serverRequestor_createRemoteSiteCleanUpTask : ");

			try {
				Class[] argTypes = {Persistable.class, Integer.class, String.class , String.class};
				// The int operation is autoboxed to Integer to match the declared Integer.class
				// argument type.
				Object[] argVals = {target, operation, requester , arg};
				RemoteMethodServer.getDefault().invoke("createAndRunTask", "com.ptc.windchill.enterprise.replication.server.RemoveUnreferencedFilesTask", null, argTypes, argVals);
				
			} catch (InvocationTargetException ite) {
	        	// A WTException raised by the task is rethrown unchanged; any other cause is
	        	// wrapped with the fc resource key and the method name.
	        	Throwable targetEx = ite.getTargetException();
	            if (targetEx instanceof WTException) {
	            	throw ((WTException) targetEx);
	            } else {
	          	  Object[] args = {"createAndRunTask"};
	          	  throw new WTException(targetEx,
	          			  FC_RESOURCE,"0", args);
	            }
	        } catch ( RemoteException ex ) {
	      	  // Communication failures with the method server are wrapped the same way.
	      	  Object[] args = {"createAndRunTask"};
	      	  throw new WTException(ex,
	      			  FC_RESOURCE,"0", args);
	        }
	  }
		
	/**
	 * Lists only the folder and vault targets, the two forms processArgInternal accepts.
	 */
	private static void usage() {
		System.out.println("CleanUp utility for Unreferenced Files.");
		System.out.print("Usage:");
		System.out.println(" java wt.fv.tools.RemoveUnreferencedFiles {-move | -delete} " +
				"{-folder=<foldername> | -vault=<vaultname>} " +
				"[-user=<userName>] " +
				"[-password=<password>]");
		System.out.println("\nwhere options include:");
		System.out.println("      -move                move unreferenced files to '.unreferenced' sub folder. This parameter to be used in conjunction with -folder or -vault parameter.");
		System.out.println("      -delete              remove unreferenced files permanently. This parameter to be used in conjunction with -folder or -vault parameter.");
		System.out.println("      -folder=<foldername> move/remove unreferenced files of specified folder");
		System.out.println("      -vault=<vaultname>   move/remove unreferenced files of specified vault");
	}

	
}
