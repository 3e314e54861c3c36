/*
 * Provides a single stateless handler registration, which create rebuilds from constants on every
 * call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForAttributeOrganizer implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Marked Class, default and export, it ties ExpImpForAttributeOrganizer to
		// wt.iba.definition.AttributeOrganizer, and its two lists are empty.
		return new Entry(
				"",
				"wt.iba.definition.AttributeOrganizer",
				"wt.ixb.handlers.forclasses.ExpImpForAttributeOrganizer",
				"Class",
				"default",
				"export",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
