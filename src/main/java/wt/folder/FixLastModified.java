package wt.folder;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import wt.auth.Authentication;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistInfo;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.folder.history.LocationChangeRecord;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerHelper;
import wt.introspection.ClassInfo;
import wt.method.MethodContext;
import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.pds.DatabaseInfoUtilities;
import wt.pds.StatementSpec;
import wt.pom.Transaction;
import wt.pom.WTConnection;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTProperties;
import wt.vc.VersionControlHelper;
import wt.vc.VersionControlServerHelper;
import wt.vc.Versioned;

/**********************************************************************************************
 *
 * This utility looks for IteratedFoldered objects whose Last Modified value is later than
 * that of a following iteration in the same branch.  Such earlier iterations get the
 * Last Modified value of the following iteration.
 * 
 * Tables that cannot be accessed in the database are skipped.
 * 
 * Description of arguments:
 * 
 *    <ALL | MASTER> <UPDATE | NOUPDATE> <DEBUG | VERBOSE | NODEBUG> [<MasterClassName> [<MasterClassID>]]
 *    
 *    You must specify 3 to 5 arguments.  First argument may be ALL or MASTER.  If it is ALL, then all concrete
 *    IteratedFoldered classes are scanned.  If it is MASTER, only the objects associated with the master 
 *    class name specified in the fourth argument and, if specified, the master object ID specified in the fifth argument,  are scanned.
 * 
 * Second argument may be UPDATE or NOUPDATE.  If it is UPDATE, then as objects are found in need of repair, the repair is done.
 * If it is NOUPDATE, scanning is done and a report is produced but no repairs are applied to the database.
 * 
 * Third argument may be DEBUG, NODEBUG or VERBOSE.  If it is DEBUG, then some debug output is written.
 * If it is VERBOSE then a whole lot of debug output is written.  If it is NODEBUG then no debug output is written.
 * 
***********************************************************************************************/

public class FixLastModified implements RemoteAccess {

    private static final String  CLASSNAME               = FixLastModified.class.getName();

    private static boolean DEBUG = false; // Set to true for more feedback
    private static boolean VERBOSE = false; // Set to true for lots of feedback
    private static boolean SEARCH_SPECIFIC = false;
    private static String SPECIFIC_MASTER = null;
    private static String SPECIFIC_MASTER_ID = null;
    private static boolean UPDATE = false;
    private static int objectsRepaired = 0;
    private static int iterationsRepaired = 0;
    private static Set repairSQL;

    // The following gets the page size specified in wt.properties, or
    // defaults it to 10000 if not specified in wt.properties
    private static final int PAGE_SIZE;
    static {
        try {
    	    WTProperties p = WTProperties.getLocalProperties();
    	    // This falls back to 10000 when the property is not set.
    	    PAGE_SIZE = p.getProperty("wt.folder.pageSizeFixLastModified",10000);
        } catch (Exception e) {
            // A failure to read properties stops the class from loading, so no method of this
            // utility can run.
            throw new ExceptionInInitializerError(e);
        }
    }



    public static void main(String[] args) throws Exception {
        int status = 1;
        try {
	        RemoteMethodServer rms = RemoteMethodServer.getDefault();
	        Authentication.getUserName();
	        
	        // Only site admins may run this utility
	        if (!WTContainerHelper.service.isAdministrator(WTContainerHelper.getExchangeRef(),SessionHelper.getPrincipal())) {
	    		System.out.println("-->  You must login as site administrator  <--");
	    		System.exit(1);
	    	}
	
	        Class[] argTypes = new Class[]{};
	        String[] argValues = new String[]{};
	        
	        int len = args.length;
	        // badArgs always throws, so args is never indexed past its length.
	        if(args.length <3 || args.length > 5) {
	        	badArgs(args, "Must have 3, 4,  or 5 arguments");
	        }
	        
	        argTypes = new Class[]{ String.class, String.class, String.class, String.class, String.class};
	        argValues = new String[]{ args[0], args[1], args[2], null, null};
	        
	        if (len > 3) {
	        	argValues[3] = args[3];
	            if (len == 5) {
		        	argValues[4] = args[4];
	            }
	        }
	        
			// This runs in the method server with five String arguments. Entries 4 and 5 are null
			// when they were not given on the command line.
			rms.invoke("fixUpCorruptTimestamps",CLASSNAME,null,argTypes,argValues);
			status = 0;
		} catch (Exception e) {
			if (VERBOSE) {
				System.out.println("--> FLM - Exception   " + e.getMessage());
				e.printStackTrace();
			}
			throw new Exception(e);
		} finally {
			// This exits with status 1 when the call threw, else 0.
			System.exit(status);
		}
    }

    



