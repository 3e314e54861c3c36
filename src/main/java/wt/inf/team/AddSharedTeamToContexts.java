package wt.inf.team;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import wt.access.NotAuthorizedException;
import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainerHelper;
import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.org.WTGroup;
import wt.pom.Transaction;
import wt.project.Role;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

/**
 * This utility class assigns shared teams to local application contexts. The
 * input file describes the path(s) of the application contexts and their
 * associated shared team name or oid.
 *
 * The main function of this class takes the full path to a text file that
 * describes the settings for each context/shared team the user wishes to
 * associate. A log file is created that describes the process of this
 * utility.
 *
 */
public class AddSharedTeamToContexts {
	/**
	 * RemoteMethodServer looks the class up by its name, and a nested class has the binary name
	 * Outer$Server, not Outer.Server.
	 */
	private static final String SERVER_CLASS = AddSharedTeamToContexts.class.getName() + "$Server";

	/**
	 * The main function of this utility class takes the full path to a text
	 * file that describes the mapping between a conatiner path and shared team,
	 * as well as the shared team name or oid. This method also runs the actual
	 * utility, writes the result of the utility to a text file, as well as prints
	 * the result to the console. If no parameter is passed via the command line,
	 * the help text is printed instead.
	 *
	 * @param args Array that must contain one parameter: the full path of the input
	 *             file.
	 * @throws RemoteException
	 * @throws InvocationTargetException
	 */
	public static void main(String args[]) throws InvocationTargetException, RemoteException {
		// With no arguments only the help is printed. Any arguments after the first are ignored.
		if (args.length <= 0) {
			printHelp();
			// Showing the help counts as a normal run, so the exit status is 0.
			System.exit(0);
		}
		// set up parameters for input file
		String inputFile = args[0];
		// These types must match the signature runUtility(String) so the remote call can find the
		// method by name.
		Class[] argTypes = new Class[] { String.class };
		Object[] argArray = new Object[] { inputFile };
		long startTime = System.currentTimeMillis();
		// Log lines end in \r\n. The server side uses the same ending in log().
		StringBuffer output = new StringBuffer("AddSharedTeamToContexts Utility Started.\r\n");
		// call main function
		output.append((String) RemoteMethodServer.getDefault().invoke("runUtility", SERVER_CLASS, null, argTypes, argArray));
		// calculate useful times
		long endTime = System.currentTimeMillis();
		// The elapsed time is cut to whole seconds before it is split. For example, 125999 ms
		// gives 125 s, which is 2 minutes and 5 seconds.
		long totalUtilityTime = (endTime - startTime) / 1000;
		double minutes = Math.floor(totalUtilityTime / 60);
		long seconds = Math.round(totalUtilityTime - minutes * 60);
		String timing = "AddSharedTeamToContexts Utility Ended, in " + Math.round(minutes) + " minutes, " + seconds + " seconds.";
		output.append(timing);
		// write results to text file
		String log = output.toString();
		// The console gets the full log before the file is written, so the output is still seen if
		// writing the file fails.
		System.out.println(log);
		writeResultToFile(log);
	}

	/**
	 * This utility writes the results of the utility into a plain text file,
	 * located on the file system (server). The name of the log file includes the
	 * string utility name, as well as a timestamp.
	 *
	 * @param results entire string representing the history of utility actions
	 */
	private static void writeResultToFile(String results) {
		try {
			WTProperties wtp = WTProperties.getServerProperties();
			String outputDir = wtp.getProperty("wt.logs.dir");
			String dirSep = wtp.getProperty("dir.sep");
			// SS is the millisecond field with at least two digits. For example, 5 ms prints as 05
			// and 123 ms as 123, so runs in different milliseconds get different file names.
			DateFormat df = new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss_SS");
			String outputFile = outputDir + dirSep + "AddSharedTeamToContexts_" + df.format(new Date()) + ".log";

			try (FileWriter fw = new FileWriter(outputFile);
					BufferedWriter writer = new BufferedWriter(fw);) {
				writer.write(results);
			}
			System.out.println("The results of this utility were written to: " + outputFile);
		} catch (IOException e) {
			System.out.println("ERROR: Could not find property for \"wt.logs.dir\", the results of this utility were NOT written to a file.");
		}
	}

