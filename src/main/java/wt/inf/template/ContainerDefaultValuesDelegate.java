/*
 * Declares how a container gets a template's default values: either a fresh container or one the
 * caller passes in is filled from the template, and a profile name can be paired with a template
 * reference.
 */
package wt.inf.template;

/**
 * Gives a container the default values of its template.
 */
public interface ContainerDefaultValuesDelegate {
	wt.inf.container.WTContainer populateDefaultValues(wt.inf.container.WTContainerTemplateRef template) throws wt.util.WTException;

	wt.inf.container.WTContainer populateDefaultValues(wt.inf.container.WTContainerTemplateRef template, wt.inf.container.WTContainer container)
			throws wt.util.WTException;

	wt.inf.container.WTContainerTemplateRef assignProfile(String profile, wt.inf.container.WTContainerTemplateRef template) throws wt.util.WTException;
}
