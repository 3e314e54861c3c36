/*
 * Provides a single stateless handler registration, which create rebuilds from constants on every
 * call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForBooleanDefinition implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Marked Class, default and export, it ties ExpImpForBooleanDefinition to
		// wt.iba.definition.BooleanDefinition, and its two lists are empty.
		return new Entry(
				"",
				"wt.iba.definition.BooleanDefinition",
				"wt.ixb.handlers.forclasses.ExpImpForBooleanDefinition",
				"Class",
				"default",
				"export",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
