/*
 * Provides a single stateless handler registration, which create rebuilds from constants on every
 * call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForAlternateUnitLink implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Binds AlternateUnitLink to ExpImpForAlternateUnitLink for wt.aum.AlternateUnitLink,
		// marked Class, default and both.
		return new Entry(
				"AlternateUnitLink",
				"wt.aum.AlternateUnitLink",
				"wt.aum.ixb.handlers.forclasses.ExpImpForAlternateUnitLink",
				"Class",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
