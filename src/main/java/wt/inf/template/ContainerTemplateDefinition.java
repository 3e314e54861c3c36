package wt.inf.template;

/**
 * What identifies a template: its name, container class and scope.
 */
public interface ContainerTemplateDefinition {
}
