package wt.inf.template;

import java.io.File;
import java.net.URL;
import java.util.Locale;

import wt.fc.QueryResult;
import wt.inf.container.LookupSpec;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.inf.container.WTContainerTemplate;
import wt.inf.container.WTContainerTemplateRef;
import wt.method.RemoteInterface;
import wt.util.WTException;
import wt.xml.XMLLob;

/**
 * <code>ContainerTemplateService</code> defines the service for use with the <code>
 * WTContainerTemplate</code> object.
 *
 * @see wt.inf.container.WTContainerTemplate
 */

@RemoteInterface
public interface ContainerTemplateService {
   
   /**
    * Find enabled container templates for the given scope with the given container class name
    * scoped to the parent context on.
    * @param scope
    * @param classtype
    * @return
    * @throws WTException
    */
   public QueryResult getEnabledTemplates(WTContainerRef scope, Class classtype) throws WTException; 
   
   /**
    * Find enabled container templates for the given scope with the given container class name.
    * @param scope
    * @param classtype
    * @param parentContextOnly if false the custom lookup spec is used to find templates, if true scoped to the parent context on the scope.
    * @return
    * @throws WTException
    */
   public QueryResult getEnabledTemplates(WTContainerRef scope, Class classtype, boolean parentContextOnly) throws WTException;
   
   /**
    * Find enabled container templates for the given scope with the given container class name
    * scoped to the parent context on.
    * @param scope
    * @param key
    * @return
    * @throws WTException
    */
   public QueryResult getEnabledTemplates(WTContainerRef scope, String key) throws WTException; 
   
   /**
    * Find enabled container templates for the given scope with the given container class name.
    * @param scope
    * @param key
    * @param parentContextOnly if false the custom lookup spec is used to find templates, if true scoped to the parent context on the scope.
    * @return
    * @throws WTException
    */
   public QueryResult getEnabledTemplates(WTContainerRef scope, String key, boolean parentContextOnly) throws WTException;
   
   /**
    * Find enabled container templates for the given lookup spec with the given container class name.
    * @param spec
    * @param classtype
    * @param parentContextOnly if false the custom lookup spec is used to find templates, if true scoped to the parent context on the scope.
    * @return
    * @throws WTException
    */
   public QueryResult getEnabledTemplates(LookupSpec spec, Class classtype, boolean parentContextOnly) throws WTException; 
   
   /**
    * Find enabled container templates for the given lookup spec scoped to the parent context on.
    * @param spec
    * @param classtype
    * @return
    * @throws WTException
    */
   public QueryResult getEnabledTemplates(LookupSpec spec, Class classtype) throws WTException; 

   /**
    * Find enabled container templates scoped to the parent context on.
    * @param scope
    * @return
    * @throws WTException
    */
   public QueryResult getEnabledTemplates(WTContainerRef scope) throws WTException;
   
  /**
   * Find enabled container templates scoped to the parent context on.
   * @param spec
   * @return
   * @throws WTException
   */
   public QueryResult getEnabledTemplates(LookupSpec spec) throws WTException;

   /**
    * Find enabled container template masters scoped to parent context with given container class name.
    * @param scope
    * @param classtype
    * @return
    * @throws WTException
    */
   public QueryResult getEnabledTemplateMasters(WTContainerRef scope, Class classtype) throws WTException;
   
   /**
    * Find enabled container template masters scoped to parent context with given container class name.
    * @param scope
    * @param key
    * @return
    * @throws WTException
    */
   public QueryResult getEnabledTemplateMasters(WTContainerRef scope, String key) throws WTException;
   
   /**
    * Find enabled container template masters.
    * @param scope
    * @param key
    * @param parentContextOnly if false the custom lookup spec is used to find templates, if true scoped to the parent context on the scope.
    * @return
    * @throws WTException
    */
   public QueryResult getEnabledTemplateMasters(WTContainerRef scope, String key, boolean parentContextOnly) throws WTException;
   
   /**
    * Find enabled container template masters scoped to parent context with given container class name.
    * @param spec
    * @param classtype
    * @return
    * @throws WTException
    */
   public QueryResult getEnabledTemplateMasters(LookupSpec spec, Class classtype) throws WTException;
   
