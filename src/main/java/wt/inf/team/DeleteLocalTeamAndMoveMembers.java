package wt.inf.team;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Scanner;

import wt.access.NotAuthorizedException;
import wt.fc.PersistenceServerHelper;
import wt.inf.container.WTContainerHelper;
import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.pom.Transaction;
import wt.project.Role;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

public class DeleteLocalTeamAndMoveMembers {

	/**
	 * Binary name of the nested Server class, as the method server needs it to load the class.
	 */
	private static final String SERVER_CLASS = DeleteLocalTeamAndMoveMembers.class.getName() + "$Server";

	/**
	 * This utility deletes the local teams of the contexts listed in a file and moves
	 * their members to the shared teams.
	 * @param args - the first argument is the path of the file listing the contexts
	 *
	 * @throws InvocationTargetException, IOException
	 */
	public static void main(String args[]) throws InvocationTargetException, IOException
	{
		// With no file argument, only the help is printed, and the exit status is still 0.
		if (args.length <= 0)
		{
			printHelp();
			System.exit(0);
		}

		printWarning();
		// Only the first whitespace-separated token is read; any answer other than "yes"
		// (case-insensitive) stops the run before anything is changed.
		Scanner sc = new Scanner(System.in);
		String input = sc.next();
		if (!input.equalsIgnoreCase("yes"))
		{
			System.out.println("Answer received was \"" + input + "\", therefore stopping the utility.");
			System.exit(0);
		}

		String contextFile = args[0];

		// Must match runUtility(String). The path is opened by the server code, so it is resolved
		// on the method server host.
		Class[] methodServerargTypes = { (new String()).getClass() };
		Object[] methodServerargs = { contextFile };


		long startTime = System.currentTimeMillis();
		StringBuffer result = new StringBuffer();
		result.append("DeleteLocalTeamAndMoveMembers Utility Started.\r\n");
		result.append((String) RemoteMethodServer.getDefault().invoke("runUtility", SERVER_CLASS,null, methodServerargTypes, methodServerargs));
		long endTime = System.currentTimeMillis();

		// Whole seconds only. timeInSeconds/60 is integer division, so 125 s gives 2 minutes and 5
		// seconds.
		long timeInSeconds = ((endTime - startTime) / 1000);
		double minutes = Math.floor(timeInSeconds/60);
		double seconds = timeInSeconds - (minutes * 60);
		result.append("DeleteLocalTeamAndMoveMembers Utility Ended, in " + Math.round(minutes) + " minutes, " + Math.round(seconds) + " seconds.\r\n\r\n");
		result.append("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\r\n");
		result.append("!!                                     !!\r\n");
		result.append("!! THE METHOD SERVER MUST BE RESTARTED !!\r\n");
		result.append("!!                                     !!\r\n");
		result.append("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\r\n");

		String output = result.toString();
		System.out.println(output);

		// Write the result to a log file!
		writeResultToFile(output);
	}

	/**
	 * This method writes the output of the utility to a log file!
	 * @param output - output to write to the file
	 */
	private static void writeResultToFile(String output)
	{
		try
		{
			WTProperties properties = WTProperties.getServerProperties();
			String logDir = properties.getProperty("wt.logs.dir");
			String dirSep = properties.getProperty("dir.sep");
			// The file name carries a timestamp, so each run writes a new log file, for example
			// ..._2024_01_05__13_07_09_42.log.
			DateFormat format = new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss_SS");
			String fileName = logDir + dirSep + "DeleteLocalTeamAndMoveMembers_" + format.format(new Date()) + ".log";

			try ( FileWriter fw = new FileWriter(fileName); BufferedWriter writer = new BufferedWriter(fw) )
			{
				writer.write(output);
			}
			System.out.println("The results of this utility were written to: " + fileName);
		}
		catch (IOException e)
		{
			// Any IOException ends up here, including failures to create or write the file, not
			// only a missing property.
			System.out.println("ERROR: Could not find property for \"wt.logs.dir\", the results of this utility were NOT written to a file.");
		}
	}

