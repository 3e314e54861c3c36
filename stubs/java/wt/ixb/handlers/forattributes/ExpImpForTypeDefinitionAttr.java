// Stand-in for the type model's import/export handler of an object's type attribute: the adjustment
// of an external type id to the target repository, done by the transposable type helper; the
// current domain is the exchange's internet domain.
package wt.ixb.handlers.forattributes;

import wt.inf.container.WTContainerServerHelper;
import wt.util.WTException;

public class ExpImpForTypeDefinitionAttr {

	public static boolean canAdjustExternalTypeId(String externalTypeId) throws WTException {
		return TransposableTypeHelper.INSTANCE.canAdjustExternalTypeId(externalTypeId);
	}

	public static String getAdjustedExternalTypeId(String externalTypeId) throws WTException {
		return TransposableTypeHelper.INSTANCE.getAdjustedExternalTypeId(externalTypeId);
	}

	public static String getCurrentDomain() throws WTException {
		return WTContainerServerHelper.getExchangeInternetDomain();
	}
}
