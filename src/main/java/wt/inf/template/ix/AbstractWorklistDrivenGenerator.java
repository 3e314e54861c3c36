package wt.inf.template.ix;

import com.ptc.core.meta.server.TypeIdentifierUtility;
import com.ptc.core.meta.type.runtime.server.impl.TypeRuntimeUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.identity.IdentityFactory;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.inf.container.WTContainerTemplateRef;
import wt.inf.team.ContainerTeamManaged;
import wt.inf.template.ContainerTemplateHelper;
import wt.inf.template.DefaultWTContainerTemplate;
import wt.inf.template.GeneratedTemplateAttributes;
import wt.inf.template.GeneratedTemplateInstanceAttributes;
import wt.inf.template.ImportTemplateRequest;
import wt.inf.template.TemplateFragmentGenerator;
import wt.inf.template.TemplateGeneratorWorklist;
import wt.inf.template.TmplProps;
import wt.inf.template.WTContainerTemplateException;
import wt.inf.template.WorklistDrivenTemplateGenerator;
import wt.ixb.clientAccess.IXBJarReader;
import wt.ixb.clientAccess.IXBJarWriter;
import wt.ixb.clientAccess.StandardIXBService;
import wt.ixb.handlers.netmarkets.ExportHandler;
import wt.ixb.publicforapps.ApplicationExportHandler;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.IxbHelper;
import wt.projmgmt.admin.Project2;
import wt.session.SessionHelper;
import wt.util.WTException;

/**
 * WorklistDrivenTemplateGenerator interface AbstractWorklistDrivenGenerator
 * keeps the knowledge to drive interface Template Generators implementor
 * to create the xml and generate the template.
 * 
 * The generated template is imported into the target container.
 */