   /**
    * Find enabled container template masters with the given container class name and locale scoped to
    * parent context.
    * @param scope
    * @param classtype
    * @param locale
    * @return
    * @throws WTException
    */
   public QueryResult getEnabledTemplateMasters(WTContainerRef scope, Class classtype, Locale locale) throws WTException;
   
   /**
    * Find enabled container template masters with the given container class name and locale.
    * @param spec
    * @param classtype
    * @param locale
    * @return
    * @throws WTException
    */
   public QueryResult getEnabledTemplateMasters(LookupSpec spec, Class classtype, Locale locale) throws WTException;
   
   /**
    * Find enabled container template masters scoped to parent context.
    * @param scope
    * @return
    * @throws WTException
    */
   public QueryResult getEnabledTemplateMasters(WTContainerRef scope) throws WTException;
   /**
    * Find enabled container template masters scoped to parent context.
    * @param spec
    * @return
    * @throws WTException
    */
   public QueryResult getEnabledTemplateMasters(LookupSpec spec) throws WTException;

   /**
    * Find the container template masters for the given scope
    * scoped to the parent context on.
    * @param scope
    * @return
    * @throws WTException
    */
   public QueryResult getAllTemplateMasters(WTContainerRef scope) throws WTException; 
   
   /**
    * Find the container template masters for the given lookup spec
    * scoped to the parent context on.
    * @param spec
    * @return
    * @throws WTException
    */
   public QueryResult getAllTemplateMasters(LookupSpec spec) throws WTException; 
   
   /**
    * Find the container template masters for the given scope with the given container class name
    * scoped to the parent context on.
    * @param scope
    * @param classtype
    * @return
    * @throws WTException
    */
   public QueryResult getAllTemplateMasters(WTContainerRef scope, Class classtype) throws WTException; 
   
   /**
    * Find the container template masters for the given lookup spec with the given container class name
    * scoped to the parent context on.
    * @param spec
    * @param classtype
    * @return
    * @throws WTException
    */
   public QueryResult getAllTemplateMasters(LookupSpec spec, Class classtype) throws WTException; 

   /**
    * Find the container templates for the given scope
    * scoped to the parent context on.
    * @param scope
    * @return
    * @throws WTException
    */
   public QueryResult getAllTemplates(WTContainerRef scope) throws WTException;
   
   /**
    * Find the container templates for the given scope
    * scoped to the parent context on. There are no restrictions on the lookup spec used for
    * this query
    * @param spec
    * @return
    * @throws WTException
    */
   public QueryResult getAllTemplates(LookupSpec spec) throws WTException;
   
   /**
    * Find the complete set of all container templates for the given scope with the given container
    * class name, scoped to the parent context on. 
    * There are no restrictions on the lookup spec used for this query
    * @param spec
    * @param classtype
    * @return
    * @throws WTException
    */
   public QueryResult getAllTemplates(LookupSpec spec, Class classtype) throws WTException;
   
   /**
    * Find the complete set of all container templates for the given scope with the given container
    * class name, scoped to the parent context on.
    * @param container
    * @param classtype
    * @return
    * @throws WTException
    */
   public QueryResult getAllTemplates(WTContainerRef container, Class classtype) throws WTException;
   
   /**
    * Find the containers which reference the given template master
    * @param reference
    * @return
    * @throws WTException
    */
   public QueryResult getContainers(WTContainerTemplateMasterReference reference) throws WTException;
   
   /**
    * Find the containers which reference the given template
    * @param reference
    * @return
    * @throws WTException
    */
   public QueryResult getContainers(WTContainerTemplateRef reference) throws WTException;
   
   /**
    * No Javadoc. Returns a reference, presumably to the latest iteration of the template described
    * by parentDefinition.
    */
   public WTContainerTemplateRef getLatestIteration (ContainerTemplateDefinition parentDefinition) throws WTException;
   
   /**
    * Reference-based counterpart of the definition-based getLatestIteration.
    */
   public WTContainerTemplateRef getLatestIteration (WTContainerTemplateRef parentRef) throws WTException;

