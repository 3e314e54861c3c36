package wt.inf.template.containerdefaults;

/**
 * The default values delegate of the slice's containers (registered in service.properties): a new
 * container of a template's class with the values of the template's default rule.
 */
public class DefaultTemplateValues extends AbstractDefaultTemplateValues {
	static final long serialVersionUID = 1;
}