	/**
	 * Print the help documentation for this utility
	 */
	private static void printHelp()
	{
		System.out.println("DeleteLocalTeamAndMoveMembers Documentation");
		System.out.println("");
		System.out.println("This utility deletes a local team from an existing application context.");
		System.out.println("The only command line parameter is the location of a file that specifies contexts that should");
		System.out.println("have their local teams removed.");
		System.out.println("");
		System.out.println("Use the following command to run the utility:");
		System.out.println("windchill wt.inf.team.DeleteLocalTeamAndMoveMembers <Context File Path>");
		System.out.println("");
		System.out.println("Where");
		System.out.println("<Context File Path> is the location of the file that specifies the context that should have its local team removed. If your file location contains spaces, put quotation marks around the file path.");
		System.out.println("");
		System.out.println("For example:");
		System.out.println("\u00a0 windchill wt.inf.team.DeleteLocalTeamAndMoveMembers C:\\Windchill\\ContextsToHaveLocalTeamsRemoved.txt");
		System.out.println("The following is an example of how the file should be structured:");
		System.out.println("");
		System.out.println("/wt.inf.container.OrgContainer=Demo Organization/wt.projmgmt.admin.Project2=Customer_Project_1");
		System.out.println("/wt.inf.container.OrgContainer=Demo Organization/wt.pdmlink.PDMLinkProduct=Product_ABC");
		System.out.println("/wt.inf.container.OrgContainer=Demo Organization/wt.inf.library.WTLibrary=Library Q1");
		System.out.println("wt.projmgmt.admin.Project2:1029381");
		System.out.println("");
		System.out.println("Note:");
		System.out.println("* This utility must be run as a site administrator");
		System.out.println("* If a context does not have a shared team and local team, it is skipped");
		System.out.println("* If a context cannot be found, it is skipped");
		System.out.println("* The contexts are specified by their path or oid");
		System.out.println("* Any role that exists on the local team are added to the shared team");
		System.out.println("* Members of the local team are added to the same role on the shared team");
		System.out.println("* Local team managers are added to the Shared Team Manager role");
		System.out.println("* The local team manager role (for example, Library Manager) is not added to the shared team");
		System.out.println("* A log file is created with the output, and the location of the log file is listed at the end of the utility");
		System.out.println("* The Method Server must be restarted after the utility completes");
	}

	/**
	 * Print warning when executing this utility
	 */
	private static void printWarning()
	{
		System.out.println("***********");
		System.out.println("* WARNING *");
		System.out.println("***********");
		System.out.print("* This utility will modify the membership of a shared team, and could cause potential security concerns, are you sure you want to continue? <yes/no>:");
	}

	//**************************************************
	//* BEGIN METHOD SERVER CODE
	//**************************************************
	public static class Server implements RemoteAccess
	{
		/**
		 * Per-instance buffer. log() writes nothing while it is null, so runUtility sets it before
		 * doing any work.
		 */
		StringBuffer UTILITY_RESULT = null;

		/**
		 * This method runs the merging of the shared team and the local team.
		 *
		 * @param filePath - Path to the file
		 * @return String - The string representation of the history of this utility
		 */
		public static String runUtility(String filePath) throws WTException, WTPropertyVetoException
		{
			// A fresh instance per call keeps the output of one run separate from other runs.
			Server server = new Server();
			server.UTILITY_RESULT = new StringBuffer();
			server.deleteLocalTeam(filePath);
			return server.UTILITY_RESULT.toString();
		}

		/**
		 * This method deletes the Local Team from the specified contexts, and moves local team members to the shared team.
		 *
		 * @param filePath - The path to the file listing the contexts, one per line
		 */
		@SuppressWarnings({ "unchecked", "deprecation", "rawtypes" })
		private void deleteLocalTeam(String filePath) throws WTException, WTPropertyVetoException
		{

			try
			{
				// Raises the session to administrator for the work that follows. It fails with
				// NotAuthorizedException for users who are not site administrators, and then the
				// run stops with only the error logged.
				SessionHelper.manager.setAdministrator();
				Server method = null;
			}
			catch (NotAuthorizedException e)
			{
				log("  ERROR: This utility can only be run as an administrator of the exchange/site context.");
				return;
			}

			try
			{
				FileReader fileReader = null;
				try
				{
					fileReader = new FileReader(filePath);
				}
				catch (FileNotFoundException e)
				{
					// The file could not be found.  Log it and return.
					log("  ERROR: The file \"" + filePath + "\" could not be found!");
					return;
				}

				try (BufferedReader in = new BufferedReader(fileReader))
				{
				// One context path or oid per line; blank lines are skipped.
				for (String line = in.readLine(); line != null; line = in.readLine())
				{
					if (line.trim().equals(""))
						continue;

					log("------------------------------------------------------------------------------");

					// Fetch the container from the OID/Path.
					ContainerTeamManaged container = null;
					try
					{
						// A line that cannot be resolved is logged and skipped; the remaining
						// lines are still processed.
						container = SharedTeamConversionUtility.findContainer(line);
					}
					catch (Exception e)
					{
						// The container was not found!
						log("  ERROR: No container could be found for the line: " + line);
						System.out.println(e.getLocalizedMessage());
						e.printStackTrace();
					}

					if (container != null)
						addLocalTeamMembersToSharedTeamAndDeleteLocalTeam(container);
				}
				}
			}
			catch (IOException ioe)
			{
				log("  ERROR: IOException incountered, please check server for stack trace.");
				System.out.println(ioe.getMessage());
				ioe.printStackTrace();
			}

			log("------------------------------------------------------------------------------");
		}
		