   /**
    * Attaches the business XML described by request to the referenced template and returns the
    * template.
    */
   public WTContainerTemplate addBusinessXML (WTContainerTemplateRef definition, UploadBusinessXMLRequest request) throws WTException;
   
   /**
    * Returns a URL for the business XML of the referenced template. getBusinessXML returns the XML
    * content itself.
    */
   public URL downloadBusinessXML (WTContainerTemplateRef definition) throws WTException;

   /**
    * Creates an empty container template shell from the given definition on a new iteration of
    * the parent specified in the definition
    * @param scope The scope of the template
    * @param definition The definition of the container template to perform the operation
    * @return The newly created container template shell
    * @throws WTException Thrown when the process could not be completed
    */
   public WTContainerTemplate createContainerTemplate (WTContainerRef scope, WTContainerTemplate definition) throws WTException;
   
   /**
    * Loads an xml and class definition to attach to the given template
    * @param scope The scope of the container template
    * @param containerTemplate The container template to perform the operation
    * @param request Information on the attached business xml and container package
    * @return The container template as it is in the system
    * @throws WTException Thrown when the xml and container class definition could not be added to the template
    */
   public WTContainerTemplate createContainerTemplate (WTContainerRef scope, WTContainerTemplate containerTemplate, UploadTemplateRequest request) throws WTException;

   /**
    * Loads an xml and class definition to attach to the given template.
    * @param scope The scope of the container template
    * @param containerTemplate The container template to perform the operation
    * @param upload Information on the attached business xml and container package
    * @param isPdmContainerValues
    * @return The container template as it is in the system
    * @throws WTException Thrown when the xml and container class definition could not be added to the template
    */
   public WTContainerTemplate createContainerTemplate(WTContainerRef scope, WTContainerTemplate containerTemplate,
        UploadTemplateRequest upload, boolean isPdmContainerValues) throws WTException;

   /**
    * Loads an xml and class definition to attach to the given template.
    * @param scope The scope of the container template
    * @param containerTemplate The container template to perform the operation
    * @param upload Information on the attached business xml and container package
    * @param isPdmContainerValues
    * @return The container template as it is in the system
    * @throws WTException Thrown when the xml and container class definition could not be added to the template
    */
   public WTContainerTemplate createContainerTemplate (WTContainerRef scope, WTContainerTemplate containerTemplate, ImportTemplateRequest upload, boolean isPdmContainerValues) throws WTException;
   
   /**
    * Performs a copy action from the given source template to the specified destination template
    * @param scope The scope of the new container template
    * @param base The source template from which to construct the copy
    * @param definition The description of the desired copy and scope
    * @return The newly copied wt.inf.container.WTContainerTemplate
    * @throws WTException Thrown when there is an issue with the functionality required to copy a container template
    */
   public WTContainerTemplate copyTemplate (WTContainerRef scope, WTContainerTemplate base, GeneratedTemplateAttributes definition) throws WTException;
   
   /**
    * Download the business XML attached to the given wt.inf.container.WTContainerTemplateRef
    * @param definition The container template ref to download
    * @return The business XML
    * @throws WTException Thrown when the XML could not be downloaded
    */
   public XMLLob getBusinessXML (WTContainerTemplateRef definition) throws WTException;
   
   /**
    * Deletes the container template from the system - should be used for space clean up only and is a one-way operation
    * @param templateRef
    * @throws WTException
    */
   public void deleteContainerTemplate(WTContainerTemplateRef templateRef) throws WTException;

   /**
    * Retrieves the latest iteration WTContainerTemplateRef by the given name from the database
    * @param scope The container to search within
    * @param name The name of the wt.inf.container.WTContainerTemplate to return
    * @param type The container type from which to pull the WTContainerTemplateMaster
    * @return The latest iteration of the wt.inf.container.WTContainerTemplate
    * @throws WTException Thrown when the WTContainerTemplate cannot be found in the database
    */
   public WTContainerTemplateRef getContainerTemplateRef (WTContainerRef scope, String name, Class type) throws WTException;

