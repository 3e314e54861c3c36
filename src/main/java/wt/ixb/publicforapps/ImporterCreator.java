package wt.ixb.publicforapps;

import com.sun.istack.NotNull;
import com.sun.istack.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import wt.facade.ixb.staging.IxbReadRepository;
import wt.ixb.clientAccess.IXBExpImpStatus;
import wt.ixb.clientAccess.ObjectImportParameters;
import wt.ixb.publicforapps.contextData.FederationContextType;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforapps.contextData.ImportContextData;
import wt.ixb.publicforhandlers.IxbHandlersManager;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.util.WTException;

/**
 * This class takes {@link ObjectImportParameters} parameters as input.
 * Will call {@link ApplicationHandlerFactory}'s getApplicationImportHandler to 
 * get the application import handler and {@link IxbHelper}'s newImporter to get the {@link Importer}.
 */
public class ImporterCreator
{

	/**
	 * Method to Create new instance of {@link Importer} based on <code>importParams</code> and <code>importExecutor</code> values.
	 * 
	 * @param repository - {@link IxbReadRepository} repository, not used
	 * @param importParams - {@link ObjectImportParameters} parameters
	 * @param importExecutor - {@link ImportExecutor} executor
	 * 
	 * @return {@link Importer} importer
	 * @throws WTException - if there is something wrong in creating new instance  of importer
	 * 
	 * @deprecated Please use {@link #createNewImporter(ObjectImportParameters)}.
	 */
	@Deprecated
	public static Importer cretaeNewImporter(IxbReadRepository repository, ObjectImportParameters importParams,
		ImportExecutor importExecutor) throws WTException
	{
		// The repository argument is ignored.
		return createNewImporter(importParams, importExecutor);
	}

	/**
	 * Method to create new Importer using {@link ObjectImportParameters} <code>importParams</code> argument
	 * @param importParams - {@link ObjectImportParameters} parameters
	 * @return {@link Importer} importer
	 * @throws WTException 
	 */
	public static Importer createNewImporter(ObjectImportParameters importParams) throws WTException
	{
		// With a null executor, no executor is set on the importer.
		return createNewImporter(importParams, null);
	}

