package wt.inf.template;

/**
 * Makes upload and import requests from files.
 */
public interface TemplateRequestFactory {
	UploadTemplateRequest getUploadTemplateRequest(java.io.File file) throws wt.util.WTException;

	ImportTemplateRequest getImportTemplateRequest(java.io.File file) throws wt.util.WTException;
}
