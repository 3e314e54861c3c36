/*
 * Provides a single stateless attribute-handler registration, which create rebuilds from constants
 * on every call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForBusinessFieldsAttr implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Ties ExpImpForBusinessFieldsAttr to wt.iba.value.IBAHolder, marked Attribute, default
		// and both, and passes two empty lists.
		return new Entry( "", "wt.iba.value.IBAHolder",
				"com.ptc.core.lwc.ixb.handlers.forattributes.ExpImpForBusinessFieldsAttr",
				"Attribute",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
