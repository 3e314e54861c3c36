/*
 * Command-line tool that creates a collaboration source record for a GUID or renames an existing
 * one. main first has processArg validate the arguments, exiting with help text on bad input, and
 * copy the name, GUID and optional domain into a three-slot array. It then invokes the create or
 * update method of the nested Server class through RemoteMethodServer, so the lookup and save
 * happen in the method server. Those methods return null on success or a resource key for an
 * expected failure, which main turns into a localized message, the matching help text and an exit
 * status.
 */
package wt.fedInfra.collaboration;

import org.apache.log4j.Logger;

import wt.fc.PersistenceHelper;
import wt.log4j.LogR;
import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * Utility to create or update collaboration source info objects.
 *
 */
public class MetadataMappingUtility {

    /**
     * Binary name ending in $Server, the form needed to name the nested class in a remote
     * invocation.
     */
    private static final String SERVER_CLASS = MetadataMappingUtility.class.getName() + "$Server";
    private static final Logger logger = LogR.getLogger(MetadataMappingUtility.class.getName());
    static final boolean SERVER = RemoteMethodServer.ServerFlag;
    private static final String RESOURCE = MetadataMappingRB.class.getName();
    static boolean isServer = RemoteMethodServer.ServerFlag;

    /**
     * Compared with the flag after its leading dash is removed; the same text is the Server method
     * name invoked remotely.
     */
    private static final String CREATE_COLLABORATION = "create";
    private static final String UPDATE_COLLABORATION = "update";

    /**
     * RemoteAccess marks these static methods as callable through RemoteMethodServer.invoke.
     */
    public static class Server implements RemoteAccess {
        
    	/**
		 * This particular method creates a new CollaborationSourceInfo object
		 */
        public static String create(String name, String guid, String domain) {

            String exceptionType = null;
            try {
                // Returning an error key instead of throwing lets main print the message and the
                // create help; a GUID already in use is never saved a second time by this path.
                CollaborationSourceInfo csi = CollaborationHelper.getCollaborationSourceInfoByGUID(guid);

                if (null != csi) {
                    exceptionType = "CREATE_CollaborationAlreadyExists_ERROR";
                    return exceptionType;
                }

                // domain is null when the fourth command-line argument was not given.
                csi = CollaborationSourceInfo.newCollaborationSourceInfo(guid, name, domain, null, null);
                PersistenceHelper.manager.save(csi);

            } catch (WTException wtex) {
                logger.error(wtex.getLocalizedMessage());
                // Failures are logged here and rethrown unchecked, so they end in main's catch
                // blocks, which print a message and exit with status 1.
                throw new RuntimeException(wtex.getLocalizedMessage(), wtex);
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage());
                throw new RuntimeException(e.getLocalizedMessage(), e);
            }
            return exceptionType;
        }
        
