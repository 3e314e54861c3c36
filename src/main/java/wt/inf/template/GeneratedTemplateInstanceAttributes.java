package wt.inf.template;

/**
 * The values a generated template is made with.
 */
public interface GeneratedTemplateInstanceAttributes extends java.io.Serializable {
}
