/*
 * Provides a single stateless handler registration, which create rebuilds from constant strings
 * and empty lists on every call.
 */
package wt.ixb.automation.registry;

public class _RegistryForCollaborationTemplateIIXHandler implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Binds DiscussionForumTemplate to CollaborationTemplateIIXHandler for java.lang.Object,
		// marked Class, default and import.
		return new Entry(
				"DiscussionForumTemplate",
				"java.lang.Object",
				"wt.ixb.handlers.netmarkets.CollaborationTemplateIIXHandler",
				"Class",
				"default",
				"import",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
