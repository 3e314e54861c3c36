package wt.inf.template.upload;

import java.io.File;

import wt.inf.template.ImportTemplateRequest;
import wt.inf.template.TemplateRequestFactory;
import wt.inf.template.UploadTemplateRequest;
import wt.util.WTException;

/**
 * Makes the template service's requests from files on the server: business XML to upload, a
 * template jar to import (registered in service.properties).
 */
public class TemplateFileRequestFactory implements TemplateRequestFactory {
	@Override
	public UploadTemplateRequest getUploadTemplateRequest(File file) {
		return new UploadBusinessXMLFromXMLFileRequest(file);
	}

	@Override
	public ImportTemplateRequest getImportTemplateRequest(File file) throws WTException {
		return new ImportTemplateFromJarRequest(file);
	}
}