    private static void validateArgs(String[] args) throws Exception {
        // Run a check on the arguments
        if(args.length <3 || args.length > 5) {
        	badArgs(args,"Less than 3 arguments, or more than 5 arguments specified.");
        }
        
        if (args[0].equalsIgnoreCase("ALL")) { // search all IteratedFoldered classes
        	SEARCH_SPECIFIC = false;
        	SPECIFIC_MASTER = null;
        } else if (args[0].equalsIgnoreCase("MASTER")) { // Only specific subtype
        	SEARCH_SPECIFIC = true;
        	if (args.length >= 4) {
        		SPECIFIC_MASTER = args[3];
        		// This is cleared so that a value from an earlier run in the same server does not
        		// carry over.
        		SPECIFIC_MASTER_ID = null;
        		if (args.length == 5) {
            		SPECIFIC_MASTER_ID = args[4];
        		}
        	} else {
        		badArgs(args,"Need 4 or 5 arguments.  Fourth argument must be a master class of an IteratedFoldered type, and fifth argument, if present, must be the ID of the master.");
        	}
        } else {
        	badArgs(args,"First arg needs to be ALL or MASTER.");
        }
        
        if (args[1].equalsIgnoreCase("UPDATE")) {
        	UPDATE = true;
        } else if (args[1].equalsIgnoreCase("NOUPDATE")) {
        	UPDATE = false;
        } else {
        	badArgs(args,"Second arg needs to be UPDATE or NOUPDATE.");
        }
        
        if (args[2].equalsIgnoreCase("DEBUG")) {
        	DEBUG = true;
        	VERBOSE = false;
        } else if (args[2].equalsIgnoreCase("NODEBUG")) {
        	DEBUG = false;
        	VERBOSE = false;
        } else if (args[2].equalsIgnoreCase("VERBOSE")) {
        	DEBUG = true;
        	VERBOSE = true;
        } else {
        	badArgs(args,"Third arg needs to be DEBUG, NODEBUG or VERBOSE");
        }
        
        // This triggers on array length, so a null fifth entry passed from fixUpCorruptTimestamps
        // still counts.
        if (args.length == 5 && !SEARCH_SPECIFIC) {
        	badArgs(args,"Fourth argument valid only if first argument is MASTER.");
        }

    	if (VERBOSE) { // If verbose is true, then debug is true
    		printArgs(args);
        	System.out.println("--> FLM - SEARCH_SPECIFIC: " + SEARCH_SPECIFIC + "  SPECIFIC_MASTER: " + SPECIFIC_MASTER + "  SPECIFIC_MASTER_ID: " + SPECIFIC_MASTER_ID + "  DEBUG: " + DEBUG + "  UPDATE: " + UPDATE);
    	}
    	
    }

    private static void printArgs(String[] args) {
    	System.out.print("Arguments: ");
    	for (int i=0; i<args.length; i++) {
    		System.out.print(args[i] + " ");
    	}
    	System.out.println("");
    }

