package wt.inf.container;

/**
 * The link between a container and the template it was made from.
 */
public class TemplateLink {
}