		/**
		 * Write output to log file
		 * @param message - message to write
		 */
		private void log(String message)
		{
			if (UTILITY_RESULT != null)
			{
				UTILITY_RESULT.append(SharedTeamConversionUtility.getCurrentTime() + message + "\r\n");
				System.out.println(message);
			}
		}

		/**
		 * This method takes a context, and will add the members/roles from the
		 * local team to the shared team, it will also delete the local team.
		 *
		 * @param container - The container whose local team is moved to the shared team
		 */
		@SuppressWarnings({ "deprecation", "unchecked", "rawtypes", "unused" })
		void addLocalTeamMembersToSharedTeamAndDeleteLocalTeam(ContainerTeamManaged container) throws WTException, WTPropertyVetoException
		{
			// One transaction per context. The early returns below leave it uncommitted, so
			// finally rolls it back.
			Transaction transaction = new Transaction();
			try
			{
				transaction.start();

				ContainerTeam sharedTeam = ContainerTeamHelper.service.getContainerTeam(container, true);
				ContainerTeam localTeam = ContainerTeamHelper.service.getContainerTeam(container, false);

				if (sharedTeam == null)
				{
					// We could not find the shared team
					log("  ERROR: The context " + container.getName() + " (" + container.getPersistInfo().getObjectIdentifier() + ") does not have a shared team, skipping context.");
					return;
				}

				if (localTeam == null)
				{
					// The container doesn't have a local team!
					log("  ERROR: The context " + container.getName() + " (" + container.getPersistInfo().getObjectIdentifier() + ") does not have a local team, skipping context.");
					return;
				}

				Enumeration<WTGroup> roleGroups = ContainerTeamHelper.service.findContainerTeamGroups(localTeam, "roleGroups");

				// The shared team manager role comes from ContainerTeam. The local manager role
				// comes from the container's concrete class, for example a library or a product.
				Role sharedTeamManager = WTContainerHelper.getAdminRole(ContainerTeam.class);

				Role localTeamManager = WTContainerHelper.getAdminRole(container.getClass());

				while (roleGroups.hasMoreElements())
				{
					WTGroup roleGroup = roleGroups.nextElement();

					Role role = Role.toRole(roleGroup.getName());
					Enumeration<WTPrincipal> members = OrganizationServicesHelper.manager.members(roleGroup,false);

					// What if we have no members, but we have a role!
					// Then we add this role to the shared team with no members
					if (!members.hasMoreElements())
						ContainerTeamHelper.service.addMember(sharedTeam, role, null);

					ArrayList<WTPrincipal> membersToAdd = new ArrayList<WTPrincipal>();
					while (members.hasMoreElements())
					{
						WTPrincipal principal = members.nextElement();

						// Skip the principal named after the role itself and the shared team manager
						if (principal.getName().equals(role.toString()))
							continue;
						if (principal.getName().equals(sharedTeamManager.toString()))
							continue;

						// If the role that the user is a member of is the same as the local team manager role,
						// then we want to add the user to the shared team as a manager.
						if (role.equals(localTeamManager))
							ContainerTeamHelper.service.addMember(sharedTeam, sharedTeamManager, principal);
						else
							membersToAdd.add(principal);
					}

					if (!membersToAdd.isEmpty())
						ContainerTeamHelper.service.addMembers(sharedTeam, role, membersToAdd);
				}

				// Now add the Guests!
				WTGroup guestGroup = ContainerTeamHelper.service.findContainerTeamGroup(localTeam, "GUEST", "GUEST");
				// Guests are copied separately, through addGuestMembers, not through the role
				// groups.
				Enumeration<WTPrincipal> members = OrganizationServicesHelper.manager.members(guestGroup, false);

				ArrayList<WTPrincipal> membersToAdd = new ArrayList<WTPrincipal>();
				while (members.hasMoreElements())
				{
					WTPrincipal principal = members.nextElement();

					// Do not add the GUEST principal itself to the shared team
					if (principal.getName().equals("GUEST"))
						continue;

					membersToAdd.add(principal);
				}
				if (!membersToAdd.isEmpty())
					ContainerTeamHelper.service.addGuestMembers(sharedTeam, membersToAdd);

				// Now delete the local team!
				SharedTeamConversionUtility.deleteLocalTeam(container);

				// Update the container to not be extendable
				container.getContainerTeamManagedInfo().setExtendable(false);
				PersistenceServerHelper.manager.update(container);

				log("  The context " + container.getName() + " (" + container.getPersistInfo().getObjectIdentifier() + ") has successfully had the local team removed.");

				transaction.commit();
				// Cleared after commit so finally does not roll back work that is already
				// committed.
				transaction = null;

			}
			finally
			{
				if (transaction != null)
				{
					transaction.rollback();
				}
			}
		}
	}
}
