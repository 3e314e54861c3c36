package wt.ixb.publicforapps;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import wt.facade.ixb.staging.IxbReadRepository;
import wt.ixb.clientAccess.ExportImportFormatType;
import wt.ixb.clientAccess.IXBExpImpStatus;
import wt.ixb.clientAccess.IXBJarWriter;
import wt.ixb.clientAccess.IxbJarRepository;
import wt.ixb.clientAccess.ObjectExportParameters;
import wt.ixb.clientAccess.ObjectImportParameters;
import wt.ixb.clientAccess.StandardIXBService;
import wt.util.WTException;

/**
 * Makes the application handlers of an export (writing a jar) or an import (reading a jar or a
 * repository), set up from the parameters.
 */
public class ApplicationHandlerFactory {

	private ApplicationHandlerFactory() {
	}

	/** Server side: the jar goes where the parameters name it, or to a new file of the IX temp folder. */
	public static ApplicationExportHandlerTemplate getApplicationExportHandler(ObjectExportParameters params) throws WTException {
		return newExportHandler(new IXBExpImpStatus(), IxbHelper.getJarFileFromExportParams(params), params);
	}

	/** For a client: the jar is a new file of the IX temp folder, streamed back afterwards. */
	public static ApplicationExportHandlerTemplate getApplicationExportHandler(IXBExpImpStatus status, ObjectExportParameters params)
			throws WTException {
		return newExportHandler(status, StandardIXBService.getSaveFileOnServer(), params);
	}

	private static ApplicationExportHandlerTemplate newExportHandler(IXBExpImpStatus status, File jarFile, ObjectExportParameters params)
			throws WTException {
		if (jarFile == null) {
			throw new WTException("No file to export to");
		}
		ApplicationExportHandlerTemplate handler = new ApplicationExportHandlerTemplate(status, jarFile, formatOf(params.getFormatType()));
		if (params.getContextData() != null) {
			handler.setIXApplicationContext(params.getContextData().getIXApplicationContext());
		}
		return handler;
	}

	public static ApplicationImportHandlerTemplate getApplicationImportHandler(IXBExpImpStatus status, String dataFile,
			ObjectImportParameters params) throws WTException {
		try {
			return getApplicationImportHandler(status, new IxbJarRepository(dataFile), params);
		} catch (java.io.IOException e) {
			throw new WTException(e);
		}
	}

	public static ApplicationImportHandlerTemplate getApplicationImportHandler(IXBExpImpStatus status, IxbReadRepository repository,
			ObjectImportParameters params) throws WTException {
		ExportImportFormatType format = formatOf(params.getContextData() == null ? null : params.getContextData().getFormatType());
		ApplicationImportHandlerTemplate handler = new ApplicationImportHandlerForXml(status, repository, format, isMultiple(repository));
		if (params.getContextData() != null) {
			handler.setIXApplicationContext(params.getContextData().getIXApplicationContext());
			handler.setRecoverFromDTDErrors(params.getContextData().isRecoverDTDErrors());
		}
		return handler;
	}

	/** Whether the jar's manifest marks a multiple export ("multiple=true"). */
	private static boolean isMultiple(IxbReadRepository repository) throws WTException {
		InputStream manifest = manifestStream(repository, IXBJarWriter.METADATA_DIR_NAME + "/" + IxbHelper.JAR_MANIFEST_NAME);
		if (manifest == null) {
			manifest = manifestStream(repository, IxbHelper.JAR_MANIFEST_NAME);
		}
		if (manifest == null) {
			return false;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(manifest, StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				if (line.trim().equals("multiple=" + Boolean.TRUE)) {
					return true;
				}
			}
			return false;
		} catch (IOException e) {
			throw new WTException(e, "Cannot read the manifest");
		}
	}

	/** The entry, or null when the repository has none of that name. */
	private static InputStream manifestStream(IxbReadRepository repository, String name) {
		try {
			return repository.getStreamByName(name);
		} catch (WTException | java.io.IOException e) {
			return null;
		}
	}

	private static ExportImportFormatType formatOf(ExportImportFormatType format) {
		return format == null ? ExportImportFormatType.WNC_FORMAT : format;
	}
}
