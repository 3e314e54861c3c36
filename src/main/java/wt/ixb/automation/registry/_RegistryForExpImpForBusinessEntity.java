/*
 * Provides a single stateless handler registration, which create rebuilds from constants on every
 * call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForBusinessEntity implements RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Binds BusinessEntity to ExpImpForBusinessEntity for
		// wt.csm.businessentity.BusinessEntity, marked Class, default and both.
		return new Entry(
				"BusinessEntity",
				"wt.csm.businessentity.BusinessEntity",
				"wt.ixb.handlers.forclasses.ExpImpForBusinessEntity",
				"Class",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
