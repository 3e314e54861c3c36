// Stand-in for the platform's typed utility service (remote interface): an object's external type identifier.
package wt.type;

import java.rmi.RemoteException;

import wt.util.WTException;

public class TypedUtilityServiceHelper {

	public static final TypedUtilityService service = new TypedUtilityService();

	public static class TypedUtilityService {
		public String getExternalTypeIdentifier(Object object) throws RemoteException, WTException {
			return TypedUtility.getExternalTypeIdentifier(TypedUtility.getPersistedType(object));
		}
	}
}