   /**
    * Retrieves the latest iteration WTContainerTemplateRef by the given name from the database
    * @param scope The container to search within
    * @param name The name of the wt.inf.container.WTContainerTemplate to return
    * @param type The container type from which to pull the WTContainerTemplateMaster
    * @param parentContextOnly if false the custom lookup spec is used to find templates, if true scoped to the parent context on the scope.
    * @param locale The user's desired locale
    * @return The container template, if found
    * @throws WTException
    */
   public WTContainerTemplateRef getContainerTemplateRef(WTContainerRef scope, String name, Class type, boolean parentContextOnly, String locale) throws WTException;

   /**
    * Retrieves the latest iteration WTContainerTemplateRef by the given name from the database
    * @param scope The container to search within
    * @param name The name of the wt.inf.container.WTContainerTemplate to return
    * @param type The container type from which to pull the WTContainerTemplateMaster
    * @return The latest iteration of the wt.inf.container.WTContainerTemplate
    * @throws WTException Thrown when the WTContainerTemplate cannot be found in the database
    */
   public WTContainerTemplateRef getContainerTemplateRef (WTContainerRef scope, String name, String type) throws WTException;

   /**
    * Retrieves the latest iteration WTContainerTemplateRef by the given name from the database
    * @param scope The container to search within
    * @param name The name of the wt.inf.container.WTContainerTemplate to return
    * @param type The container type from which to pull the WTContainerTemplateMaster
    * @param parentContextOnly if false the custom lookup spec is used to find templates, if true scoped to the parent context on the scope.
    * @param locale The user's desired locale
    * @return The container template, if found
    * @throws WTException
    */
   public WTContainerTemplateRef getContainerTemplateRef(WTContainerRef scope, String name, String type, boolean parentContextOnly, String locale) throws WTException;

   /**
    * Retrieves the latest iteration wt.inf.container.WTContainerTemplateRef by the given name from the database using the ContainerTemplateDefinition to lookup
    * @param definition The def to use for lookup
    * @return The latest iteration of the wt.inf.container.WTContainerTemplate
    * @throws WTException Thrown when the WTContainerTemplate cannot be found in the database
    */
   public WTContainerTemplateRef getContainerTemplateRef (ContainerTemplateDefinition definition) throws WTException;
   
   /**
    * Retrieves the latest iteration WTContainerTemplate by the given name from the database
    * @param scope
    * @param name
    * @param type
    * @return
    * @throws WTException
    */
   public WTContainerTemplate getContainerTemplate(WTContainerRef scope, String name, String type) throws WTException;

   /**
    * Retrieves the latest iteration WTContainerTemplate by the given name from the database
    * @param scope
    * @param name
    * @param type
    * @param parentContextOnly if false the custom lookup spec is used to find templates, if true scoped to the parent context on the scope.
    * @param locale the user's desired locale
    * @return The container template, if found
    * @throws WTException
    */
   public WTContainerTemplate getContainerTemplate(WTContainerRef scope, String name, String type, boolean parentContextOnly, String locale) throws WTException;

   /**
    * Retrieves the latest iteration WTContainerTemplate by the given name from the database
    * @param scope
    * @param name
    * @param type
    * @return
    * @throws WTException
    */
   public WTContainerTemplate getContainerTemplate (WTContainerRef scope, String name, Class type) throws WTException;

   /**
    * Retrieves the latest iteration WTContainerTemplate by the given name from the database
    * @param scope
    * @param name
    * @param type
    * @param parentContextOnly if false the custom lookup spec is used to find templates, if true scoped to the parent context on the scope.
    * @param locale the user's desired locale
    * @return
    * @throws WTException
    */
   public WTContainerTemplate getContainerTemplate(WTContainerRef scope, String name, Class type, boolean parentContextOnly, String locale) throws WTException;
   
   /**
    * Retrieves the latest iteration WTContainerTemplate by the given name from the database using the ContainerTemplateDefinition to lookup
    * @param definition The def to use for lookup
    * @return The latest iteration of the wt.inf.container.WTContainerTemplate
    * @throws WTException Thrown when the WTContainerTemplate cannot be found in the database
    */
   public WTContainerTemplate getContainerTemplate (ContainerTemplateDefinition definition) throws WTException;
   
