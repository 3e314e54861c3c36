/*
 * Provides a single stateless handler registration, which create rebuilds from constants on every
 * call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForAccessControlRule implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Binds AccessControlRule to ExpImpForAccessControlRule, with wt.access.WTAclEntry as its
		// class, marked Class, default and both.
		return new Entry(
				"AccessControlRule",
				"wt.access.WTAclEntry",
				"wt.access.ixb.handlers.forclasses.ExpImpForAccessControlRule",
				"Class",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