	/**
	 * Method to Create new instance of {@link Importer} based on <code>importParams</code> and <code>importExecutor</code> values.
	 * @param importParams - {@link ObjectImportParameters} Object containing information about Import and other params.
	 * @param importExecutor - {@link ImportExecutor} executor
	 * 
	 * @return {@link Importer} importer
	 * @throws WTException - if there is something wrong in creating new instance  of importer
	 * 
	 * @see ObjectImportParameters
	 */
	public static Importer createNewImporter(@NotNull ObjectImportParameters importParams,
		@Nullable ImportExecutor importExecutor) throws WTException
	{
		IXBExpImpStatus status = new IXBExpImpStatus();

		ApplicationImportHandlerTemplate applicationImportHandler;

		// Without a repository, the handler is built from the data file's absolute path.
		if (importParams.getRepository() == null)
		{
			applicationImportHandler = ApplicationHandlerFactory.getApplicationImportHandler(status, importParams.getDataFile().getFile()
				.getAbsolutePath(), importParams);
		}
		else
		{
			applicationImportHandler = ApplicationHandlerFactory.getApplicationImportHandler(status, importParams
				.getRepository(), importParams);
		}

		/*
		 * Initialize other attributes values obtained from the params objects
		 */
		String dtd = importParams.getDtd();
		// Null and empty DTD values both fall back to the standard DTD.
		if (dtd == null || dtd.isEmpty())
		{
			dtd = IxbHelper.STANDARD_DTD;
		}

		String ruleFile = null;
		if (importParams.getRuleFile() != null)
		{
			ruleFile = importParams.getRuleFile().getFile().getAbsolutePath();
		}

		String policy = null;
		if (importParams.getPolicyFile() != null)
		{
			policy = importParams.getPolicyFile().getFile().getAbsolutePath();
		}

		String containerMappings = null;
		if (importParams.getContainerMappingFile() != null)
		{
			containerMappings = importParams.getContainerMappingFile().getFile().getAbsolutePath();
		}

		boolean validate = importParams.isValidation();
		// A true parameter always validates. A false one defers to the property, whose default is
		// true, so validation stays on unless the property turns it off.
		if (!validate)
		{
			validate = IxbHndHelper.getIxbProperty("import.parser.validate", true);
		}

		/*
		 * Create new Importer using Ixb Helper
		 */
		Importer importer = IxbHelper.newImporter(applicationImportHandler, importParams.getContainer(), dtd, ruleFile,
				policy, containerMappings, importParams.getActionName(), importParams.isOverrideConflicts(), validate, importParams.isLightPreviewOnly());

		// Context data given in the parameters must be an ImportContextData. If it is absent, the
		// importer's own context data is used.
		ImportContextData ixbContextData = importParams.getContextData();

		if (ixbContextData == null)
		{
			ixbContextData = importer.getContextData();
		}

		applicationImportHandler.setSaveMsgToResultVector(ixbContextData.isLogMessagesToResult());
		ixbContextData.setRecoverDTDErrors(applicationImportHandler.isRecoverFromDTDErrors());

		ixbContextData.setFederationContext(FederationContextType.COLLABORATION_AWARE);

		IXApplicationContext contentInXMLContext = ixbContextData.getIXApplicationContext();
		IXApplicationContext applHandlerContext = applicationImportHandler.getIXApplicationContext();

		/*
		 * If both contexts are set and not equal, throw an exception; otherwise the handler gets the context from the context data.
		 */
		if (applHandlerContext != null && contentInXMLContext != null && !applHandlerContext.equals(contentInXMLContext))
		{
			throw new WTException(IxbHndHelper.getInvalidFileError(contentInXMLContext, applHandlerContext));
		}
		applicationImportHandler.setIXApplicationContext(contentInXMLContext);

		// Package imports report conflicts without treating them as errors, and keep folder
		// changes as given in the XML.
		if (IXApplicationContext.PACKAGE.equals(contentInXMLContext))
		{
			/*
			 * Import Package specific properties.
			 */
			importer.generalConflictSet.setConflictAsError(false);
			importer.generalContext.put("changeFolderAsInXML", true);
		}

		/*
		 * Set Federated context mapping flag to importer
		 */
		boolean needFedContextMapping = importParams.isNeedContextMapping();
		// This follows the same fallback as validation, but the property defaults to false.
		if(!needFedContextMapping){
			needFedContextMapping = IxbHndHelper.getIxbProperty("import.federation.context.mapping", false);
		}
		importer.setNeedContextMapping(needFedContextMapping);

		/*
		 * Set last known repository
		 */
		if (ixbContextData.getLastknownRepository() == null)
		{
			ixbContextData.setLastknownRepository(findLastKnownRepository(applicationImportHandler
				.getJarRepository()));
		}
		importer.setContextData(ixbContextData);
		
		importer.setMappingforLastknownRepository();
		
		// The handlers manager is chosen by format type and linked both ways with the importer.
		IxbHandlersManager ixbHandlersManager =
			(IxbHandlersManager) DefaultServiceProvider.getService(IxbHandlersManager.class, ixbContextData.getFormatType()
				.toString(), new Object());
		ixbHandlersManager.setExpImporter(importer);
		importer.ixbHandlersManager = ixbHandlersManager;
		
		if(importExecutor != null){
			importer.setImportExecutor(importExecutor);			
		}

		return importer;
	}

	/**
	 * Returns the value after the first '=' on the first manifest line whose key is exactly
	 * lastKnownRepository, without trimming. For example, "lastKnownRepository=repoA" gives
	 * "repoA". Lines starting with '=' are skipped. Returns null if there is no manifest or no
	 * such line.
	 */
	public static String findLastKnownRepository(IxbReadRepository repository) throws WTException
	{
		String lastKnownRepository = null;
		try
		{
			try(InputStream manifest = getManifestFile(repository))
			{
				if (manifest != null)
				{
					try(BufferedReader buf = new BufferedReader(new InputStreamReader(manifest, "UTF-8")))
					{
						String line;
						int index;
						while ((line = buf.readLine()) != null)
						{
							index = line.indexOf("=");
							if (index > 0)
							{
								if ("lastKnownRepository".equals(line.substring(0, index)))
								{
									lastKnownRepository = line.substring(index + 1);
									break;
								}
							}
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			throw new WTException(e);
		}
		return lastKnownRepository;
	}

	private static InputStream getManifestFile(IxbReadRepository repository)
		throws WTException, IOException
	{
		// The manifest under METADATA/ is preferred. The repository root is checked only if it is
		// missing.
		InputStream manifest = repository.getStreamByName("METADATA/" + IxbHelper.JAR_MANIFEST_NAME);
		if (manifest == null)
		{
			manifest = repository.getStreamByName(IxbHelper.JAR_MANIFEST_NAME);
		}
		return manifest;
	}
}
