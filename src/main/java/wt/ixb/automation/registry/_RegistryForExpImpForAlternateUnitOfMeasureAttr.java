/*
 * Provides a single stateless attribute-handler registration, which create rebuilds from constants
 * on every call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForAlternateUnitOfMeasureAttr implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Ties ExpImpForAlternateUnitOfMeasureAttr to wt.aum.AlternateUnitOfMeasure, marked
		// Attribute, default and both, and passes two empty lists.
		return new Entry(
				"",
				"wt.aum.AlternateUnitOfMeasure",
				"wt.aum.ixb.handlers.forclasses.attr.ExpImpForAlternateUnitOfMeasureAttr",
				"Attribute",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
