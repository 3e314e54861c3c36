package wt.inf.template;

/**
 * The server side of the container template service.
 */
public interface ContainerTemplateServiceSvr {
}
