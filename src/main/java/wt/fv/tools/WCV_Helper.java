/*
 * Exposes folder mount lookup and a mount-type check. getMountsToFolder sends a call by method
 * name through LightweightServiceHelper, which lands in _server_getMountsToFolder. That method
 * checks the caller as an admin user before returning the folder's mounts.
 */
package wt.fv.tools;

import java.util.Vector;

import wt.fv.FileFolder;
import wt.fv.FvProperties;
import wt.fv.StandardFvService;
import wt.method.RemoteAccess;
import wt.services.LightweightServiceHelper;
import wt.util.WTException;

public class WCV_Helper  implements RemoteAccess {

	private static final String CLASSNAME = WCV_Helper.class.getName();

	public WCV_Helper() {

	}

	// Runs _server_getMountsToFolder in the method server.
	public static Vector getMountsToFolder( FileFolder folderRef ) throws WTException{

		// This name must match the server-side method exactly, because the call is resolved by
		// name and parameter types.
		final String remote = "_server_getMountsToFolder";
		final String server = CLASSNAME;
		final Class[] types = { FileFolder.class };
		final Object[] args = { folderRef };

		return (Vector) LightweightServiceHelper.invoke(remote,server,types,args);
	}

	public static Vector _server_getMountsToFolder( FileFolder folderRef ) throws WTException{
		WContentVerify._server_checkAdminUser();
		return StandardFvService.getMountsToFolder(folderRef);
	}

	
	public static boolean areMultipleMountTypesAvailable() throws WTException {
		// Example: "a,b" splits into 2 parts, giving true. A single value gives false, and so does
		// "a,", because split drops trailing empty strings.
		return FvProperties.getMountTypes().split(",").length > 1;
	}

	
}