        /**
		 * This particular method updates an existing CollaborationSourceInfo object
		 */
        public static String update(String name, String guid, String domain) {

            String exceptionType = null;
            try {
                CollaborationSourceInfo csi = CollaborationHelper.getCollaborationSourceInfoByGUID(guid);

                if (null != csi) {
                    // Only the name is changed; the domain argument is not used here.
                    csi.editCollaborationSourceInfo(csi, name, null);
                } else {
                    exceptionType = "UPDATE_NoCollaborationExists_ERROR";
                    return exceptionType;
                }
            } catch (WTException wtex) {
                logger.error(wtex.getLocalizedMessage());
                throw new RuntimeException(wtex.getLocalizedMessage(), wtex);
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage());
                throw new RuntimeException(e.getLocalizedMessage(), e);
            }
            return exceptionType;
        }
    }

    /**
	 * The external entry point to the method.
	 *
	 * @param args An array containing the input parameters.
	 * 
	 */
    public static void main(String[] args) {
        try {
            String method = "";
            // Holds name, GUID and domain in the order of the Server methods' parameters.
            String[] params = new String[3];

            // checks the validity of the input parameters
            method = processArg(args, params);

            // get remote method server.
            RemoteMethodServer rms = RemoteMethodServer.getDefault();
            String error = null;

            switch (method) {
                case CREATE_COLLABORATION:
                    // The three String classes select the three-String create or update method,
                    // and params is passed as its argument array.
                    error = (String) rms.invoke(method, SERVER_CLASS, null, new Class[] { String.class, String.class, String.class }, params);
                    break;
                case UPDATE_COLLABORATION:
                    error = (String) rms.invoke(method, SERVER_CLASS, null, new Class[] { String.class, String.class, String.class }, params);
                    break;
                default:
                    System.out.println(WTMessage.getLocalizedMessage(RESOURCE, MetadataMappingRB.COLLABORATION_HELP, null));
                    System.exit(1);
            }
            
            // If any error occurs, an error message is displayed and the appropriate help text
            if (null != error) {
                // The returned error string is itself a resource key, so it is looked up directly.
                System.out.println(WTMessage.getLocalizedMessage(RESOURCE, error, null));

                if ("CREATE_CollaborationAlreadyExists_ERROR".equals(error)) {
                    System.out.println(WTMessage.getLocalizedMessage(RESOURCE, MetadataMappingRB.CREATE_COLLABORATION_HELP, null));
                }
                if ("UPDATE_NoCollaborationExists_ERROR".equals(error)) {
                    System.out.println(WTMessage.getLocalizedMessage(RESOURCE, MetadataMappingRB.UPDATE_COLLABORATION_HELP, null));
                }
            } else {
                // The source name fills {0}; for -update Foo abc the output says it was updated
                // with the name Foo.
                Object[] args2 = new Object[1];
                args2[0] = args[1];

                if (CREATE_COLLABORATION.equals(method)) {
                    System.out.println(WTMessage.getLocalizedMessage(RESOURCE, MetadataMappingRB.CREATE_COLLABORATION_SUCCESS, args2, null));
                }

                if (UPDATE_COLLABORATION.equals(method)) {
                    System.out.println(WTMessage.getLocalizedMessage(RESOURCE, MetadataMappingRB.UPDATE_COLLABORATION_SUCCESS, args2, null));
                }
            }
            // Status 0 on success, 1 when the server method returned an error key.
            System.exit(null == error ? 0 : 1);
        } catch (WTException wtex) {
            System.out.println(wtex.getLocalizedMessage());
            System.exit(1);
        } catch (Exception e) {
            System.out.println(e.getLocalizedMessage());
            System.exit(1);
        }
    }
    
    /**
	 * Checks whether the arguments passed are valid or not.
	 *
	 * @param args An array containing the input parameters.
	 * @param params An array that is filled with the parameters for the server call.
	 *
	 */
    private static String processArg(String[] args, String[] params) throws Exception {
        int j = 0;

        // -help is matched case-insensitively and still exits with status 1.
        if (args.length > 0 && "-help".equalsIgnoreCase(args[0])) {
            System.out.println(WTMessage.getLocalizedMessage(RESOURCE, MetadataMappingRB.COLLABORATION_HELP, null));
            System.exit(1);
        }

        if (args.length < 3) {
            System.out.println(WTMessage.getLocalizedMessage(RESOURCE, MetadataMappingRB.COLLABORATION_HELP, null));
            System.exit(1);
        }

        // Unlike -help, the flag match is case-sensitive, so -CREATE is rejected.
        if (!"-create".equals(args[0]) && !"-update".equals(args[0])) {
            System.out.println(WTMessage.getLocalizedMessage(RESOURCE, MetadataMappingRB.INVALID_COMMAND, null));
            System.out.println(WTMessage.getLocalizedMessage(RESOURCE, MetadataMappingRB.COLLABORATION_HELP, null));
            System.exit(1);
            return null;
        }

        // The literal text null, in any case, counts as a missing value.
        if (args[1] == null || "".equals(args[1]) || "null".equalsIgnoreCase(args[1])) {
            System.out.println(WTMessage.getLocalizedMessage(RESOURCE, MetadataMappingRB.REPOSITORY_NAME_NOT_NULL, null));
            System.out.println(WTMessage.getLocalizedMessage(RESOURCE, MetadataMappingRB.COLLABORATION_HELP, null));
            System.exit(1);
        }

        if (args[2] == null || "".equals(args[2]) || "null".equalsIgnoreCase(args[2])) {
            System.out.println(WTMessage.getLocalizedMessage(RESOURCE, MetadataMappingRB.GUID_NOT_NULL, null));
            System.out.println(WTMessage.getLocalizedMessage(RESOURCE, MetadataMappingRB.COLLABORATION_HELP, null));
            System.exit(1);
        }

        // Copies args[1] to args[3] into params[0] to params[2]; a missing fourth argument becomes
        // null through the index exception, so -create Foo abc yields {Foo, abc, null}, and
        // arguments past the fourth are ignored.
        for (int i = 1; j < params.length; ++j, ++i) {
            try {
                params[j] = args[i];
            } catch (ArrayIndexOutOfBoundsException e) {
                params[j] = null;
            } catch (IndexOutOfBoundsException e) {
                params[j] = null;
            }
        }
        
        // Strips the leading dash: -update becomes update.
        return args[0].substring(1);
    }
}