   /**
    * Assigns the container reference to the template
    * @param scope The container reference which will get the new template
    * @param template The container template to associate
    * @return The original container reference but of the new template
    * @throws WTException Thrown when the association could not be made
    */
   public WTContainerRef assignContainerToTemplate (WTContainerRef scope, WTContainerTemplateRef template) throws WTException;
   
   /**
    * This method is responsible for 'replacing' the business XML. It will destroy the old container template XML and associate the new container
    * template XML
    * @param definition the container template to update
    * @param request the definition of the updates to make
    * @return the updated container template
    * @throws WTException thrown if the container template XML could not be replaced
    */
   public WTContainerTemplate replaceBusinessXML (WTContainerTemplateRef definition, UploadTemplateRequest request) throws WTException;
   
   /**
    * Calculate the container values that would result from using the specified WTContainerTemplate
    * @param ref The template reference used to pull back the default values
    * @return A wt.inf.container.WTContainer derivative with the default values set with the values
    *         from the <code>WTContainerTemplate</code>
    * @throws WTException Thrown when a problem occurred creating the container values
    */
   public WTContainer getDefaultContainerValues (WTContainerTemplateRef ref) throws WTException;
   
   /**
    * Calculate the container values that would result from using the specified WTContainerTemplate
    * @param ref The template reference used to pull back the default values
    * @param container The container object to use as a base
    * @return A wt.inf.container.WTContainer derivative with the default values set with the values
    *         from the <code>WTContainerTemplate</code>
    * @throws WTException Thrown when a problem occurred creating the container values
    */
   public WTContainer getDefaultContainerValues (WTContainerTemplateRef ref, WTContainer container) throws WTException;
   
   /**
    * Copies the specified container definition using the supplied worklist and name to base the new
    * container. This method will process: 1. Folders
    * 2. Links
    * 3. Team Templates for Project2 Containers
    * Updates should be made to appropriate id matches to facilitate usage of the cached objects
    * Links are restored first, then team templates, then folders
    * WTLibrary specific attributes should be restored
    * @param source The container definition / id information for to use as the source for the copy
    * @param instanceAttributes The wt.inf.container.attributes.ContainerCopyInstanceAttributes form
    * @param worklist The wt.inf.container.worklist.ContainerCopyWorklist form
    * @param name The name of the new container
    * @return The newly copied reference
    * @throws WTException Thrown when the copy process could not be completed
    */
   public WTContainerRef copyContainer (WTContainerRef source, ContainerCopyInstanceAttributes instanceAttributes, ContainerCopyWorklist worklist, String name) throws WTException;
   
   /**
    * Copies the specified container definition using the supplied worklist to base the new
    * container. This method will process: 1. Folders
    * 2. Links
    * 3. Team Templates for Project2 Containers
    * Updates should be made to appropriate id matches to facilitate usage of the cached objects
    * Links are restored first, then team templates, then folders
    * WTLibrary specific attributes should be restored.
    * @param source The container definition / id information for to use as the source for the copy
    * @param instanceAttributes The wt.inf.container.attributes.ContainerCopyInstanceAttributes form
    * @param worklist The wt.inf.container.worklist.ContainerCopyWorklist form
    * @return The newly copied reference
    * @throws WTException Thrown when the copy process could not be completed
    */
   public WTContainerRef copyContainer (WTContainerRef source, ContainerCopyInstanceAttributes instanceAttributes, ContainerCopyWorklist worklist) throws WTException;
   
   /**
    * Exports the container ref as a <code>WTContainerTemplate</code> to an exportable file for
    * download.
    * @param scope Container reference to the object to scope the setup file against
    * @param attributes Attributes to apply to the exportable definition
    * @param worklist Worklist for whom to include objects in the export
    * @param fileName name(including .zip extension) of file which will be generated and downloaded.
    * @return A zip file containing the template definition
    * @throws WTException Thrown when the template definition could not be property created or
    *                     packaged
    */
   public File exportContainerAsTemplateToFile (WTContainerRef scope, GeneratedTemplateAttributes attributes, TemplateGeneratorWorklist worklist, String fileName) throws WTException;
   
   
   /**
    * Exports the container ref as a <code>WTContainerTemplate</code> to an exportable file for
    * download.
    * @param scope Container reference to the object to scope the setup file against
    * @param attributes Attributes to apply to the exportable definition
    * @param worklist Worklist for whom to include objects in the export
    * @return A zip file containing the template definition
    * @throws WTException Thrown when the template definition could not be property created or
    *                     packaged
    */
   public File exportContainerAsTemplateToFile (WTContainerRef scope, GeneratedTemplateAttributes attributes, TemplateGeneratorWorklist worklist) throws WTException;
   
