/*
 * Provides a single stateless attribute-handler registration, which create rebuilds from constants
 * on every call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForAlternateRepresentationAttr implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Ties the EPM attribute handler ExpImpForAlternateRepresentationAttr to
		// AlternateRepresentation, marked Attribute, default and both, and passes two empty lists.
		return new Entry(
				"",
				"wt.epm.alternaterep.AlternateRepresentation",
				"wt.ixb.epm.handlers.forclasses.attr.ExpImpForAlternateRepresentationAttr",
				"Attribute",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
