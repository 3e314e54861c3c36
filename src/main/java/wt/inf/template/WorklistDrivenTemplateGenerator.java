/*
 * Declares the template generator's calls: set up the script for a container and profile, then
 * either export the work list's items to a file or generate a template from a source container
 * into a target container.
 */
package wt.inf.template;

/**
 * Generates a template from a container through a work list.
 */
public interface WorklistDrivenTemplateGenerator {
	void initializeScript(wt.inf.container.WTContainerRef container, String profileName) throws wt.util.WTException;

	/**
	 * Takes the work list and the attributes of the generated template along with the file name.
	 */
	java.io.File exportTemplateToFile(wt.inf.container.WTContainerRef container, String fileName, TemplateGeneratorWorklist worklist,
			GeneratedTemplateInstanceAttributes attributes) throws wt.util.WTException;

	wt.inf.container.WTContainerTemplate generateTemplate(wt.inf.container.WTContainerRef source, wt.inf.container.WTContainerRef target,
			String profileName, TemplateGeneratorWorklist worklist, GeneratedTemplateInstanceAttributes attributes) throws wt.util.WTException;
}