	/**
	 * This prints out some useful documentation, if the user types command with no
	 * args
	 */
	private static void printHelp() {
		System.out.println("AddSharedTeamToContexts Documentation");
		System.out.println("");
		System.out.println("This utility adds a shared team to an existing application context.");
		System.out.println("The existing local team remains, and becomes a locally extended version of the shared team.");
		System.out.println("The only command line parameter is the location of a file that specifies a shared team, and the application");
		System.out.println("contexts that should be associated with the shared team.");
		System.out.println("");
		System.out.println("Use the following command to run the utility:");
		System.out.println("<Application Context> wt.inf.team.AddSharedTeamToContexts <Shared Team File Path>");
		System.out.println("");
		System.out.println("Where");
		System.out.println("<Application Context> are the application contexts that should be associated with the shared team");
		System.out.println("<Shared Team File Path> is the location of the file that specifies a shared team. If your file location contains spaces, put quotation marks around the file path.");
		System.out.println("");
		System.out.println("For example:");
		System.out.println("\u00a0 windchill wt.inf.team.AddSharedTeamToContexts C:\\Windchill\\sharedTeamConversion.txt");
		System.out.println("The following is an example of how the file should be structured:");
		System.out.println("");
		System.out.println("SharedTeam:Customer_Shared_Team_1");
		System.out.println("/wt.inf.container.OrgContainer=Demo Organization/wt.projmgmt.admin.Project2=Customer_Project_1");
		System.out.println("/wt.inf.container.OrgContainer=Demo Organization/wt.pdmlink.PDMLinkProduct=Product_ABC");
		System.out.println("/wt.inf.container.OrgContainer=Demo Organization/wt.inf.library.WTLibrary=Library Q1");
		System.out.println("SharedTeam:wt.inf.team.ContainerTeam:86743");
		System.out.println("/wt.inf.container.OrgContainer=Demo Organization/wt.projmgmt.admin.Project2=Next Project");
		System.out.println("SharedTeam:Customer_Shared_Team_1");
		System.out.println("wt.projmgmt.admin.Project2:1029381");
		System.out.println("");
		System.out.println("Note:");
		System.out.println("* This utility must be run as a site administrator");
		System.out.println("* If a shared team is not marked as \"extendable\" it is changed by this utility");
		System.out.println("* If a shared team is not marked as \"enabled\" it is changed by this utility");
		System.out.println("* If a shared team that is specified in the load file is not found, the utility will exit");
		System.out.println("* If a context is already associated with a shared team, it is skipped");
		System.out.println("* If a context cannot be found, it is skipped");
		System.out.println("* The contexts can be specified by their path or oid");
		System.out.println("* The shared team can be specified by name or oid");
		System.out.println("* The shared team must reside in the same organization as the context being converted");
		System.out.println("* A log file is created with the output, and the location of the log file is listed at the end of the utility");
		System.out.println("* If a context is private, it is skipped");
	}

	/**
	 * Server side part of the utility, invoked through the method server. It also
	 * holds the results of the utility.
	 */
	public static class Server implements RemoteAccess {
		/**
		 * This stays null until runUtility sets it. Until then log() drops every message.
		 */
		StringBuffer UTILITY_RESULT = null;

		/**
		 * This function performs only a small amount of setup before calling its main
		 * function: it prepares the stringbuffer that handles the results of this
		 * utility.
		 *
		 * @param inputFile
		 * @return String result of utility, also written to log file
		 * @throws WTException
		 * @throws WTPropertyVetoException
		 */
		public static String runUtility(String inputFile) throws WTException, WTPropertyVetoException {
			// set up local server object
			Server server = new Server();
			// set up stringbuffer
			server.UTILITY_RESULT = new StringBuffer();
			// call main function
			server.migrateSharedTeams(inputFile);
			// Each call creates a new Server, so results from one run never leak into the next.
			return server.UTILITY_RESULT.toString();
		}

