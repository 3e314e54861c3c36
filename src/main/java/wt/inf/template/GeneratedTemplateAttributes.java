/*
 * Holds the values a generated or copied template is made with. Only name and container class are
 * required up front. The enabled flag starts true. Description, locale and the export list stay
 * null until they are set.
 */
package wt.inf.template;

import java.util.List;

import wt.util.WTPropertyVetoException;

/**
 * The values of a generated or copied template: name, container class, description, locale,
 * enabled, and the documents an export put into it.
 */
public class GeneratedTemplateAttributes implements GeneratedTemplateInstanceAttributes {
	private static final long serialVersionUID = 1L;

	private String name;
	private String containerClassName;
	private String description;
	private String locale;
	/**
	 * Defaults to true, so the two-argument constructor makes an enabled template.
	 */
	private boolean enabled = true;
	private List exportList;

	public GeneratedTemplateAttributes(String name, String containerClassName) {
		this.name = name;
		this.containerClassName = containerClassName;
	}

	/**
	 * Chains to the two-argument constructor, then overrides the enabled default and sets the
	 * description.
	 */
	public GeneratedTemplateAttributes(String name, String containerClassName, boolean enabled, String description) {
		this(name, containerClassName);
		this.enabled = enabled;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getContainerClassName() {
		return containerClassName;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Declares WTPropertyVetoException but only assigns the field.
	 */
	public void setDescription(String description) throws WTPropertyVetoException {
		this.description = description;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) throws WTPropertyVetoException {
		this.locale = locale;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) throws WTPropertyVetoException {
		this.enabled = enabled;
	}

	/**
	 * Returns null unless setExportList was called; the list itself is stored as given, not
	 * copied.
	 */
	public List getExportList() {
		return exportList;
	}

	public void setExportList(List exportList) {
		this.exportList = exportList;
	}
}
