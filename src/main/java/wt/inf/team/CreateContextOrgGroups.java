/*
 * Finds container teams that have no "orgs" group and either reports them or recreates them,
 * depending on whether REPORT or CREATE is given on the command line. main runs on the client. It
 * requires the caller to be an administrator of the exchange container, then invokes
 * processContextOrgGroups in the nested server class through RemoteMethodServer, passing a
 * Boolean. The server side pages through every ContainerTeam, 100 at a time, and handles each team
 * in its own transaction. For a team missing the group, create mode saves a new internal group,
 * maps the orgs role to it and re-adds organization members through reAddPrincipalsToOrgGroup;
 * teams that already have the group are only logged.
 */
package wt.inf.team;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wt.auth.Authentication;
import wt.fc.PagingQueryResult;
import wt.fc.PagingSessionHelper;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.dynamicenum.DynamicEnumerationHelper;
import wt.inf.container.DirectoryHelperSvr;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.org.WTGroup;
import wt.org.WTOrganization;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.pom.Transaction;
import wt.project.Role;
import wt.query.QuerySpec;
import wt.session.SessionHelper;
import wt.team.TeamHelper;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * CreateContextOrgGroups utility
 * 
 * Intended for use after the WinRU 'Context Org Groups Removal task' was run,
 * when users can no longer be added to a team.
 * 
 * This utility will replace the orgs groups that were deleted. 
 * It also adds any org members back into the _ORG group.
 * 
 * Note that if there is an orgs group (regardless of membership) 
 * then that group will not be created.
 * 
 *  */
public class CreateContextOrgGroups {

	/**
	 * The "$" form is the binary name of the nested class, which RemoteMethodServer.invoke needs
	 * to locate it by name.
	 */
	private static final String SERVER_CLASS = CreateContextOrgGroups.class.getName() + "$CreateContextOrgGroupsServer";

	// Enables verbose logging
	private static final boolean VERBOSE;
	static {
		try {
			// Read once at class load and defaults to false when the property is absent; a failure
			// here becomes ExceptionInInitializerError, so the class cannot be used at all.
			VERBOSE = WTProperties.getLocalProperties().getProperty( "wt.inf.team.CreateContextOrgGroups.verbose", false );
		} catch (Throwable t) {
			t.printStackTrace(System.err);
			throw new ExceptionInInitializerError(t);
		}
	}

	
	public static void main(String[] args) throws Exception {
		try {
			Authentication.getUserName();
			WTPrincipal reqUser = SessionHelper.getPrincipal();
			WTContainerRef exchange = WTContainerHelper.getExchangeRef();

			// A non-administrator, or a call with no arguments, only gets the help text, and
			// nothing is invoked on the server.
			if (!WTContainerHelper.service.isAdministrator( exchange, reqUser )
					|| args.length == 0) {
				printHelp();
			}
			else {
				// The check is case-insensitive, so "report" gives true and "Create" gives false;
				// any other word, such as "delete", leaves report null and falls through to the
				// help text.
				Boolean report = null;
				if (args[0].equalsIgnoreCase("REPORT")) {
					report = true;
				}
				else if (args[0].equalsIgnoreCase("CREATE")) {
					report = false;
				}

				if (report == null) {
					printHelp();
				}
				else {
					// The parameter types must match the server method's single Boolean parameter
					// exactly, or invoke cannot resolve the method.
					Class[] classes = {Boolean.class};
					Object[] arguments = null;
					if (report) {
						arguments = new Object[] {Boolean.TRUE};
					}
					else if (!report) {
						arguments = new Object[] {Boolean.FALSE};
					}
					RemoteMethodServer svr = RemoteMethodServer.getDefault();
					svr.invoke("processContextOrgGroups", SERVER_CLASS, null, classes, arguments);
				}
			}
		}
		catch (Exception e) {
			// Every failure, including one thrown on the server, is only printed here and is not
			// rethrown from main.
			e.printStackTrace();
		}
	}

