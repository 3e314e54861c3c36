package wt.inf.template;

/**
 * An upload of a template's business XML.
 */
public interface UploadBusinessXMLRequest extends UploadTemplateRequest {
}