public abstract class AbstractWorklistDrivenGenerator
							implements	WorklistDrivenTemplateGenerator {
	private static final String 				RESOURCE                    = "wt.inf.template.ix.ixResource";
	private final Hashtable 					cache                       = new Hashtable();
	
	/**
	 * One registry is shared by every generator in the JVM and is built once, when this class
	 * loads. Its constructor reads all registry xml files, so any failure there leaves this class
	 * unusable.
	 */
	private static final TemplateGeneratorRegistry	registry;
	private						Class			contClass;
	
	static {
		// Failures are printed to System.err and rethrown as ExceptionInInitializerError, because
		// a static initializer may not throw checked exceptions.
		try {
			registry = new TemplateGeneratorRegistry();
		} catch (Throwable ex) {
			ex.printStackTrace(System.err);
			throw new ExceptionInInitializerError(ex);
		}
	}
	
	/**
	 * @param container
	 * @param scriptID
	 */
	public void initializeScript(WTContainerRef container, String scriptID)
											throws WTException {
		// Records the runtime class of the referenced container. The scriptID argument is not
		// used.
		contClass =  container.getReferencedContainer().getClass();
	}
	
	/**
	 * @param key the key under which to stow 'value'
	 * @param value the object to stow away
	 */
	public void cacheValue(Object key, Object value) throws WTException {
		// The cache belongs to this generator instance, and fragment generators reach it through
		// setGenerator(this). Hashtable rejects null keys and values with a NullPointerException.
		cache.put(key, value);
	}
	
	/**
	 * @param key the object under which to stow away the return value
	 * @returns the value associated with 'key'
	 */
	public Object getCacheValue(Object key) throws WTException {
		return cache.get(key);
	}
	
	/**
	 * Checks that the name is free, exports the source to a jar, imports that jar into the target,
	 * then deletes the jar.
	 */
	public DefaultWTContainerTemplate
	generateTemplate(WTContainerRef source,
                     WTContainerRef target,
                     String         scriptID,
                     TemplateGeneratorWorklist
					 worklist, 
					 GeneratedTemplateInstanceAttributes input)
					 			throws WTException {
		//
		//  Get name from the wizard
		//
		GeneratedTemplateAttributes attributes = (GeneratedTemplateAttributes) input;
		// a template with this name, class and locale must not already exist in the target
		if (ContainerTemplateHelper.service.getContainerTemplateRef(target,
                                 attributes.getName(),
                                 attributes.getContainerClassName(),
                                 false,
                                 attributes.getLocale()) != null) {
			// The error message names the source container's display type in the session locale,
			// along with the requested name and locale.
			String elementName =
				IdentityFactory.getDisplayType(source.getReferencedContainer())
													 .getLocalizedMessage(SessionHelper.getLocale());
			Object [] inputs = { elementName, attributes.getName(), attributes.getLocale()};
			throw new WTContainerTemplateException(RESOURCE, "30", inputs);
		}
		File jarFile = exportTemplateToFile(source, scriptID, worklist, input);
		
		WTContainerTemplateRef templateRef;
		try {
			ImportTemplateRequest request =
				ContainerTemplateHelper.service.getImportRequest(jarFile);
			templateRef =
				ContainerTemplateHelper.service.importContainerTemplate(request,
                                                                    target,
                                                                    attributes);
		} finally {
			// The jar is deleted whether or not the import succeeds. The result of delete is
			// ignored.
			jarFile.delete();
		}
		return (DefaultWTContainerTemplate) templateRef.getTemplate();
	}

	/**
	 * @param source
	 * @param scriptID
	 * @param worklist
	 * @param input
	 * @return File;
	 * @exception WTException
	 */
	public File exportTemplateToFile(WTContainerRef source,
                                     String scriptID,
                                     TemplateGeneratorWorklist
                                     worklist,
                                     GeneratedTemplateInstanceAttributes
                                     input) throws WTException {
		File zipFile = null;
		GeneratedTemplateAttributes attributes = (GeneratedTemplateAttributes) input;
		//contained class is the one from the GUI.
		//container class is the class of the Template Creator.

		String containedClassName = getContainerClassName(attributes);
		// Fails before any export work if the requested class is not a WTContainer subtype.
		Class containedClass = registry.validateContainerClassAttribute(containedClassName);

		worklist.validateWorklist();

		// The keys added below go into the list that getToDoList returns.
		List toDoList = worklist.getToDoList();
		WTContainer source_container = (WTContainer) source.getObject();
		// A project with no plan gets "doPlan" and switches to the "defaultEPP" script. Every
		// registry lookup below then uses that script's order, root element and generators.
		if ( ( source_container instanceof Project2) && (toDoList.contains("doProjectPlan"))  ){
			// a project without a plan is exported with the default EPP script
			if ( ((Project2)source_container).getProjectPlan() == null ){
				toDoList.add("doPlan");
				scriptID = "defaultEPP";
			}
		}
		// Team-managed containers always request "doSharedTeam". massageToDoList drops it if the
		// script does not register it.
		if (source_container instanceof ContainerTeamManaged) {
			toDoList.add("doSharedTeam");
		}
		// Keeps only the keys the script registers, in the script's order. Unregistered keys are
		// dropped silently.
		List todo = registry.massageToDoList(containedClass, scriptID, toDoList);

		File jarFile = StandardIXBService.getSaveFileOnServer();
		ExportHandler exportHandler = new ExportHandler(jarFile);
		IxbHelper.newIxbDocument();

		Exporter exporter =
			IxbHelper.newExporter(
				(ApplicationExportHandler) exportHandler,
				source,
				IxbHelper.STANDARD_DTD,
                (IxbElement) null,
                (File) null,
                (String) null);
		IxbDocument document = IxbHelper.newIxbDocument();
		// The root element starts the chain. Each generator receives the element the previous one
		// returned, so the script order decides the nesting.
		IxbElement lastElement = registry.getRootElement(containedClass, scriptID, document);

		Iterator todoit = todo.iterator();

		TemplateFragmentGenerator templateGenerator = null;
		if (todoit.hasNext()) {
			for (; todoit.hasNext();) {
				String aWLKey = (String) todoit.next();
				// The registry is queried with the trimmed key, and each key gets a fresh
				// generator instance.
				templateGenerator = registry.getTemplateGenerator(containedClass, aWLKey.trim(), scriptID);
				templateGenerator.setGenerator(this);
				templateGenerator.setWorkList(worklist);
				lastElement = templateGenerator.generateFragment(lastElement, exporter);

			}

			ExportHandler handler = (ExportHandler)exporter.getApplicationExportHandler();
			// The returned id is the jar entry of the fragment document. The ContainerTemplate
			// descriptor refers to it as "zipEntry".
			String id = handler.storeDocumentAsContent(document);

			if (TmplProps.VERBOSE){
				System.out.println("Doc name = " + id);
			}

			// This must follow storeDocumentAsContent, because the descriptor needs the id.
			addContainerTemplateXML(source, attributes, exporter, id);

			// The export is finalized before the jar, and both before cleanUpJarFile, which reads
			// the finished jar.
			exporter.finalizeExport();
			exportHandler.finalizeJar();

			zipFile = cleanUpJarFile(exportHandler.getJarFile());
		} else {
			// if the todolist has nothing in it, return the zero-length
			// template immediately
			return jarFile;
		}
		return zipFile;
	}

	/**
	 * @param source
	 * @param attributes
	 * @param exporter
	 * @param zipEntryName
	 * @exception WTException
	 */
	private void addContainerTemplateXML(
		WTContainerRef source,
		GeneratedTemplateAttributes attributes,
		Exporter exporter,
		String zipEntryName)
		throws WTException {
		IxbDocument xmlDoc = IxbHelper.newIxbDocument();
		IxbElement rootElt = xmlDoc.createRootElement("ContainerTemplate");
		// The description element is written only when it is not null.
		rootElt.addValue("name", attributes.getName());
		if(attributes.getDescription() != null) {
			rootElt.addValue("description", attributes.getDescription());
		}
		// The persisted type name is resolved to its type internal name before it is written.
		rootElt.addValue(
			"containerClassName",
			TypeRuntimeUtilities.getValidTypeIdentifier(
				TypeIdentifierUtility.getTypeIdentifierFromPersistedType(
					attributes.getContainerClassName()))
				.getTypeInternalName());
		rootElt.addValue("enabled", attributes.isEnabled());
		ExportHandler handler =
			(ExportHandler) exporter.getApplicationExportHandler();
		List exportedDocs = handler.getExportList();
		int counter = 0;
		for (; counter < exportedDocs.size(); counter++) {
			String name = (String) exportedDocs.get(counter);
			if (!name.startsWith("TAG-ContainerTemplate-")) {
				break;
			}
		}
		rootElt.addValue("zipEntry", zipEntryName);
		exporter.storeDocument(xmlDoc);

	}

	/**
	 * @param gta
	 * @return containerClassName with "com.ptc.Program" replaced by "wt.projmgmt.admin.Project2".
	 * @exception WTException
	 */
	private String getContainerClassName(GeneratedTemplateAttributes gta) throws WTException {

		String clsName = gta.getContainerClassName();

		// This mapping applies only to the registry lookup. The descriptor still writes the class
		// name as entered.
		if("com.ptc.Program".equals(clsName))
		{
			clsName = "wt.projmgmt.admin.Project2";
		}
		return clsName;

	}

	/** Cleans out the jar file of stale template content
	 */
	private File cleanUpJarFile(File tmpFile) throws WTException {
		try {
			// Retained entries are copied into a new server file rather than edited in place.
			File newTmpFile = StandardIXBService.getSaveFileOnServer();
			IXBJarWriter writer = new IXBJarWriter(newTmpFile);
			IXBJarReader reader = null;
			boolean done = false;
			try {
			reader = new IXBJarReader(tmpFile);
			String fileNames[] = reader.getFileNames();
			List contents = new ArrayList(fileNames.length);
			for (int i = 0; i < fileNames.length; i++)
				contents.add(fileNames[i]);
			// Get the list not on contents but on "xml" extension 
			fileNames = reader.getNonContentFileNamesByExtension("xml");
			for (int i = 0; i < fileNames.length; i++) {
				// Remove the WTDocument xml files, keep the ContainerTemplate ones and all others
				if (fileNames[i].indexOf("ContainerTemplate") !=-1 || fileNames[i].indexOf("WTDocument") == -1) {
					continue;
				}
				contents.remove(fileNames[i]);
			}
			// Dump the objects which we retain to the new jar file 
			for (Iterator iter = contents.iterator(); iter.hasNext();) {
				String entryName = (String) iter.next();
				writer.addEntry(reader.getStreamByName(entryName), entryName);
			}
			// The reader is closed before the source jar is deleted. On a failure both files are
			// closed and removed.
			reader.close();
			tmpFile.delete();
			writer.finalizeJar();
			// The caller gets the new jar. The original has been deleted.
			done = true;
			return newTmpFile;
			} finally {
				if (!done) {
					try {
						if (reader != null) {
							reader.close();
						}
					} catch (Exception e) {
					}
					try {
						writer.finalizeJar();
					} catch (Exception e) {
					}
					newTmpFile.delete();
					tmpFile.delete();
				}
			}
		} catch (IOException ioe) {
			throw new WTContainerTemplateException(ioe);
		}

	}
}