    private static void badArgs(String[] args, String errorMessage) throws Exception {
		System.out.println("=========================================================");
		System.out.println("== Bad arguments: " + errorMessage);
    	printArgs(args);
		System.out.println("  java wt.folder.FixLastModified <ALL | MASTER> <UPDATE | NOUPDATE> <DEBUG | NODEBUG | VERBOSE> [<MasterClassName> [<MasterClassID>]]");
		System.out.println("");
		System.out.println("       To fix all objects of all IteratedFoldered sub-types, with minimal debug output, enter:");
		System.out.println("           java wt.folder.FixLastModified ALL UPDATE DEBUG");
		System.out.println("");
		System.out.println("       or, to report on all EPMDocument objects needing repair, with full debug output, enter:");
		System.out.println("           java wt.folder.FixLastModified MASTER NOUPDATE VERBOSE EPMDocumentMaster");
		System.out.println("");
		System.out.println("       or, to vix all WTPart objects associated with WTPartMaster object with ID 12798 with no debug output, enter:");
		System.out.println("           java wt.folder.FixLastModified MASTER UPDATE NODEBUG WTPartMaster 12798");
		System.out.println("=========================================================");
		throw new Exception("Incorrect args specified for FixLastModified");
	}
    
    
    
    /**
     * Looks for objects in this Windchill system that have a broken Last Modified value
     * and corrects them.
     * The arguments are validated and the concrete IteratedFoldered classes to search
     * are selected.  For each class, the latest iterations are read page by page and
     * the iterations of each branch are checked.  If the Last Modified value of an
     * iteration is later than that of the next iteration, it is reported together with
     * the SQL statement for its repair.  In UPDATE mode, those statements are executed.
     * Access enforcement is turned off while this runs.
     *  
     * @param	searchMode	can be "ALL" or "MASTER"
     * @param	updateMode	can be "UPDATE" or "NOUPDATE"
     * @param	debugMode	can be "DEBUG", "NODEBUG" or "VERBOSE"
     * @param	masterClassName	the name of the master class whose iterations are to be searched,
     * 						required if the first parameter is "MASTER"
     * @param   masterId    optional ID of the master object whose iterations are to be searched,
     * 						only valid if the first parameter is "MASTER" 
     * @exception	Exception	likely due to bad parameters or an invalid target search class.
     */
    public static void fixUpCorruptTimestamps(String searchMode, String updateMode, String debugMode, String masterClassName, String masterId) throws Exception {
        // These counters and the flags set by validateArgs are static, so they are shared by every
        // run in the same method server and reset here at the start of each run.
        objectsRepaired = 0;
        iterationsRepaired = 0;
        String[] args = null;
        
        // When masterClassName is given, the array always has 5 entries and masterId may be null.
        // So through main, ALL with a fourth argument is rejected by the five-argument check in
        // validateArgs.
        if (masterClassName == null)
        	args = new String[] {searchMode, updateMode, debugMode};
        else
        	args = new String[] {searchMode, updateMode, debugMode, masterClassName, masterId};
        
        // Run a check on the arguments
        validateArgs(args);
        
        if (VERBOSE) {
        	System.out.println("--> FLM - FixLastModified(" + searchMode + ", " + updateMode + ", " + debugMode + ", " + masterClassName + ", " + masterId + ")");
        }
	
        Vector validSubClassInfos = DatabaseInfoUtilities.getValidSubClassInfos(IteratedFoldered.class);
        Vector classesToSearch = new Vector();
	
        if (VERBOSE) {
	        System.out.println("--> FLM - iteratedFolderedClasses: " + validSubClassInfos.toString());
        }
        
        // The previous enforcement setting is kept and put back in the finally block, even when
        // argument checks or the search throw.
        boolean accessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
        try {
            getClassesToSearch(validSubClassInfos,classesToSearch,args);
            findAndFixBadTimestamps(classesToSearch);
        } finally {
            SessionServerHelper.manager.setAccessEnforced(accessEnforced);
        }
	}
	
    
    private static void findAndFixBadTimestamps(Vector iteratedFolderedClasses) throws Exception {
        Connection connection = null;
        Statement statement = null;
        try { 	
            sendFeedback("Start of repair utility to fix corrupted Last Modified values");
            connection = ((WTConnection) MethodContext.getContext().getConnection()).getConnection();
            for (Iterator i = iteratedFolderedClasses.iterator(); i.hasNext();) {
            	ClassInfo classInfo = (ClassInfo) i.next();
                String className = classInfo.getClassname();
                // The table name is the simple class name, so wt.part.WTPart gives WTPart, and
                // WTPartMaster as its master table.
                String tableName = className.substring(className.lastIndexOf('.') + 1);
            	// First check to make sure we can access this Iterated table in the database.
            	// This select will fail if table is not accessible.
                statement = connection.createStatement();
                try {
                	// This query is only a probe, and its rows are never read. The finally block
                	// closes the statement even when continue skips the class.
                	statement.executeQuery("select idA2A2 from " + tableName);
                } catch (Exception e) {
                	System.out.println("--> FLM - Can't access table for class: " + tableName + ".  Will ignore and move on.");
                	continue; // Moves on to the next one in for loop
                } finally {
                    statement.close();
                    statement = null;
                }
            	// Now select all objects from this table that have latestiteration flag set
            	String selectSQL = null;
            	String masterTableName = tableName + "Master";
            	// Long.parseLong throws on a non-numeric ID, which ends the run through the catch
            	// at the end of this method. Only the parsed number goes into the SQL.
            	if (SEARCH_SPECIFIC && SPECIFIC_MASTER_ID != null)
            		selectSQL = "SELECT a1.idA2A2 from " + tableName + " a1," + masterTableName + 
            					" a2 where a1.idA3masterReference = a2.idA2A2 and a2.idA2A2=" + Long.parseLong(SPECIFIC_MASTER_ID.trim()) + " and latestiterationInfo=1";
            	else
            		selectSQL = "SELECT idA2A2 from " + tableName + " where latestiterationInfo=1";
            	if (DEBUG) {
	    		   sendFeedback("--> SQL1: " + selectSQL);
            	}
                Statement selectStatement = connection.createStatement();
                try {
                ResultSet rs = selectStatement.executeQuery(selectSQL);
                
                // Each page of latest iterations is processed in its own transaction
                boolean moreRows = rs.next();
                while (moreRows) {
    			Transaction trx = null;
    			try {
	                trx = new Transaction();
	                trx.start();
	                WTSet latestIterations = new WTHashSet();
	                // Fill up the list of latest iterations (up to batch size of PAGE_SIZE)
	                if (DEBUG) {
		                System.out.println("--> FLM - PAGE_SIZE: " + PAGE_SIZE);
	                }
	                // This is reset per page, so duplicate statements are collapsed only within
	                // one page.
	                repairSQL = new HashSet(); // used to hold the set of SQL repair commands to help user avoid duplicate SQL commands
	                for (int limit=0; limit < PAGE_SIZE; limit++) {
		                long idA2A2 = rs.getLong(1);
		                ObjectIdentifier objId = ObjectIdentifier.newObjectIdentifier(classInfo.getConcreteClass(), idA2A2);
		                if (VERBOSE) {
			                System.out.println("--> FLM - limit: " + limit + "  idA2A2: " + idA2A2 + "  objId: " + ((objId==null) ? "null" : objId.toString()));
		                }
	                	// refresh() it to make sure we get it from the database rather than the cache
	                	IteratedFoldered baseObj = (IteratedFoldered)PersistenceHelper.manager.refresh(objId);
		                if (VERBOSE) {
			                System.out.println("--> FLM - After refresh  baseObj: " + ((baseObj == null) ? "null" : baseObj.toString()));
		                }
		                latestIterations.add(baseObj);
		                if (VERBOSE) {
			                printIteratedFolderedWithTS(baseObj);
		                }
		                moreRows = rs.next();
		                if (!moreRows) break;
	                }
	                if (!latestIterations.isEmpty()) {
	                	processLatesIterations(latestIterations,connection,classInfo, tableName);
	                }
	                
	                if (DEBUG) {
	                	if (!repairSQL.isEmpty())
		                	sendFeedback("@@@@  Repair SQL  @@@@");
	                	for (Iterator ii=repairSQL.iterator(); ii.hasNext();) {
	                		String repair = (String)ii.next();
		                	sendFeedback(repair + ";");
	                	}
	                }
	                
	                // Clearing trx marks the commit, so the finally block rolls back only when
	                // something before this line threw.
	                trx.commit();
	                trx = null;
    			} finally {
    				if (trx != null) {
    					trx.rollback();
    				}
    			}
                }
                } finally {
                selectStatement.close();
                selectStatement = null;
                }
            } // for loop
            if (UPDATE) {
            	sendFeedback("End of repair utility to fix corrupted Last Modified values -- repaired " + iterationsRepaired + " iterations in " + objectsRepaired + " objects.");
            }
            else {
            	sendFeedback("End of repair utility to fix corrupted Last Modified values -- Report-only mode.  Found " + iterationsRepaired + " iterations in " + objectsRepaired + " objects in need of repair.");
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	throw e;
        }
    }
    
    
    
    /**
     * The first parameter holds all valid subclasses, and the matches are added to returnVector.
     * In MASTER mode the match on simple name plus "Master" ignores case, so "wtpartmaster"
     * selects wt.part.WTPart, and the loop stops at the first match. Non-concrete classes are
     * never selected.
     */
    private static void getClassesToSearch(Vector classesToSearch,Vector returnVector, String[] args) throws Exception {

        for (Iterator i = classesToSearch.iterator(); i.hasNext();) {
        	ClassInfo ci = (ClassInfo)i.next();
        	if (!ci.isConcrete()) continue;
            String foldClass = ci.getClassname();
            String className = foldClass.substring(foldClass.lastIndexOf('.') + 1);
            String masterTableName = className + "Master";
            if (!SEARCH_SPECIFIC) {
        		returnVector.add(ci);
        		continue;
        	} 
            if (masterTableName.equalsIgnoreCase(SPECIFIC_MASTER)) {
            	returnVector.add(ci);
            	break;
            }
        }
        
    	// Make sure something is in the results and if not, throw exception
    	if (SEARCH_SPECIFIC && returnVector.isEmpty()) {
    		// badArgs always throws, so nothing is searched when no class matches.
    		badArgs(args, "No entry found for class " + SPECIFIC_MASTER);
    	}
    	if (VERBOSE) {
	        System.out.println("--> FLM - classesToSearch: " + returnVector.toString());
    	}

    }
    
    
    
    private static String toGMTString(Timestamp ts) {
    	// This formats in the JVM default time zone. "GMT" is literal text and does not convert
    	// anything.
    	return new SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(ts) + "GMT";
    }

    
    private static long getId(ObjectReference ref) {
    	// This returns 0 when the reference has no key.
    	long id = 0;
    	ObjectIdentifier o = (ObjectIdentifier)ref.getKey();
    	if (o != null)
    		id = o.getId();
    	return id;
    }
    
    
    /**
     * This method processes latest iterations and looks for iterations that have lower
     * Last Modified values than their previous iterations.  If they are found, the
     * previous iterations whose Last Modified value is too late get the Last Modified
     * value of the later iteration.
     * 
     * After doing the processing, it calls printCrossContainerMoves to print whether the
     * affected iterations were moved from one container to another.
     */
    private static void processLatesIterations(WTSet latestIterations, Connection connection, ClassInfo classInfo, String tableName) throws Exception {
        // Each latest iteration in the page yields every iteration of its object, and the set
        // drops repeats.
        QueryResult result = VersionControlHelper.service.iterationsOf(latestIterations,classInfo.getConcreteClass(),true);
        WTSet iterations = new WTHashSet();
        while (result.hasMoreElements()) {
    	    iterations.add(result.nextElement());
        }
        
        if (!iterations.isEmpty()) {
            // The loops below treat index order in each branch set as iteration order, earliest
            // first. Every element is an ObjectReference.
            WTArrayList[] branchSets = VersionControlServerHelper.groupByBranch(iterations);
            int numBranches = (branchSets == null ? 0 : branchSets.length);
            // This loop goes through each set of objects by branch.  Each "branchSet"
            // holds the Iterated objects of the same branch.
            for (int i=0; i<numBranches; i++) {
            	boolean fixThisBranch = false;
                IteratedFoldered baseObj;
                // Each branch set is non-empty, so index 0 is always present.
                IteratedFoldered prevBaseObj = (IteratedFoldered) ((ObjectReference) branchSets[i].get(0)).getObject();
                
	    		if (VERBOSE) {
	            	System.out.println("===============================================");
			    	printIteratedFolderedWithTS(prevBaseObj);
	            }
	    	    // This is the lowest index the backward scan may reach in this branch. It stays
	    	    // at 0, so each repair can reach every earlier iteration.
	    	    int lastObjToFix = 0;
	    	    // The stamps repairs gave, by index, as the in-memory objects keep their old stamps.
	    	    java.sql.Timestamp[] repairedStamps = new java.sql.Timestamp[branchSets[i].size()];
                for (int j=1; j<branchSets[i].size(); j++) {
                	java.sql.Timestamp prevBaseObjModifyStampA2 = prevBaseObj.getPersistInfo().getModifyStamp();
                    ObjectReference currentObjRef = (ObjectReference)branchSets[i].get(j);
                	baseObj = (IteratedFoldered) currentObjRef.getObject();
                	java.sql.Timestamp baseObjModifyStampA2 = baseObj.getPersistInfo().getModifyStamp();
                	// Only a strictly later stamp counts, so equal stamps on adjacent iterations
                	// are left alone.
                	if (prevBaseObjModifyStampA2.after(baseObjModifyStampA2)) {
                		// We have an aberrant iteration here
                		ArrayList historyObjects = new ArrayList();
                		historyObjects.add(baseObj);
	            		if (VERBOSE) {
		                	System.out.println("--> FLM - @@@@@@@@  Modify stamp of iteration " + prevBaseObj.getIterationIdentifier().getValue() + " later than iteration " +
			                		baseObj.getIterationIdentifier().getValue() + " -- Must set it, and possibly earlier iterations, to " +
			                		toGMTString(baseObjModifyStampA2));
	            		}
                		fixThisBranch = true;
                		// If we get here, then we must be ready to repair this, and potentially multiple
                		// iterations in this branch.
                		java.sql.Timestamp latestGoodTimestamp = baseObjModifyStampA2;
                		Statement updateStatement = connection.createStatement();
                		// Now go backwards from the iteration just preceding this oddball iteration,
                		// down to the first one of the branch, and repair each iteration whose
                		// "modified" timestamp is later than the next iteration's or than latestGoodTimestamp.
                		int lastObjToFixTemp = j - 1;
                		// Walk back from the iteration before j to lastObjToFix. The in-memory
                		// stamps of repaired iterations are never changed, so latestGoodTimestamp
                		// carries the corrected value down the branch. With stamps [9, 9, 7], j=2
                		// repairs index 1 because 9 is after 7. It then repairs index 0 because 9
                		// is after latestGoodTimestamp 7, even though it is not after the
                		// unchanged 9 at index 1.
                		for (int k=lastObjToFixTemp; k >= lastObjToFix; k--) {
			                ObjectReference objRef = (ObjectReference) branchSets[i].get(k);
                			IteratedFoldered obj1 = (IteratedFoldered) objRef.getObject();
                			java.sql.Timestamp obj1ModifyStampA2 = repairedStamps[k] != null ? repairedStamps[k] : obj1.getPersistInfo().getModifyStamp();
                			if (obj1ModifyStampA2.after(((IteratedFoldered)((ObjectReference) branchSets[i].get(k+1)).getObject()).getPersistInfo().getModifyStamp()) ||
                				obj1ModifyStampA2.after(latestGoodTimestamp)) {
                				// this object's timestamp is later than the next one's
                				// or later than latestGoodTimestamp
                				long objId = getId(objRef);
                				printObjectNeedsFixing(obj1, latestGoodTimestamp);
                				// The new value is copied in the database from iteration j by a
                				// subselect, not written as a literal, so it keeps the stored
                				// precision. Under NOUPDATE the statement is only collected and
                				// printed.
                				String fixSQL = "update " + tableName + " set modifyStampA2=(select modifyStampA2 from " + tableName + " where idA2A2=" + getId(currentObjRef) + ") where idA2A2=" + objId;
                				repairSQL.add(fixSQL);
                				if (VERBOSE) {
                					System.out.println("--> FLM - fixSQL: " + fixSQL);
                				}
                				if (UPDATE) {
                					updateStatement.executeUpdate(fixSQL);
                				}
                				// This is counted in both modes. Under NOUPDATE it is the number
                				// of iterations that need repair; one repaired again is not counted twice.
                				if (repairedStamps[k] == null) iterationsRepaired++;
                				repairedStamps[k] = baseObjModifyStampA2;
                				historyObjects.add(obj1);
                			} else {
                				// An iteration that needs no repair lowers the bound for the
                				// iterations before it. With stamps [5, 9, 7], index 1 is repaired
                				// and index 0 stays, and latestGoodTimestamp drops to 5.
                				latestGoodTimestamp = obj1ModifyStampA2;
                			}
                		}
                		// Keep lastObjToFix at the start of the branch.  This way, a later repair
                		// also scans/validates/(corrects) the iterations already updated
                		lastObjToFix = 0;
                		
                	    // The iteration that triggered the repair is passed together with every
                	    // iteration repaired for it.
                	    printCrossContainerMoves(baseObj, historyObjects);
                		
                		updateStatement.close();
                	} // if the modify timestamp on the higher-numbered iteration is earlier than that on the previous one
                	if (VERBOSE) {
                		printIteratedFolderedWithTS(baseObj);
                	}
                	prevBaseObj = baseObj;
                } // one iterated object
                // This counts branches with at least one anomaly, so a master with two broken
                // branches adds 2.
                if (fixThisBranch) {
                	objectsRepaired++;

                }
            } // for loop to scan all branches
        }
    }
  
    
 
	
	/**
	 * This does nothing for objects that are not WTContained. When no move is found, the line
	 * prints even without VERBOSE.
	 */
	private static void printCrossContainerMoves(IteratedFoldered objB, ArrayList objsOnHistory) throws Exception {
	    if (VERBOSE) {
		    System.out.println("--> FLM - Entering printCrossContainerMoves   iteration: " + objB.toString() + "  History objects: " + objsOnHistory.toString());
	    }
	    if (objB instanceof WTContained) {
	    	// run through the Location Change History of the given objects to see if the container changed.
	    	QueryResult containerHistories = getMoveHistories(objsOnHistory);
	    	ArrayList prevContainers = new ArrayList();
	    	while (containerHistories.hasMoreElements()) {
	    		// The record is selected as a whole class, so each result row is an array and the
	    		// record sits at index 0.
	    		Persistable[] rec = (Persistable[])containerHistories.nextElement();
	    		LocationChangeRecord lcr = (LocationChangeRecord) rec[0];
	    		prevContainers.add(lcr.getOldContainerName());
	    	}
	    	boolean determineIfMoved = false;
	    	String current_container = ((WTContained)objB).getContainerName();
	    	String prev_container = null;
	    	for (Iterator i = prevContainers.iterator(); i.hasNext();) {
	    		String prev_container1 = (String)i.next();
	    		// A move is reported if any old container name differs from the current one.
	    		// prev_container keeps the last such name.
	    		if (!current_container.equals(prev_container1)) {
		    		determineIfMoved = true;
	    			prev_container = prev_container1;
	    		}
	    	}
	    	if (determineIfMoved && !prevContainers.isEmpty()) {
			    if (VERBOSE) {
			    	System.out.println("--> FLM - Container move found.  Current container: " + current_container + "  Previous container: " + prev_container + "  " + getHistoryObjectsAsString(objsOnHistory));
			    }
	    	} else {
			    System.out.println("--> FLM - No container change found for " + getHistoryObjectsAsString(objsOnHistory));  	
	    	}
	    }
	}

	
    private static String getHistoryObjectsAsString(ArrayList tempList) throws Exception {
    	String objsOut = new String();
        for (int k = 0; k < tempList.size(); k++) {
            IteratedFoldered tempObj = (IteratedFoldered)tempList.get(k);
            objsOut = objsOut + "  " + tempObj.toString();
        }
        return objsOut;
    }
	
    
	private static QueryResult getMoveHistories(ArrayList iteratedFolderedObjects) throws Exception {
        QuerySpec histSpec = new QuerySpec();
        int histIndex = histSpec.appendClassList(LocationChangeRecord.class, true);
        // This matches records whose object ID is any entry of the array.
        SearchCondition histCond = new SearchCondition(LocationChangeRecord.class, "objectReference.key.id", getOids(iteratedFolderedObjects));
        histSpec.appendWhere(histCond, new int[]{histIndex});
        return PersistenceHelper.manager.find((StatementSpec) histSpec);
	}
	
	
	/**
	 * IDs are returned in list order, one per entry.
	 */
	private static long[] getOids(ArrayList persistables) throws Exception {
        int resultSize = persistables.size();
        long[] oids = new long[resultSize];
        for (int i = 0; i < resultSize; i++) {
            ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier((Persistable) persistables.get(i));
            oids[i] = oid.getId();
        }
        return oids;
    }
	
	
	
    private static void printIteratedFolderedWithTS(IteratedFoldered baseObj) {
    	PersistInfo pi = baseObj.getPersistInfo();
		java.sql.Timestamp createStamp = pi.getCreateStamp();
		java.sql.Timestamp modifyStamp = pi.getModifyStamp();
		java.sql.Timestamp updateStamp = pi.getUpdateStamp();
		String theIdentifier = "";
		// Unversioned objects print an empty version, so the text starts with "." before the
		// iteration.
		if (baseObj instanceof Versioned)
			theIdentifier = ((Versioned)baseObj).getVersionIdentifier().getValue();
        System.out.println("--> FLM - iterObj: " + baseObj.getPersistInfo().getObjectIdentifier().getId() + " (" + baseObj.getName() + ") " +
                theIdentifier + "." + baseObj.getIterationIdentifier().getValue() + " " + baseObj.getIterationInfo().getBranchId() + 
                " timestamps:   " + 
                toGMTString(createStamp) + "  --  " + toGMTString(modifyStamp) + "  --  " + toGMTString(updateStamp) + "  --  ");
    }

    
    private static void printObjectNeedsFixing(IteratedFoldered baseObj, java.sql.Timestamp newDate) {
		String theIdentifier = "";
		if (baseObj instanceof Versioned)
			theIdentifier = ((Versioned)baseObj).getVersionIdentifier().getValue();
        System.out.println("--> FLM - Object needs fixing: " + baseObj.toString() + " (" + baseObj.getName() + ") " +
                theIdentifier + "." + baseObj.getIterationIdentifier().getValue() + 
                "      Current Last Modified: " + toGMTString(baseObj.getPersistInfo().getModifyStamp()) + 
                "      New Last Modified:   " + toGMTString(newDate));
    }
    
    
    
    // ---------------------------------------------------------------------------------------------------------
    // Just simple utility methods below here
    // ---------------------------------------------------------------------------------------------------------
    
    private static void sendFeedback(String text) {
	    System.out.println("--> FLM - ## FixLastModified ##   " + text);
    }
	
}
