package wt.inf.template.ix;

/**
 * The template generator of the slice's containers (registered in service.properties): a
 * container's template is made by the scripts of its class in codebase/registry/inf/template/ix.
 */
public class ContainerTemplateGenerator extends AbstractWorklistDrivenGenerator {
}