		/**
		 * This is the main function of this utility. It loops through each line in the
		 * input file and associates the shared team to the application context.
		 *
		 * @param inputFile
		 * @throws WTException
		 * @throws WTPropertyVetoException
		 */
		private void migrateSharedTeams(String inputFile) throws WTException, WTPropertyVetoException {
			// first make sure they are running as an administrator
			try {
				// A caller who is not an administrator ends the run here. Only the error line is
				// returned and nothing is changed.
				SessionHelper.manager.setAdministrator();
			} catch (NotAuthorizedException e) {
				log("  ERROR: This utility can only be run as an administrator of the exchange/site context.");
				return;
			}
			try {
				// create a reference to the input file and buffered reader
				FileReader inputFileReader;
				try {
					// FileReader reads with the platform default charset.
					inputFileReader = new FileReader(inputFile);
				} catch (FileNotFoundException e) {
					log("  ERROR: The file \"" + inputFile + "\" could not be found!");
					return;
				}
				try (BufferedReader inputBufferReader = new BufferedReader(inputFileReader)) {
				// get the first line of the file
				String line = inputBufferReader.readLine();
				// track shared team to apply to shared team
				String sharedTeamName = null;
				// The shared team found for a SharedTeam: block is reused for every later context
				// line until the next SharedTeam: line resets it.
				ContainerTeam containerTeam = null;
				// This is set only when a shared team is found, and it goes with containerTeam for
				// the rest of the block.
				AdminDomainRef sharedDomainRef = null;
				// iterate through each line
				while (line != null) {
					// first check if it is a shared team line
					if (line.startsWith("SharedTeam:")) {
						// 11 is the length of "SharedTeam:". The rest is taken as it stands,
						// without trimming, so "SharedTeam:Customer_Shared_Team_1" gives
						// "Customer_Shared_Team_1".
						sharedTeamName = line.substring(11);
						// reset the found containerTeam
						containerTeam = null;
					}
					// if it is not a shared team line check if it is a valid application context
					else if (!line.trim().equals("")) {
						// Blank or whitespace-only lines are skipped silently. Every other line is
						// treated as a context path or oid.
						log("------------------------------------------------------------------------------");
						ContainerTeamManaged containerTeamManaged = null;
						try {
							// Any failure here is logged and the line is skipped. The loop goes on
							// with the next line.
							containerTeamManaged = SharedTeamConversionUtility.findContainer(line);
						} catch (Exception e) {
							log("  ERROR: No container could be found for the line: " + line);
							System.out.println(e.getLocalizedMessage());
							e.printStackTrace();
						}
						if (containerTeamManaged != null) {
							// Check if the context has private access, if so skip it
							if (containerTeamManaged.isPrivateAccess()) {
								// Private contexts are skipped before any shared team lookup, so
								// they never trigger the enable or extendable updates.
								log("  ERROR: The context " + containerTeamManaged.getName() + " (" + containerTeamManaged.getPersistInfo().getObjectIdentifier() + ") was skipped because it has private access.");
							}
							// this is an application context
							else {
								// if a containerTeam hasn't been found, search for it from the sharedTeamName
								if (containerTeam == null) {
									// don't move on if they haven't specified a shared team yet
									if (sharedTeamName == null) {
										// A context line before any SharedTeam: line stops the
										// whole file, not just this line.
										log("  ERROR: A shared team reference must be declared first.");
										break;
									}
									// The name is looked up in the org of the first usable context
									// in the block. Later contexts from another org then fail the
									// org check below.
									containerTeam = findSharedTeam(sharedTeamName, containerTeamManaged);
									// if the shared team cannot be found, change logic to not associate anything
									if (containerTeam != null) {
										// turn around and make sure the found shared team is enabled
										if (!containerTeam.isEnabled()) {
											// The enabled and extendable updates are stored right
											// away, outside the association transaction. They stay
											// even if every association in the block fails.
											containerTeam.setEnabled(true);
											log("  NOTICE: The shared team \"" + sharedTeamName + "\" has been modified to be enabled, to allow it to be associated with contexts.");
											PersistenceServerHelper.manager.update(containerTeam);
											log("------------------------------------------------------------------------------");
										}
										// turn around and make sure the found shared team is extendable
										if (!containerTeam.isExtendable()) {
											containerTeam.setExtendable(true);
											log("  NOTICE: The shared team \"" + sharedTeamName + "\" has been modified to be extendable to allow for local teams to be locally extended.");
											PersistenceServerHelper.manager.update(containerTeam);
											log("------------------------------------------------------------------------------");
										}
										// found the shared team, now acquire a reference to the shared domain
										sharedDomainRef = AdminDomainRef.newAdminDomainRef(ContainerTeamHelper.service.getSharedDomain(containerTeam));
									}
									// if the shared team was not found, don't move on
									else {
										// If a shared team cannot be found, the rest of the file
										// is not processed.
										break;
									}
								}
								// make sure that a valid containerTeam was found before associating
								if (containerTeam != null) {
									// make sure the org context this line is in, is the same as the org context that the shared team is in
									if (containerTeamManaged.getContainer().equals(containerTeam.getContainer())) {
										// associate the containerTeamManaged with the containerTeam
										associateContainerWithSharedTeam(containerTeamManaged, containerTeam, sharedDomainRef);
									}
									// if the shared team and application context are not in the same org context
									else {
										// A mismatched org only skips this context. The block's
										// shared team stays in use for the following lines.
										log("  ERROR: The application context and shared team are not in the same org context");
										log("         The application context " + containerTeamManaged.getName() + " (" + containerTeamManaged.getPersistInfo().getObjectIdentifier() + ")"
												+ " has the org context of " + containerTeamManaged.getContainer().getName() + " ("
												+ containerTeamManaged.getContainer().getPersistInfo().getObjectIdentifier() + ")");
										log("         While the shared team " + containerTeam.getName() + " (" + containerTeam.getPersistInfo().getObjectIdentifier() + ")" + " has the org context of "
												+ containerTeam.getContainer().getName() + " ("
												+ containerTeam.getContainer().getPersistInfo().getObjectIdentifier() + ")");
									}
								}
							}
						}
					}
					// move on to the next line in the file
					line = inputBufferReader.readLine();
				}
				}
			} catch (IOException e) {
				// An IOException ends reading. Contexts already associated stay committed, because
				// each one is committed in its own transaction.
				log("  ERROR: IOException incountered, please check server for stack trace.");
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
			log("------------------------------------------------------------------------------");
		}

	/**
	 * This function acquires the shared team with the specified name from the org
	 * context of the desired ContainerTeamManaged.
	 *
	 * @param sharedTeamName       name of shared team
	 * @param containerTeamManaged The context to associate with a shared team
	 * @return persistable ContainerTeam object
	 * @throws WTException
	 */
	private ContainerTeam findSharedTeam(String sharedTeamName, ContainerTeamManaged containerTeamManaged) throws WTException {
		ContainerTeam ref = null;
		// restrict the search for the ContainerTeam to the container of the
		// containerTeamManaged
		OrgContainer orgContext = (OrgContainer) containerTeamManaged.getContainer();
		// The name lookup is limited to the org container of the given context. Its container is
		// cast to OrgContainer on the line above.
		ref = ContainerTeamHelper.service.getSharedTeamByName(orgContext, sharedTeamName);
		if (ref == null) {
			// if no ref was found, still we might have a case where the file that we
			// parsed returned an oid instead of a name
			try {
				// If no team has that name, the text is tried again as an oid string, such as
				// wt.inf.team.ContainerTeam:86743 from the help text. The oid path is not limited
				// to the org; the caller compares the orgs afterwards.
				ObjectIdentifier oid = new ObjectIdentifier(sharedTeamName);
				Persistable teamObject = PersistenceHelper.manager.refresh(oid);
				// Any object that is not a ContainerTeam leaves ref null, and the caller treats
				// that as not found.
				if (teamObject instanceof ContainerTeam) {
					ref = (ContainerTeam) teamObject;
				}

			} catch (Exception e) {
				// no oid is found so just do nothing we could not locate the shared team
				log("  ERROR: The shared team \"" + sharedTeamName + "\" was not found in the Org Context \"" + orgContext.getName() + "\", stopping utility.");
				System.out.println(e.getLocalizedMessage());
			}
		}
		// null means the team was found neither by name nor by oid.
		return ref;
	}

	/**
	 * This function performs the extra logging that this utility requires, then
	 * prints to the console as well.
	 *
	 * @param msg String message to place in the log and the console
	 */
	private void log(String msg) {
		// Stored entries get a timestamp prefix and \r\n. The console copy is printed without the
		// timestamp.
		if (UTILITY_RESULT != null) {
			UTILITY_RESULT.append(SharedTeamConversionUtility.getCurrentTime() + msg + "\r\n");
			System.out.println(msg);
		}
	}

	/**
	 * The main worker function of this utility, that takes the
	 * ContainerTeamManaged and ContainerTeam and associates their groups, copies
	 * over system access information, reassigns default domain, among others.
	 *
	 * @param containerTeamManaged The desired application context to associate with
	 *                             the shared team
	 * @param sharedTeam           found ContainerTeam which will become the shared
	 *                             team
	 * @param newDomainRef         The admin domain reference being associated with
	 *                             the context.
	 * @throws WTException
	 * @throws WTPropertyVetoException
	 */
	void associateContainerWithSharedTeam(ContainerTeamManaged containerTeamManaged, ContainerTeam sharedTeam, AdminDomainRef newDomainRef) throws WTException, WTPropertyVetoException {
		// first check if the caontext is already extedning a shared team
		ContainerTeamReference oldRef = containerTeamManaged.getSharedTeamReference();
		// A context that already extends a shared team is left unchanged. A file may list it again
		// without harm.
		if (oldRef != null) {
			log("  ERROR: " + containerTeamManaged.getName() + " is already associated to the shared team: " + oldRef.getName());
			return;
		}
		ContainerTeamManaged updatedBO = null;
		String domainUpdateMessage = "";
		// All changes to one context are made in this transaction, so a failure leaves that
		// context as it was.
		Transaction trx = null;
		try {
			trx = new Transaction();
			trx.start();
			// set up the container team managed info with the new shared team
			ContainerTeamManagedInfo info = containerTeamManaged.getContainerTeamManagedInfo();
			// The shared team reference is set on the context before the system access and folder
			// steps below use the context.
			ContainerTeamReference teamRef = ContainerTeamReference.newContainerTeamReference(sharedTeam);
			info.setSharedTeamId(teamRef);
			info.setExtendable(true);
			// add the shared team role group as a member of the context team role group
			WTGroup contextGroup = containerTeamManaged.getAdministrators();
			Role adminRole = WTContainerHelper.getAdminRole(ContainerTeam.class);
			// The shared team's administrator role group becomes a member of the context's
			// administrators group.
			contextGroup.addMember(ContainerTeamHelper.service.findContainerTeamGroup(sharedTeam, "roleGroups", adminRole.toString()));
			// add the shared team participants as a member of the org context participants
			// group
			OrgContainer orgContext = (OrgContainer) containerTeamManaged.getContainer();
			WTGroup orgParticipantsGroup = WTContainerHelper.service.getAllParticipatingMembersGroup(orgContext);
			// The shared team's members join the org's all-participants group.
			orgParticipantsGroup.addMember(ContainerTeamHelper.service.findContainerTeamGroup(sharedTeam, "teamMembers", "teamMembers"));
			// reference to the local Container team
			ContainerTeamReference localTeamRef = ContainerTeamReference.newContainerTeamReference(ContainerTeamHelper.service.getContainerTeam(containerTeamManaged, false));
			// first initialize system access and associate to shared team
			updatedBO = ContainerTeamHelper.service.initializeSystemAccess(containerTeamManaged, teamRef);
			// now add the local team reference to system access group, so changes to local
			// remain
			updatedBO = ContainerTeamHelper.service.initializeSystemAccess(updatedBO, localTeamRef);
			// associate system folders in shared team to context
			updatedBO = ContainerTeamHelper.service.initializeSystemFolders(updatedBO, teamRef);
			// persist changes
			Vector containersToConvert = new Vector<>();
			// updatedBO is the result of three steps chained in order: shared team access first,
			// then the local team so local changes remain, then the shared system folders. This is
			// the object that gets associated and persisted.
			containersToConvert.add(updatedBO);
			// the associateSharedAndLocalTeam method normally takes multiple objects,
			// here it is called with the single converted context.
			ContainerTeamHelper.service.associateSharedAndLocalTeam(containersToConvert);
			// change context's default domain
			AdministrativeDomain currSharedDefaultDomain = updatedBO.getDefaultDomain();
			// The message is built before the domain change, so "from" still names the old parent
			// domain.
			domainUpdateMessage = "The parent domain of the context's default domain was changed from " + currSharedDefaultDomain.getDomainRef().getName() + " (" + currSharedDefaultDomain.getDomainRef().getObject().getPersistInfo().getObjectIdentifier() + ") to "
					+ newDomainRef.getName() + " (" + newDomainRef.getObject().getPersistInfo().getObjectIdentifier() + ") " + "it would be advisable to check the policy rule difference between these two domains, to ensure that user permissions are set as expected.";
			// The default domain is moved under the shared team's domain, and both objects are
			// stored inside the same transaction.
			AdministrativeDomainHelper.manager.changeAdministrativeDomain(currSharedDefaultDomain, newDomainRef);
			PersistenceServerHelper.manager.update(currSharedDefaultDomain);
			PersistenceServerHelper.manager.update(updatedBO);
			trx.commit();
			// Clearing trx after the commit means the finally block rolls back only when an
			// exception left the transaction open.
			trx = null;
		} finally {
			if (trx != null) {
				trx.rollback();
			}
		}
		// This is reached only after a commit. A WTException from this method propagates out of
		// migrateSharedTeams, so the remaining lines of the file are not processed.
		log("  " + updatedBO.getName() + " (" + updatedBO.getPersistInfo().getObjectIdentifier() + ") was associated with the shared team: " + sharedTeam.getName());
		log("    " + domainUpdateMessage);
	}
	}
}