	private static void printHelp() {
		System.out.println("CreateContextOrgGroups");
		System.out.println("  **This utility (CreateContextOrgGroup) needs to be executed only if WinRU 'Context Org Groups Removal task' was executed in X22M020 release.**");	
		System.out.println("  **And you are not able to add user to the team.** ");
		System.out.println("  You must login as a site administrator to run this utility");
		System.out.println("  You must either specify REPORT or CREATE at the command line");
		System.out.println("  to specify whether to only report teams that are missing their");
		System.out.println("  context org groups or to actually create the missing groups.");
	}



	///////////////////////////////////////////////////////////
	// Server Code below
	//   This is executed on the server
	///////////////////////////////////////////////////////////
	public static class CreateContextOrgGroupsServer implements RemoteAccess {
		/**
		 * report must not be null, since it is unboxed in several tests below. In report mode
		 * nothing is written, but reAddPrincipalsToOrgGroup is still called, with an empty list.
		 */
		public static void processContextOrgGroups(Boolean report) throws Exception {
			StandardContainerTeamService teamService = StandardContainerTeamService.newStandardContainerTeamService();

			int numFound = 0;
			long changes = 0;
			int numProcessed = 0;

			long sessionId = 0;
			int count = 0;
			int pageSize = 100;
			

			int start = 0;
			QuerySpec qs = new QuerySpec();
			qs.appendClassList(ContainerTeam.class, true);
			// Opens a server-side paging session and returns the first page of up to 100 rows;
			// sessionId is kept to fetch later pages and to close the session in the finally
			// block.
			PagingQueryResult pqr = PagingSessionHelper.openPagingSession(start, pageSize, qs, pageSize, false);
			sessionId = pqr.getSessionId();

			//
			// for all container teams, check for _ORGS group
			//
			int total = pqr.getTotalSize();
			System.out.println("-------------------------------Begin CreateContextOrgGroups   mode:  " + (report ? "Report Only" : "Create Org Groups") + "  ----------------------------------");

			try {
			// The outer loop moves start forward one page at a time while the inner loop drains
			// the current page. For example, with total 250 it reads pages at start 0, 100 and
			// 200, and stops once start reaches 300.
			while (start < total) {
				while (pqr.hasMoreElements()) {
					// Each team gets its own transaction, so teams already committed stay changed
					// even if a later team throws; that exception leaves both loops.
					Transaction trx = new Transaction();
					try {
						trx.start();
						// appendClassList selects the whole class, so each row is an Object[] with
						// the team at index 0.
						Object[] resObj = (Object[]) pqr.nextElement();
						ContainerTeam team = (ContainerTeam) resObj[0];
						String LoggedTeamName = team.getName() + " | " + team.getPersistInfo().getObjectIdentifier() + " | ";
						String scope = "";
						if (team.isShared())
							scope = "shared";
						else
							scope = "local";

						// A null result is the only case that triggers reporting or creation for
						// this team.
						WTGroup orgs  = ContainerTeamHelper.service.findContainerTeamGroup(team, null, "orgs");
						if (orgs == null) {/* needs group */
							if(VERBOSE) System.out.println("-->" + " CreateContextOrgGroups No orgs group for team: " + team.toString() + " " + "(" + LoggedTeamName + ")  container: " + team.getContainerName());
							if (report) {
								System.out.println("-->" + " CreateContextOrgGroups  -- No orgs group for " + scope + " team " + team.toString() + " " + "(" + LoggedTeamName + ")  container: " + team.getContainerName());
							} else {
								System.out.println("-->" + " CreateContextOrgGroups  -- Creating orgs group for " + scope + " team " + team.toString() + " " + "(" + LoggedTeamName + ")  container: " + team.getContainerName());
								
								// Creates a org group
								WTContainer teamLibrary = team.getContainer();
								WTGroup orgGroup = null;
								WTGroup newOrgsGroup = null;
								// The new group is saved as an internal group owned by the team's
								// container.
								newOrgsGroup = DirectoryHelperSvr.saveInternalGroup(WTGroup.newWTGroup("orgs"), teamLibrary);
								if(VERBOSE) System.out.println("-->" + " CreateContextOrgGroups  newOrgsGroup: " + ( newOrgsGroup == null ? "null" : newOrgsGroup.toString() ));
								
								// Gets generic role orgs 
								Role orgsRole = null;
								// A role from the container's dynamic enumeration is preferred;
								// Role.toRole is used only when none is found there.
								orgsRole = (Role) DynamicEnumerationHelper.getEnumeratedType(teamLibrary,"wt.project.Role", "orgs"); 
								if (orgsRole == null) {
									// didn't find a generic role
									// get a hard role orgs
									orgsRole = ((Role) Role.toRole( "orgs"));
								}
								if(VERBOSE) System.out.println("-->" + " CreateContextOrgGroups  role: " + ( orgsRole == null ? "null" : orgsRole.toString() ));
								
								
								TeamHelper.service.addRolePrincipalMap( orgsRole, newOrgsGroup, team );
								
								// Map the orgs role to the new orgs group
								PersistenceHelper.manager.refresh( team, true );// get the latest copy
								Map<Role,List<WTPrincipalReference>> orgsMap = team.getRolePrincipalMap();
								List<WTPrincipalReference> members = new ArrayList<WTPrincipalReference>();
								members.add( WTPrincipalReference.newWTPrincipalReference( newOrgsGroup ) );
								// put replaces whatever principals the orgs role held with a
								// one-element list containing only the new group.
								orgsMap.put( orgsRole, members );
								team.setRolePrincipalMap( orgsMap );
								PersistenceServerHelper.manager.update( team );
								
							}

							// now, add the org users back in
							Map<WTPrincipalReference, List<Role>> membersMap = team.getAllMembers();
							List<WTPrincipal> members = new ArrayList<WTPrincipal>();
							Iterator<WTPrincipalReference> memberRefs = membersMap.keySet().iterator();
							while (memberRefs.hasNext()) {
								WTPrincipalReference mref = memberRefs.next();
								WTPrincipal curMember = mref.getPrincipal();
								WTOrganization org = curMember.getOrganization();
								long mId = curMember.getPersistInfo().getObjectIdentifier().getId();
								// Members without an organization are skipped; in report mode
								// matching members are only logged when VERBOSE is set.
								if (org != null) {
									if (report) {
										if( VERBOSE ) System.out.println("-->" + " CreateContextOrgGroups  Need to add " + curMember.getName() + ":" + mId + " for organization " + org.getName() + " to _ORG group if needed.");
									} else {
										if( VERBOSE ) System.out.println("-->" + " CreateContextOrgGroups  Creating _ORG group for organization " + org.getName() + " (if not already existing) and adding " + curMember.getName() + ":" + mId);
										members.add(curMember);
									} // if creating !report
								} // if WTOrganization
							} 
							teamService.reAddPrincipalsToOrgGroup(team, members);
						} else {
							System.out.println("-->" + " CreateContextOrgGroups Found orgs group for team: " + team.toString() + " " + "(" + LoggedTeamName + ")  container: " + team.getContainerName() + "  orgs group: " + orgs.toString() );
							System.out.println("-->" + " CreateContextOrgGroups Will not create any _ORGS group for this team.");
						} // if orgs == null
						
						// Clearing trx after commit stops the finally block from rolling back; any
						// exception before this point leaves trx set, and the work for this team
						// is rolled back.
						trx.commit();
						trx = null;
					} 
					finally {
						if (trx != null) {trx.rollback();}
					}
					// A team is counted only after its transaction completes, because an exception
					// skips this increment.
					numFound++;
				} // while pqr.hasMoreElements()
				start = start + pageSize;
				// No further page is requested once every row has been counted.
				if( numFound < total ){
					pqr = PagingSessionHelper.fetchPagingSession(start, pageSize, sessionId);
				}
			} // while start < total

			} finally {
			// A sessionId of 0 means no session was opened; closing in finally releases the paging
			// session even when processing fails.
			if (sessionId > 0){
				PagingSessionHelper.closePagingSession(sessionId);
			}
			}

			// A shortfall, for example fewer rows delivered than getTotalSize reported, is turned
			// into an error after the session has already been closed.
			if( numFound == total){
				// processed all team
			} else {
				throw new WTException("**** ERROR: Not all of the container teams were processed!");
			}

			if( changes == 0 && report ){
				// no changes were made
			}
			System.out.println("-------------------------------End CreateContextOrgGroups----------------------------------");
		}
	}
}
