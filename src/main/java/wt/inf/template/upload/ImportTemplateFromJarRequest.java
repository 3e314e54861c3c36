package wt.inf.template.upload;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import wt.inf.template.ImportTemplateRequest;
import wt.inf.template.WTContainerTemplateException;
import wt.ixb.clientAccess.IXBJarReader;
import wt.util.WTException;

/**
 * A template jar on the server to import: the jar itself, and its template document (the XML
 * entry named for a ContainerTemplate or ProjectTemplate), which names the template; the document
 * is read when the request is made, as the import of the jar removes the file.
 */
public class ImportTemplateFromJarRequest implements ImportTemplateRequest {
	private static final long serialVersionUID = 1L;

	private final File file;
	private final byte[] templateDocument;

	public ImportTemplateFromJarRequest(File file) throws WTException {
		this.file = file;
		this.templateDocument = readTemplateDocument(file);
	}

	@Override
	public File getFileHandle() {
		return file;
	}

	@Override
	public InputStream getTemplateStream() {
		return new ByteArrayInputStream(templateDocument);
	}

	private static byte[] readTemplateDocument(File file) throws WTException {
		try {
			IXBJarReader reader = new IXBJarReader(file);
			try {
				for (String name : reader.getFileNamesByExtension("xml")) {
					if (name.contains("ContainerTemplate") || name.contains("ProjectTemplate")) {
						try (InputStream in = reader.getStreamByName(name)) {
							return in.readAllBytes();
						}
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new WTContainerTemplateException(e);
		}
		throw new WTContainerTemplateException("No template document in " + file.getName());
	}
}
