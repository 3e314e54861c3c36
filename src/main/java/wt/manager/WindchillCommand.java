package wt.manager;

import wt.util.WTContext;
import wt.util.WTProperties;

/**
 * This class provides a supported mechanism to extract Windchill environment
 * variables and Windchill commands for use within scripts.
 * <br><br>
 * When invoked with -cp, this command:
 * <ul>Prints Windchill's CLASSPATH (loaded from wt.properties)</ul>
 * <br>
 * When invoked with -e, this command:
 * <ul>Prints the environment variables for the given service as Bourne shell
 * assignment and export statements</ul>
 * <br>
 * When invoked with -jc or -c, this command:
 * <ul>Prints the specified java command line (-jc) or command line (-c)
 * for the service.
 * </ul>
 */
public class WindchillCommand {


    private final String service_name;
    private final int serverId;


    /**
     * Construct a new WindchillCommand object.
     *
     * @param service_name
     *    Windchill service (e.g., "method")
     * @param serverId
     *    Service instance
     */
    public WindchillCommand(String service_name, int serverId) {
        this.service_name = service_name;
        this.serverId = serverId;
    }


    /**
     * Returns Windchill CLASSPATH string. Defaults to the value of
     * wt.properties' wt.java.classpath if a non-default classpath is
     * not specified.
     *
     * @param cp
     *    Name of classpath entry specified in wt.properties; defaults to
     *    wt.java.classpath.
     *
     * @return
     *    CLASSPATH entry from wt.properties
     */
    private String getClasspath(String cp) throws Exception
    {
        // A null entry name selects the default wt.java.classpath entry.
        if (cp == null) {
            cp = "wt.java.classpath";
        }

        WTProperties props = WTProperties.getLocalProperties();
        // If the entry is absent this returns the null default, and main prints "null".
        return props.getProperty(cp, null);
    }


    /**
     * Prints in Bourne shell syntax the environment variables returned by
     * getOverriddenEnv() in ServerLauncher for this service.
     */
    private void printEnv()
    {
        // Each variable becomes two lines, an assignment and then an export. Values are written as
        // returned, without quoting.
        ServerLauncher.getOverriddenEnv(service_name).forEach((key, value)-> {
            System.out.println(key + "=" + value);
            System.out.println("export "+key);
        });
    }


    /**
     * Get Windchill java command line to launch the specified Windchill server.
     *
     * @return
     *    Java command line to launch the specified Windchill server
     */
    private String getJavaCmd() throws Exception
    {
        BaseServerLauncher bsl = new BaseServerLauncher(service_name);
        return bsl.getJavaCmdForService(serverId);
    }


    /**
     * Get Windchill command line to launch the specified Windchill server.
     *
     * @return
     *    Command line to launch the specified Windchill server
     */
    private String getCmd() throws Exception
    {
        BaseServerLauncher bsl = new BaseServerLauncher(service_name);
        return bsl.getCmdForService(serverId);
    }


    /**
     * Print command usage.
     */
    private static void printUsage()
    {
        System.out.println("usage:");
        System.out.println("   -e <service_name> : " +
                "Print environment variable statements in bourne shell format");
        System.out.println("   -cp : print CLASSPATH for Windchill server " +
                "commands");
        System.out.println("   -jc <service_name> <serverId> : " +
                "print Windchill java command");
        System.out.println("   -c <service_name> <serverId> : " +
                "print Windchill command");
    }


    /**
     * Main entry point
     * @param args
     */
    public static void main(String[] args) throws Exception {
        // Context is initialized from the raw arguments before any option is examined, including
        // when usage is printed.
        WTContext.init(args, true);

        // Any other argument count prints usage and exits with status 0, so bad usage never yields
        // a nonzero exit status.
        if (args.length < 1 || args.length > 3) {
            printUsage();
            System.exit(0);
        }

        switch(args[0]) {
            case "-e":
                // A wrong argument count only prints usage and breaks; main still reaches exit(0)
                // below.
                if (args.length != 2) {
                    printUsage();
                    break;
                }

                // Server id 0 is passed because printEnv reads only the service name.
                WindchillCommand wct = new WindchillCommand(args[1], 0);
                wct.printEnv();
                break;

            case "-jc":
                if (args.length != 3) {
                    printUsage();
                    break;
                }

                // A non-numeric server id makes Integer.parseInt throw NumberFormatException,
                // which propagates out of main.
                WindchillCommand wc = new WindchillCommand(args[1],
                        Integer.parseInt(args[2]));
                System.out.println(wc.getJavaCmd());
                break;

            case "-c":
                if (args.length != 3) {
                    printUsage();
                    break;
                }

                WindchillCommand wc2 = new WindchillCommand(args[1],
                        Integer.parseInt(args[2]));

                System.out.println(wc2.getCmd());
                break;

            case "-cp":
                // Extra arguments after -cp are ignored. The null service name and id 0 are never
                // read by getClasspath.
                WindchillCommand wc5 = new WindchillCommand(null, 0);
                System.out.println(wc5.getClasspath(null));
                break;

            default:
                printUsage();
                break;
        }

        System.exit(0);
    }

}