   /**
    * Load the setup file into the class loader loading the necessary class files. If the class
    * files are already present, they will only be loaded if the hash changes within the manifest.
    * The xml provided in the configuration file will be applied as the
    * businessxml against a container regardless of specified default values in the package.
    * @param descriptor The description of the data and pkg to import
    * @param scope The scope to which the container template should be associated
    * @param definition The definition of the container template to be used as a base for
    *                   the setup file import
    * @return The container template after the import is complete
    * @throws WTException Thrown when the setup file could not be loaded
    */
   public WTContainerTemplateRef importContainerTemplate (ImportTemplateRequest descriptor, WTContainerRef scope, GeneratedTemplateAttributes definition) throws WTException;
   
   /**
    * Saves the specified container as a <code>WTContainerTemplate</code> and adds it to the
    * container reference. All nonconstant information is stripped when the container is saved. As
    * with copy, saveContainerAsTemplate should stay aware of the managers and evolve so that new
    * managers can participate in the process seamlessly.
    <p>
    * Required information includes:
    * 1. wt.inf.container.worklist.TemplateGeneratorWorklist
    * 2. wt.inf.container.attributes.TemplateDefinition
    * 3. Ref information for the desired container
    * 4. Desired scope
    * @param scope Container reference to add to the container setup
    * @param definition
    * @param worklist
    * @return
    * @throws WTException
    */
   public WTContainerTemplateRef saveContainerAsTemplate (WTContainerRef scope, GeneratedTemplateAttributes definition, TemplateGeneratorWorklist worklist) throws WTException;

   /**
    * Saves the specified container as a <code>WTContainerTemplate</code> and adds it to the
    * container reference. All nonconstant information is stripped when the container is saved. As
    * with copy, saveContainerAsTemplate should stay aware of the managers and evolve so that new
    * managers can participate in the process seamlessly.
    <p>
    * Required information includes:
    * 1. wt.inf.container.worklist.TemplateGeneratorWorklist
    * 2. wt.inf.container.attributes.TemplateDefinition
    * 3. Ref information for the desired container
    * 4. Desired scope
    * @param scope
    * @param definition
    * @param worklist
    * @param type Fully-qualified classname of the desired <code>WTContainerTemplate</code> object
    *             which should be the generated lightweight object.
    * @return
    * @throws WTException
    */
   public WTContainerTemplateRef saveContainerAsTemplate (WTContainerRef scope, GeneratedTemplateAttributes definition, TemplateGeneratorWorklist worklist, String type) throws WTException;
   
   /**
    * Saves the specified container as a <code>WTContainerTemplate</code> and adds it to the
    * container reference. All nonconstant information is stripped when the container is saved. As
    * with copy, saveContainerAsTemplate should stay aware of the managers and evolve so that new
    * managers can participate in the process seamlessly.
    <p>
    * Required information includes:
    * 1. wt.inf.container.worklist.TemplateGeneratorWorklist
    * 2. wt.inf.container.attributes.TemplateDefinition
    * 3. Ref information for the desired source container
    * 4. Ref information for the desired new container
    * @param container Ref information for the desired source container
    * @param scope Ref information for the desired new container
    * @param definition wt.inf.container.attributes.GeneratedTemplateAttributes
    * @param worklist wt.inf.container.worklist.TemplateGeneratorWorklist
    * @return wt.inf.container.WTContainerTemplateRef Ref of the new container template
    * @throws WTException
    */
   public WTContainerTemplateRef saveContainerAsTemplate (WTContainerRef container, WTContainerRef scope, GeneratedTemplateAttributes definition, TemplateGeneratorWorklist worklist) throws WTException;

