// Stand-in for the type model's import/export handler of an object's type attribute: the adjustment
// of an external type id to the target repository. The type model here has no per-repository type
// name prefixes, so no external type id is adjusted.
package wt.ixb.handlers.forattributes;

public class ExpImpForTypeDefinitionAttr {

	public static boolean canAdjustExternalTypeId(String externalTypeId) {
		return false;
	}

	public static String getAdjustedExternalTypeId(String externalTypeId) {
		return externalTypeId;
	}
}
