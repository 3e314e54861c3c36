package wt.inf.template;

/**
 * A template and whether it is filtered out of a container.
 */
public class TemplateFilterInfo {
	private final String filterType;
	private final String templateName;
	private final boolean filtered;

	public TemplateFilterInfo(String filterType, String templateName, boolean filtered) {
		this.filterType = filterType;
		this.templateName = templateName;
		this.filtered = filtered;
	}

	public String getFilterType() {
		return filterType;
	}

	public String getTemplateName() {
		return templateName;
	}

	public boolean isFiltered() {
		return filtered;
	}
}