   /**
    * Saves the specified container as a <code>WTContainerTemplate</code> and adds it to the
    * container reference. All nonconstant information is stripped when the container is saved. As
    * with copy, saveContainerAsTemplate should stay aware of the managers and evolve so that new
    * managers can participate in the process seamlessly.
    <p>
    * Required information includes:
    * 1. wt.inf.container.worklist.TemplateGeneratorWorklist
    * 2. wt.inf.container.attributes.TemplateDefinition
    * 3. Ref information for the desired source container
    * 4. Ref information for the desired new container
    * @param container Ref information for the desired source container
    * @param scope Ref information for the desired new container
    * @param definition wt.inf.container.attributes.GeneratedTemplateAttributes
    * @param worklist wt.inf.container.worklist.TemplateGeneratorWorklist
    * @param type Fully-qualified classname of the desired
    *             <code>WTContainerTemplate</code> object which
    *             should be the generated lightweight object
    * @return wt.inf.container.WTContainerTemplateRef Ref of the new container template
    * @throws WTException
    */
   public WTContainerTemplateRef saveContainerAsTemplate (WTContainerRef container, WTContainerRef scope, GeneratedTemplateAttributes definition, TemplateGeneratorWorklist worklist, String type) throws WTException;
   
   /**
    * This method is responsible for 'replacing' the default values spec for the template.
    * @param definition the container template to update
    * @param spec the default values spec to assign
    * @return the updated container template
    * @throws WTException thrown if the default values spec could not be replaced
    */
   public WTContainerTemplate assignDefaultValuesSpec (WTContainerTemplateRef definition, String spec) throws WTException;
   
   /**
    * This method is responsible for 'replacing' the default values spec for the template.
    * It allows for the optional supply of a configspec for WTLibrary objects
    * @param scope the container tied to the container template
    * @param upload the definition of the updates to make
    * @param spec the config spec
    * @throws WTException thrown if the default values spec could not be replaced
    */
   public void importDefaultValuesSpec(WTContainerRef scope, UploadBusinessXMLRequest upload, String spec) throws WTException;
   
   /**
    * Imports the default values spec from the specification by generating a spec and applying it to the template
    * @param scope The scope loader
    * @param upload The transfer object
    * @throws WTException thrown if the default values spec could not be applied
    */
   public void importDefaultValuesSpec (WTContainerRef scope, UploadBusinessXMLRequest upload) throws WTException;
   
   /**
    * Builds an UploadTemplateRequest from the given file, for use with createContainerTemplate or
    * replaceBusinessXML.
    */
   public UploadTemplateRequest getUploadRequest(File file) throws WTException;
   
   /**
    * Builds an ImportTemplateRequest from the given file, for use with importContainerTemplate or
    * the import variant of createContainerTemplate.
    */
   public ImportTemplateRequest getImportRequest(File file) throws WTException;

    /**
     * Get all of the container templates, regardless of locale, for the given scope
     * @param scope
     * @return Latest iterations of ALL container templates for the given scope
     * @throws WTException
     */
    QueryResult getAllTemplates(WTContainerRef scope, Class containerClass, boolean parentContextOnly) throws WTException;

    /**
     * Get the container templates for the given scope
     * @param scope The desired scope reference
     * @param includeDisabled whether disabled templates should be included in the results
     *
     * @return Latest iterations of ALL container templates for the given scope
     * @throws WTException
     */
    QueryResult getAllTemplates(WTContainerRef scope, Class containerClass, boolean parentContextOnly, boolean includeDisabled) throws WTException;

    /**
     * Get all of the container templates, regardless of locale, for the given scope
     * @param scope
     * @return Latest iterations of ALL container templates for the given scope
     * @throws WTException
     */
    QueryResult getAllTemplates(WTContainerRef scope, String containerClassName, boolean parentContextOnly) throws WTException;

    /**
     * Get the container templates for the given scope
     * @param scope The desired scope reference
     * @param includeDisabled whether disabled templates should be included in the results
     *
     * @return Latest iterations of ALL container templates for the given scope
     * @throws WTException
     */
    QueryResult getAllTemplates(WTContainerRef scope, String containerClassName, boolean parentContextOnly, boolean includeDisabled) throws WTException;
}
