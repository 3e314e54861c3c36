/*
 * Wraps one import/export element so that value reads come back after mapping, while other element
 * and document operations pass straight to the wrapped element. Value getters first consult the
 * extended mapping for the key under the current parent tag path. getValue(String) otherwise falls
 * back to federation mapping through the MappingProcessor, which may rewrite context, lifecycle,
 * view, organization, folder, user and other categorized values to local ones and log the change.
 * Child elements returned by getElement and getElements are wrapped again, inheriting the
 * processors, logger, mapping flags and container state, and extending the slash-separated tag
 * path used to select extended mappings. A static block fills the key-to-definition table and
 * reads the UseDomWrapper property, which can switch federation mapping off for every instance.
 */
package wt.ixb.publicforapps;

import com.ptc.core.meta.common.IdentifierFactory;
import com.ptc.core.meta.common.impl.WCTypeIdentifier;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.tag.IxTag;
import wt.facade.ixb.tag.IxTagType;
import wt.facade.ixb.tag.IxTaggable;
import wt.fedInfra.mapping.FederationMappingEntity;
import wt.fedInfra.mapping.LifeCycleMappingInfo;
import wt.fedInfra.mapping.MappingProcessor;
import wt.fedInfra.mapping.SecurityLabelMappingInfo;
import wt.folder.Folder;
import wt.inf.container.ExchangeContainer;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainerRef;
import wt.inf.library.WTLibrary;
import wt.ixb.publicforapps.extendedmapping.ExtendedMapping;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.org.OrganizationServicesHelper;
import wt.org.WTOrganization;
import wt.org.WTUser;
import wt.pdmlink.PDMLinkProduct;
import wt.projmgmt.admin.Project2;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.vc.views.View;

public class IxbDocumentWrapper implements  IxbDocument, IxTaggable {

    /**
     * The wrapped element; every read and write ends here, and document-level and tag calls reach
     * it only when it also implements IxbDocument or IxTaggable.
     */
    private IxbElement orginalElement;
    /**
     * Container state copied into each child wrapper by getDocumentWrapper, so a whole tree of
     * wrappers carries the same values.
     */
    private WTContainerRef containerRef;
    private boolean containerChecked;
    /**
     * When false, getValue(String) returns received values unmapped and getElement skips the
     * security-label swap.
     */
    private boolean needMapping;
    /**
     * Stored and passed on unchanged to every child wrapper.
     */
    private boolean useMappedContext;
    /**
     * Per-wrapper record of values written through setValue for keys listed in definitionCache;
     * each wrapper, child or not, starts with its own empty map.
     */
    private Map<String, String> cache;
    /**
     * Federation mapping source; when null, getValue(String) and getElement return the data as
     * received.
     */
    private MappingProcessor processor;
    /**
     * logMappedValue writes only when this is above zero; child wrappers are always built with 0.
     */
    private int verbosity;
    /**
     * Static table from value keys to federation mapping definition names, filled once in the
     * static initializer, shared by all instances and exposed read-only through
     * getDefinitionCache.
     */
    static Map<String,String> definitionCache = new HashMap<String, String>();
    /**
     * Maps container-kind labels to the class names of the matching container types; filled once
     * in the static initializer.
     */
    private static Map<String,String> ContainerMapping = new HashMap<String, String>();
    /**
     * Read once from the local UseDomWrapper property; false disables federation mapping in
     * getValue(String) and getElement for every instance.
     */
    private static boolean UseDomWrapper = true;
    /**
     * Receives original/mapped pairs from logMappedValue; may be null, in which case nothing is
     * logged.
     */
    private IxbLogger mappingLogger = null;

    /**
     * Key whose value on the element names its container; that value is passed as the context
     * argument of every pickMapping call.
     */
    public static final String MAPPED_CONTEXT_NAME = "objectContainerPath";

    /**
     * When true, getFederationMappingValue returns a changed mapped value straight away, skipping
     * the per-key conversions and logging that follow; child wrappers always get false.
     */
    private boolean getPreferenceValue;
    // extended mapping info
    ExtendedMapping extendedMappingProcessor = null;
    /**
     * Slash-separated path of tags from the top wrapper down to this one; null for the top wrapper
     * and left null on children when no extended mapping is set.
     */
    private String parentTags = null;



    /**
     * Takes the processors and logger from the importer; verbosity 0 means logMappedValue never
     * writes for this wrapper.
     */
    public IxbDocumentWrapper(IxbElement element, Importer importer, boolean needMapping, boolean useMappedContext){
        initialize(element,
                importer.getProcessor(), importer.getExtendedMappingProcessor(),
                importer.getMappingLogger(), needMapping, useMappedContext, 0, false);
    }

    /**
     * Same as above with a verbosity; a value above zero enables mapping logs for this wrapper
     * only, not for the children it hands out.
     */
    public IxbDocumentWrapper(IxbElement element, Importer importer, boolean needMapping, boolean useMappedContext,int verbose ){
        initialize(element,
                importer.getProcessor(), importer.getExtendedMappingProcessor(),
                importer.getMappingLogger(), needMapping, useMappedContext, verbose, false);
    }

    /**
     * Builds a wrapper from explicit collaborators; processor, extendedMapping and mappingLogger
     * may each be null, which switches off federation mapping, extended mapping or logging
     * respectively.
     */
    public IxbDocumentWrapper(IxbElement element, MappingProcessor processor, ExtendedMapping extendedMapping, IxbLogger mappingLogger, boolean needMapping, boolean useMappedContext, int verbosity){
        initialize(element, processor, extendedMapping, mappingLogger, needMapping, useMappedContext, verbosity, false);
    }

  /**
   * The only constructor that can set getPreferenceValue to true.
   */
  public IxbDocumentWrapper(IxbElement element, MappingProcessor processor, ExtendedMapping extendedMapping, IxbLogger mappingLogger, boolean needMapping, boolean useMappedContext, int verbosity, boolean getPreferenceValue){
    initialize(element, processor, extendedMapping, mappingLogger, needMapping, useMappedContext, verbosity, getPreferenceValue);
  }

    /**
     * Shared body of all constructors; parentTags stays null here and is set only by
     * populateParentTags when a parent wrapper creates this one.
     */
    private void initialize(IxbElement element, MappingProcessor processor, ExtendedMapping extendedMapping,
                            IxbLogger mappingLogger, boolean needMapping, boolean useMappedContext, int verbosity, boolean getPreferenceValue) {
        orginalElement = element;
        this.processor = processor;
        this.extendedMappingProcessor = extendedMapping;
        this.mappingLogger = mappingLogger;
        cache = new HashMap<String, String>();
        this.needMapping = needMapping;
        this.useMappedContext = useMappedContext;
        this.verbosity = verbosity;
    this.getPreferenceValue = getPreferenceValue;
    }

    /**
     * Document-level calls are forwarded only when the wrapped element is itself an IxbDocument;
     * otherwise this one does nothing and the factory and getter methods below return null.
     */
    public void addRootElement(IxbElement arg0) throws WTException {

        if (orginalElement instanceof IxbDocument){
            ((IxbDocument) orginalElement).addRootElement(arg0);
        }
    }

    public IxbElement createCDataSectionElement(String arg0, String arg1)
        throws WTException {

        if (orginalElement instanceof IxbDocument){
            return ((IxbDocument) orginalElement).createCDataSectionElement(arg0, arg1);
        } else {
            return null;
        }
    }

    public IxbElement createElement(String arg0) throws WTException {

        if (orginalElement instanceof IxbDocument){
            return ((IxbDocument) orginalElement).createElement(arg0);
        } else {
            return null;
        }

    }

    public IxbElement createElement(String arg0, String arg1)
        throws WTException {

        if (orginalElement instanceof IxbDocument){
            return ((IxbDocument) orginalElement).createElement(arg0, arg1);
        } else {
            return null;
        }
    }

    public IxbElement createRootElement(String arg0) throws WTException {

        if (orginalElement instanceof IxbDocument){
            return ((IxbDocument) orginalElement).createRootElement(arg0);
        } else {
            return null;
        }
    }

    public Document getDom() throws WTException {

        if (orginalElement instanceof IxbDocument){
            return ((IxbDocument) orginalElement).getDom();
        } else {
            return null;
        }
    }

    public IxbElement getRootElement() throws WTException {

        if (orginalElement instanceof IxbDocument){
            return ((IxbDocument) orginalElement).getRootElement();
        } else {
            return null;
        }
    }

    /**
     * From here element-level calls are forwarded unchanged; any elements they return are the raw
     * elements, not wrappers, so values read from them are not mapped.
     */
    public void addAdvancedDomAttributesOfForeignElement(IxbElement arg0)
        throws WTException {

       orginalElement.addAdvancedDomAttributesOfForeignElement(arg0);
    }

    public void addAttribute(String arg0, String arg1) throws WTException {

       orginalElement.addAttribute(arg0, arg1);
    }

    public IxbElement addCDataSectionValue(String arg0, String arg1)
        throws WTException {

       return orginalElement.addCDataSectionValue(arg0, arg1);
    }

    public void addCommentByCopy(Object arg0) throws WTException {

       orginalElement.addCommentByCopy(arg0);
    }

    public IxbElement addElement(String arg0) throws WTException {

       return orginalElement.addElement(arg0);
    }

    public void addElement(IxbElement arg0) throws WTException {

       orginalElement.addElement(arg0);
    }

    public void addForeignElementByAdopt(IxbElement arg0) throws WTException {

       orginalElement.addForeignElementByAdopt(arg0);
    }

    public void addForeignElementByCopy(IxbElement arg0) throws WTException {

       orginalElement.addForeignElementByCopy(arg0);
    }

    public IxbElement addValue(String arg0, String arg1) throws WTException {

       return orginalElement.addValue(arg0, arg1);
    }

    public IxbElement addValue(String arg0, int arg1) throws WTException {

       return orginalElement.addValue(arg0, arg1);
    }

    public IxbElement addValue(String arg0, long arg1) throws WTException {

       return orginalElement.addValue(arg0, arg1);
    }

    public IxbElement addValue(String arg0, boolean arg1) throws WTException {

       return orginalElement.addValue(arg0, arg1);
    }

    public IxbElement addValue(String arg0, double arg1) throws WTException {

       return orginalElement.addValue(arg0, arg1);
    }

    /**
     * Attributes are never mapped, neither here nor in getAttributeValuePairs and getAttributes.
     */
    public String getAttribute(String arg0) throws WTException {

       return orginalElement.getAttribute(arg0);
    }

    public Hashtable getAttributeValuePairs() throws WTException {

     return orginalElement.getAttributeValuePairs();
    }

    public Enumeration getAttributes() throws WTException {

       return orginalElement.getAttributes();
    }

    /**
     * Reads the raw value, then replaces it when the extended mapping has an entry for this key
     * under the current parentTags; the mapped string goes through Boolean.valueOf, so anything
     * other than "true" in any letter case, e.g. "yes", becomes false.
     */
    public Boolean getBooleanValue(String key) throws WTException {
        Boolean element = orginalElement.getBooleanValue(key);

        if (null != extendedMappingProcessor){
            if (extendedMappingProcessor.hasExtendedMapping(key, parentTags)){
                // A missing raw value is passed as null; a non-null result still replaces it, so a
                // mapping can fill in an absent value.
                String val = extendedMappingProcessor.getMappedValue(key, element == null ? null : element.toString(), 
                                                                     parentTags, orginalElement);
                // A null mapping result keeps the raw value, which may itself be null.
                if (null != val){
                    element = Boolean.valueOf(val);
                }
            }
        }
        return element;
    }

    /**
     * Same flow as getBooleanValue; a mapped string that is not a number makes Double.valueOf
     * throw NumberFormatException.
     */
    public Double getDoubleValue(String key) throws WTException {
        Double element = orginalElement.getDoubleValue(key);

        if (null != extendedMappingProcessor){
            if (extendedMappingProcessor.hasExtendedMapping(key, parentTags)){
                String val = extendedMappingProcessor.getMappedValue(key, element == null ? null : element.toString(), parentTags, orginalElement);
                if (null != val){
                    element = Double.valueOf(val);
                }
            }
        }
        return element;
    }

    /**
     * Sets the child's path from this wrapper's path plus one tag: with parentTags null and tag
     * "versionInfo" the child gets "versionInfo"; from "versionInfo" and tag "x" it gets
     * "versionInfo/x". Nothing is set without an extended mapping, so the path then stays null.
     */
    private void populateParentTags(IxbDocumentWrapper wrapper, String tag) {
        if (null != wrapper && null != extendedMappingProcessor) {
            if (null == parentTags) {
                wrapper.parentTags = tag;
            } else {
                wrapper.parentTags = parentTags + "/" + tag;
            }
        }


    }

    /**
     * Returns a wrapper around the named child, or null when there is none, so values read from it
     * go through the same mapping. In the security-label category with needMapping set, the child
     * is replaced by one rebuilt from the mapped label string.
     */
    public IxbElement getElement(String arg0) throws WTException {

        IxbElement element = orginalElement.getElement(arg0);

        IxbDocumentWrapper result = getDocumentWrapper(element, arg0);

        // With the property off, no child, or no processor, the plain wrapped child is returned.
        if (!UseDomWrapper)
            return result;

        if (result == null)
            return result;

        IxbElement org = element;

        if (processor == null)
            return result;
        // Only the security-label category changes the element here; other categories are mapped
        // value by value in getValue(String).
        MappingProcessor.MappingCategory mappingCategory = processor.getCategory(arg0);
        if (mappingCategory != null && mappingCategory.equals(MappingProcessor.MappingCategory.SECURITYLABELS)) {
             if(needMapping){
                 // The whole child element, not a string, is handed to pickMapping, together with
                 // the context value read from this parent element; with no matching entity the
                 // unmapped child is kept.
                 FederationMappingEntity mappedEntity = processor.pickMapping(arg0, element, orginalElement.getValue(MAPPED_CONTEXT_NAME));
                 if (mappedEntity == null)
                               return result;
                 String securityLabels = mappedEntity.getValue(arg0);
                // compare the security labels read from the XML element with the mapped ones
                Map<String, String> secLabelsMapFromSecLabelsString = getSecLabelsFromXMLFile(element);
                // Builds a string from the labels read from XML and compares it with the mapped
                // string; a difference is only logged, with the XML side as the original.
                SecurityLabelMappingInfo secLabelsInfo = new SecurityLabelMappingInfo(secLabelsMapFromSecLabelsString);
                String module = secLabelsInfo.toString();
                if(!module.equals(securityLabels)){
                    logMappedValue(module, securityLabels, arg0);
                };

                //convert mapped value to XML Element
                element = convertToIxbElement(securityLabels);
                // The rebuilt element is wrapped so it inherits this wrapper's settings and path;
                // if the mapped string was null, conversion gives null and so does this call.
                result = getDocumentWrapper(element, arg0);

             }



        }

        return result;

    }

    /**
     * Collects name/value pairs from each SecurityLabel child; with duplicate names the later
     * child wins, and each child must carry both attributes or toString on the missing one throws
     * NullPointerException. A null element gives an empty map.
     */
    private Map<String, String> getSecLabelsFromXMLFile(IxbElement orginal) throws WTException {

        Map<String, String> resultMap = new HashMap<String,String>();
        if(orginal != null){
            for (Enumeration e =  orginal.getElements("SecurityLabel"); e.hasMoreElements();) {
                IxbElement orginal1 = (IxbElement) e.nextElement();
                Hashtable hashtable = orginal1.getAttributeValuePairs();
                resultMap.put(hashtable.get("name").toString(), hashtable.get("value").toString());
            }
        }
        return resultMap;
    }

    /**
     * Builds a SecurityLabels element with one SecurityLabel child per entry of the parsed label
     * map, each carrying name and value attributes; returns null for a null string or when parsing
     * yields no map.
     */
    private IxbElement convertToIxbElement(String securityLabels) throws WTException {
          IxbDocument doc = IxbHelper.newIxbDocument();
          if(securityLabels == null)
              return  null;

          SecurityLabelMappingInfo secLabelsInfo = new SecurityLabelMappingInfo(securityLabels);
          Map temp = secLabelsInfo.getSecurityLabelMap();
          if(temp == null)
              return null;

          IxbElement labels = doc.createElement("SecurityLabels");
          Map.Entry entry = null;
          IxbElement singleLabel = null;
          for (Iterator it1 = (temp.entrySet()).iterator(); it1.hasNext();) {
              singleLabel = labels.addElement("SecurityLabel");
              entry = (Map.Entry) it1.next();
              LogHelper.devLog("ExpImpForSecurityLabelsAttr :: exportSecurityLabels: Name="+(String)entry.getKey()+" Value="+(String)entry.getValue());
              singleLabel.addAttribute("name", (String)entry.getKey());
              singleLabel.addAttribute("value", (String)entry.getValue());
         }
          return  labels;
      }

      /**
       * Wraps a child with this wrapper's processors, logger and flags, copies the container state
       * and extends parentTags; verbosity is reset to 0 and getPreferenceValue to false, so
       * children neither log mappings nor take the preference shortcut. A null entry gives null.
       */
      private IxbDocumentWrapper getDocumentWrapper(IxbElement entry, String tag) throws WTException {
        IxbDocumentWrapper result = null ;
        if(entry != null){
            result = new IxbDocumentWrapper(entry, processor,extendedMappingProcessor, mappingLogger, needMapping, useMappedContext, 0, false);
            result.containerChecked = containerChecked;
            result.containerRef = containerRef;

            // A null tag falls back to the element's own tag for the path.
            if (null == tag) {
                tag = entry.getTag();
            }
            populateParentTags(result, tag);
        }
          return result;
      }


    private void logvalues(IxbElement orginal, IxbElement mappedCopy){
    }

    /**
     * Wraps every child in order into a new Vector, so children added to or removed from the
     * wrapped element afterwards do not show up in the returned Enumeration.
     */
    public Enumeration getElements() throws WTException {

        Enumeration elements = orginalElement.getElements();

        if (elements == null)
            return null;

        Vector result = new Vector();
        while (elements.hasMoreElements()) {
            IxbElement ixbElement = (IxbElement) elements.nextElement();
            // Each child's own tag extends parentTags, so children with different tags get
            // different paths.
            result.add(getDocumentWrapper(ixbElement, ixbElement.getTag()));
        }

        return result.elements();
    }

    /**
     * Same as getElements() but limited to the requested tag, whose string is used as given for
     * each child's path.
     */
    public Enumeration getElements(String arg0) throws WTException {

        Enumeration elements = orginalElement.getElements(arg0);
        if (elements == null)
            return null;

        Vector result = new Vector();
        while (elements.hasMoreElements()) {
            IxbElement ixbElement = (IxbElement) elements.nextElement();
            result.add(getDocumentWrapper(ixbElement, arg0));
        }

        return result.elements();
    }

    /**
     * Returned raw, without wrapping, so no mapping applies to these children.
     */
    public Enumeration getElementsAndComments() throws WTException {

       return orginalElement.getElementsAndComments();
    }

    /**
     * Same flow as getBooleanValue; Integer.valueOf rejects non-integer or out-of-range mapped
     * strings, e.g. "1.5", with NumberFormatException.
     */
    public Integer getIntValue(String key) throws WTException {
        Integer element = orginalElement.getIntValue(key);

        if (null != extendedMappingProcessor){
            if (extendedMappingProcessor.hasExtendedMapping(key, parentTags)){
                String val = extendedMappingProcessor.getMappedValue(key, element == null ? null : element.toString(), parentTags, orginalElement);
                if (null != val){
                    element = Integer.valueOf(val);
                }
            }
        }
        return element;

    }

    public Iterator getKeys() throws WTException {

       return orginalElement.getKeys();
    }

    /**
     * Same flow as getIntValue, parsing the mapped string with Long.valueOf.
     */
    public Long getLongValue(String key) throws WTException {


        Long element = orginalElement.getLongValue(key);

        if (null != extendedMappingProcessor){
            if (extendedMappingProcessor.hasExtendedMapping(key, parentTags)){
                String val = extendedMappingProcessor.getMappedValue(key, element == null ? null : element.toString(), parentTags, orginalElement);
                if (null != val){
                    element = Long.valueOf(val);
                }
            }
        }
        return element;

    }

    /**
     * The parent is the raw element, not a wrapper, so values read through it are not mapped.
     */
    public IxbElement getParent() throws WTException {

       return orginalElement.getParent();
    }


    public String getTag() throws WTException {
       return orginalElement.getTag();
    }

    /**
     * The element's own text is looked up in the extended mapping under the empty key; no
     * federation mapping is applied here.
     */
    public String getValue() throws WTException {
        String val = orginalElement.getValue();

        if (null != extendedMappingProcessor){
            if (extendedMappingProcessor.hasExtendedMapping("", parentTags)){
                String mappedVal = extendedMappingProcessor.getMappedValue("", val, parentTags, orginalElement);
                if (null != mappedVal){
                    val = mappedVal;
                }
            }
        }

        return val;
    }

    /**
     * Extended mapping takes precedence: when it has an entry for the key, federation mapping is
     * not consulted even if the extended result is null. Otherwise the federation marker "
     * ((null))" becomes null and any other non-null federation result replaces the raw value.
     */
    public String getValue(String key) throws WTException {

        String val = orginalElement.getValue(key);

        if (extendedMappingProcessor != null) {
            if (extendedMappingProcessor.hasExtendedMapping(key, parentTags)) {
                String mappedVal = extendedMappingProcessor.getMappedValue(key, val, parentTags, orginalElement);
                if (null != mappedVal) {
                    val = mappedVal;
                }
            } else {
                String mVal = getFederationMappingValue(key);
                if (" ((null))".equals(mVal))
                    val = null;
                else if(mVal != null)
                    val = mVal;
            }
        } else {
            // Without an extended mapping every key goes through the federation path.
            String mVal = getFederationMappingValue(key);
            if (" ((null))".equals(mVal))
                val = null;
            else if(mVal != null)
                val = mVal;
        }


        return val;
    }

    static{
        // Container labels used as keys are matched exactly as written here.
        ContainerMapping.put("Site", ExchangeContainer.class.getName());
        ContainerMapping.put("", OrgContainer.class.getName());
        ContainerMapping.put("Product", PDMLinkProduct.class.getName());
        ContainerMapping.put("Library", WTLibrary.class.getName());
        ContainerMapping.put("Project", Project2.class.getName());

        // Keys whose values are backed by a federation mapping definition; the four lifecycle keys
        // share one definition, as do createdBy and modifiedBy. setValue uses these keys to decide
        // what to record in cache.
        definitionCache.put("versionInfo/versionId", "FederationRevisionMapping");
        definitionCache.put("folderPath",            "FederationFolderMapping");
        definitionCache.put("lifecycleInfo/lifecycleTemplateName", "FederationLifecycleMapping");
        definitionCache.put("lifeCycleName", "FederationLifecycleMapping");
        definitionCache.put("lifecycleInfo/lifecycleState", "FederationLifecycleMapping");
        definitionCache.put("state", "FederationLifecycleMapping");
        definitionCache.put("objectContainerPath",   "FederationContextMapping");
        definitionCache.put("view",                  "FederationViewMapping");
        definitionCache.put("organizationId",        "FederationOwningOrgMapping");
        definitionCache.put("createdBy",             "FederationUserMapping");
        definitionCache.put("modifiedBy",            "FederationUserMapping");
        definitionCache.put("SecurityLabels",        "FederationSecurityLabelMapping");

        // The property defaults to true; if the local properties cannot be read the IOException is
        // printed and the field keeps its initial true.
        try {
            WTProperties localProperties = WTProperties.getLocalProperties();
            UseDomWrapper = localProperties.getProperty("UseDomWrapper", true);
        }

        catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the federation-mapped form of one value, or the received value when there is nothing
     * to map. It needs UseDomWrapper, a processor, a non-null raw value, a category for the key
     * and needMapping, and never maps elements tagged WTTypeDefinitions. The value goes to
     * pickMapping and the entity's value for the same key is the result, with key-specific
     * conversion and logging for context, lifecycle template, view, organization, folder and user
     * keys.
     */
    private String getFederationMappingValue(String key) throws WTException {

        String receivedValue = orginalElement.getValue(key);
        if (!UseDomWrapper || processor == null || receivedValue == null)
            return receivedValue;

        String mappedValue = receivedValue;
        // Keys the processor does not categorize are returned untouched.
        MappingProcessor.MappingCategory category = processor.getCategory(key);
        if (category == null)
            return receivedValue;

        // With mapping off or a WTTypeDefinitions element, mappedValue still equals receivedValue,
        // so the final return gives the raw value.
        if (needMapping && !"WTTypeDefinitions".equals(orginalElement.getTag())) {

            // if it is a lifecycle key, first create a mapping object, then assign the value
            if (key.equals("lifecycleInfo/lifecycleTemplateName") ||
                key.equals("lifecycleInfo/lifecycleState") ||
                key.equals("lifeCycleName") ||
                key.equals("state")) {

                // The type name is externalTypeId converted to a type name through the logical
                // identifier factory, keeping the raw id if it cannot be resolved; without
                // externalTypeId the plain type value is used.
                String typeName = orginalElement.getValue("externalTypeId");
                if (typeName != null) {
                    String sourceExternalTypeId = orginalElement.getValue("externalTypeId");
                    WCTypeIdentifier wcTypeId = null;
                    IdentifierFactory idf = (IdentifierFactory)DefaultServiceProvider.getService(IdentifierFactory.class,"logical");
                    wcTypeId = (WCTypeIdentifier)idf.get(sourceExternalTypeId);
                    if (null != wcTypeId) {
                        typeName = wcTypeId.getTypename();
                    }
                } else {
                    typeName = orginalElement.getValue("type");
                }

                LifeCycleMappingInfo lifeCycleInfo = null;

                // Template and state are read together, so each key of a pair is looked up with
                // the same combined value of type, template and state rather than on its own.
                if (key.equals("lifecycleInfo/lifecycleTemplateName") ||
                    key.equals("lifecycleInfo/lifecycleState")) {

                    lifeCycleInfo = new LifeCycleMappingInfo(typeName,
                                                             orginalElement.getValue("lifecycleInfo/lifecycleTemplateName"),
                                                             orginalElement.getValue("lifecycleInfo/lifecycleState"));
                } else if (key.equals("lifeCycleName") || key.equals("state"))  {
                    lifeCycleInfo = new LifeCycleMappingInfo(typeName,
                                                             orginalElement.getValue("lifeCycleName"),
                                                             orginalElement.getValue("state"));
                }
                // From here receivedValue holds the combined lifecycle string, and that string is
                // what is compared and logged below.
                receivedValue = lifeCycleInfo.toString();
           }

            FederationMappingEntity mappedEntity = processor.pickMapping(key, receivedValue, 
                orginalElement.getValue(MAPPED_CONTEXT_NAME));
            // No matching entity means the lookup value is returned as is.
            if (mappedEntity == null)
                          return receivedValue;

            mappedValue = mappedEntity.getValue(key);
            // The entity's container path is read only for the folder log line below.
            String containerPath = mappedEntity.getValue("fullcontainerpath");
            logvalues(receivedValue, mappedValue);

            // An unchanged value returns at once without logging; organizationName is excluded
            // because its result may come from the organizationId mapping instead.
            if (receivedValue.equals(mappedValue) && !key.equals("organizationName"))
                return mappedValue;

          // Preference mode skips every conversion below, so view, folder and organization values
          // come back exactly as the mapping entity holds them.
          if (getPreferenceValue)
            return mappedValue;

            // A changed context is logged only when the processor does not work with a single
            // container; the mapped value is returned either way.
            if (key.equals(MAPPED_CONTEXT_NAME)) {
                if(!receivedValue.equals(mappedValue) && !processor.isSingleContainer()) {
                    logMappedValue(receivedValue, mappedValue, MAPPED_CONTEXT_NAME);
                }
                return mappedValue;
        }

            // For template keys the log compares against the entity's empty-key value rather than
            // mappedValue, while mappedValue is still returned. Lifecycle state keys have no
            // branch of their own and reach the final return.
            if (key.equals("lifecycleInfo/lifecycleTemplateName")
             || key.equals("lifeCycleName")) {



                String lifecycleLocal = mappedEntity.getValue("");
                if(!receivedValue.equals(lifecycleLocal)) {
                    logMappedValue(receivedValue, lifecycleLocal, key);
        }
                return mappedValue;
    }

          // Unless it is the "(Secured information)" marker, the mapped value is resolved as a
          // persistable object and replaced by the view's name; this branch always logs.
          if (key.equals("view")) {
              if (!mappedValue.equals("(Secured information)")) {
                  View v = (View)IxbHndHelper.getPersistableObj(mappedValue);
                  mappedValue = v.getName();
              }

                logMappedValue(receivedValue, mappedValue, key);
              return mappedValue;
            }

            // Only the text before the first ':' of the mapped value is used to find the
            // organization. If that organization is not found or has no identifier, the " ((null))" marker is
            // returned, which getValue(String) turns into null.
            if (key.equals("organizationId")) {
                // A null mapped value keeps the received value.
                if(mappedValue == null)
                    return receivedValue;

                WTOrganization wtOrganization = (WTOrganization)OrganizationServicesHelper.getPrincipalByOidORDN(mappedValue.split(":")[0]);
                if (wtOrganization == null || wtOrganization.getOrganizationIdentifier() == null) {
                   return " ((null))";
                }
                // The result is the organization's global id rather than the mapped string, and it
                // is always logged.
                String temp = IxbHndHelper.getGlobalOrgIdForOrg(wtOrganization);

                logMappedValue(receivedValue, temp, key);

                return temp;
            }

            // The name comes first from this element's organizationId mapping; only when that
            // yields null is the organizationName mapping itself used, where an unchanged value
            // returns as received and a changed one is converted by getOrgName, which gives null
            // if no organization is found.
            if (key.equals("organizationName")) {

                String temp = getOrgNameFromOrgIDMapping();
                if(temp != null)
                    return temp;

                if (receivedValue.equals(mappedValue))
                    return receivedValue;
                else {

                    String orgname = getOrgName(mappedValue);
                    logMappedValue(receivedValue, orgname, key);
                    return orgname;
                }

            }

            // Unless secured, the mapped value is resolved as a persistable folder and its folder
            // path is returned; the log pairs each side's context with its folder, in the form
            // "context : folder", so a move between containers shows in one line.
            if (key.equals("folderPath")) {
                String receivedFolderValue = mappedValue;
                if (!receivedFolderValue.equals("(Secured information)")) {
                    Folder folder =(Folder)IxbHndHelper.getPersistableObj(mappedValue);
                    receivedFolderValue = folder.getFolderPath();
                }

                logMappedValue(orginalElement.getValue(MAPPED_CONTEXT_NAME) + " : " + receivedValue,
                               containerPath + " : " + receivedFolderValue,
                               key);
                return receivedFolderValue;
            }

            if (key.equals("createdBy") || key.equals("modifiedBy")) {

                // A null mapped value keeps the received value; otherwise the mapped value is
                // logged and returned as is.
                if(mappedValue == null)
                    return receivedValue;

                String username = ((WTUser)OrganizationServicesHelper.manager.getPrincipalByDN(mappedValue)).getName();

                logMappedValue(receivedValue, mappedValue, key);

                return mappedValue;
            }
            }
        // Lifecycle state keys, categorized keys without a branch above and the unmapped case all
        // end here.
        return mappedValue;


    }

    /**
     * Returns the mapped organization's name only when this element's organizationId maps to a
     * different id, logging that change under organizationId; null in every other case, which lets
     * the caller fall back to the organizationName mapping. It is only reached from
     * getFederationMappingValue, after processor, needMapping and UseDomWrapper have been checked.
     */
    private String getOrgNameFromOrgIDMapping() throws WTException {

        if (orginalElement.getValue("organizationId") == null)
            return null;

        FederationMappingEntity e = processor.pickMapping("organizationId", orginalElement.getValue("organizationId"), orginalElement.getValue(MAPPED_CONTEXT_NAME));
        if (e == null)
            return null;
        String value = e.getValue("organizationId");

        if (value == null)
            return null;
        if (!orginalElement.getValue("organizationId").equals(value)) {
            String orgname = getOrgName(value);
            // Log the mapped value
            logMappedValue(orginalElement.getValue("organizationId"),
                           orgname, "organizationId");
            return orgname;
        } else

            return null;
    }

    /**
     * The secured marker is returned as is; otherwise only the text before the first ':' names the
     * organization, e.g. "abc:def" looks up "abc" and a string without ':' is used whole. Null
     * comes back when no organization is found.
     */
    private String getOrgName(String orgId) throws WTException {
        if (orgId.equals("(Secured information)"))
            return orgId;

        WTOrganization wtOrganization = (WTOrganization)OrganizationServicesHelper.getPrincipalByOidORDN(orgId.split(":")[0]);

        if (wtOrganization != null) {
            return wtOrganization.getName();
        }

        return null;
    }

    /**
     * Utility method to output original and mapped values
     * being returned for the processed tags
     */
    private void logvalues(String receivedValue, String mappedValue){
      // Produces a dev log line such as "DomWrapper: Ov: A      Mv: B".
      String logStr = "Ov: " + receivedValue + "      " + "Mv: " + mappedValue;
      LogHelper.devLog("DomWrapper: " + logStr);
    }


    /**
     * Writes only when a logger is set, verbosity is above zero and a key is given; callers pass
     * the original value first and the mapped value second.
     */
    private void logMappedValue(String receivedValue, String mappedValue, String key) throws WTException {
        if (mappingLogger != null && verbosity > 0 && key != null){
            mappingLogger.logMapping(receivedValue, mappedValue, key);

        }
    }




    /**
     * With an extended mapping for the key, every value is mapped one by one into a new Vector,
     * keeping the raw value where the mapping gives null; values are cast to String, so the
     * wrapped element must enumerate strings. Multi-valued keys get no federation mapping.
     */
    public Enumeration getValues(String key) throws WTException {
        Enumeration element = orginalElement.getValues(key);

        if (null != element && null != extendedMappingProcessor){
            if (extendedMappingProcessor.hasExtendedMapping(key, parentTags)){
                Vector values = new Vector();
                for (; element.hasMoreElements(); ){
                    String val = (String)element.nextElement();
                    String mappedVal = extendedMappingProcessor.getMappedValue(key, val, parentTags, orginalElement);
                    if (null != mappedVal){
                        values.add(mappedVal);
                    } else {
                        values.add(val);
                    }
                }
                element = values.elements();
            }
        }

        return element;

    }

    public boolean isCDATASectionElement() throws WTException {
        return orginalElement.isCDATASectionElement();
    }

    public boolean isCommentElement() throws WTException {
        return orginalElement.isCommentElement();
    }

    public boolean isTextElement() throws WTException {
        return orginalElement.isTextElement();
    }

    public void removeChildElement(IxbElement arg0) throws WTException {

        // A wrapper is unwrapped, repeatedly for nested wrappers, so the raw element is what
        // reaches the wrapped element's removeChildElement.
        if (arg0 instanceof IxbDocumentWrapper) {

            removeChildElement(((IxbDocumentWrapper) arg0).orginalElement);
            return;

        }

        orginalElement.removeChildElement(arg0);

    }

    /**
     * Values for keys in definitionCache are also recorded in this wrapper's cache before the
     * write is forwarded; the returned element is the raw result, not a wrapper.
     */
    public IxbElement setValue(String key, String arg1) throws WTException {

        if (definitionCache.containsKey(key))
            cache.put(key, arg1);

        return orginalElement.setValue(key, arg1);
    }

    /**
     * Serialization runs on the wrapped element, and mapping never writes back, so stored output
     * holds the received values, not mapped ones.
     */
    public String store(String arg0) throws WTException {
        return orginalElement.store(arg0);
    }

    public void store(OutputStream arg0, String arg1) throws WTException {
        orginalElement.store(arg0, arg1);
    }

    public File store(File arg0, String arg1) throws WTException {
        return orginalElement.store(arg0, arg1);
    }

    /**
     * Gives the raw document when the wrapped element is one, bypassing all mapping; null
     * otherwise.
     */
    public IxbDocument getOrginalDoc(){
        if(orginalElement instanceof IxbDocument)
           return (IxbDocument)orginalElement;
        else
          return null;



    }

    /**
     * Tag calls are forwarded when the wrapped element is IxTaggable; otherwise getters return
     * null, boolean operations return false and removeAllTags does nothing.
     */
    public Collection<IxTag> getAllTags() throws WTException {
        if(orginalElement instanceof IxTaggable){
            return ((IxTaggable)orginalElement).getAllTags();
          }else
            return null;
    }

    public IxTag getTag(IxTagType tagType) throws WTException {
        if(orginalElement instanceof IxTaggable){
            return ((IxTaggable)orginalElement).getTag(tagType);
          }else
            return null;
    }

    public boolean hasTag(IxTag ixTag) throws WTException {
        if(orginalElement instanceof IxTaggable){
            return ((IxTaggable)orginalElement).hasTag(ixTag);
          }else
            return false;
    }

    public boolean hasTagType(IxTagType ixTagType) throws WTException {
        if(orginalElement instanceof IxTaggable){
            return ((IxTaggable)orginalElement).hasTagType(ixTagType);
          }else
            return false;
    }

    public boolean addTag(IxTag ixTag) throws WTException {
        if(orginalElement instanceof IxTaggable){
            return ((IxTaggable)orginalElement).addTag(ixTag);
          }else
            return false;
    }

    public boolean addTags(Collection<IxTag> ixTags) throws WTException {
        if(orginalElement instanceof IxTaggable){
            return ((IxTaggable)orginalElement).addTags(ixTags);
          }else
            return false;
    }

    public boolean removeTag(IxTag ixTag) throws WTException {
        if(orginalElement instanceof IxTaggable){
            return ((IxTaggable)orginalElement).removeTag(ixTag);
          }else
            return false;
    }

    public boolean removeTags(Collection<IxTag> ixTags) throws WTException {
        if(orginalElement instanceof IxTaggable){
            return ((IxTaggable)orginalElement).removeTags(ixTags);
          }else
            return false;

    }

    public boolean removeTagOfType(IxTagType ixTagType) throws WTException {
        if(orginalElement instanceof IxTaggable){
            return ((IxTaggable)orginalElement).removeTagOfType(ixTagType);
          }else
            return false;
    }

    public boolean removeTagsOfType(Collection<IxTagType> ixTagTypes) throws WTException {
        if(orginalElement instanceof IxTaggable){
            return ((IxTaggable)orginalElement).removeTagsOfType(ixTagTypes);
          }else
            return false;

    }

    public Collection<IxTag> getApplicableTags() throws WTException {
        if(orginalElement instanceof IxTaggable){
            return ((IxTaggable)orginalElement).getApplicableTags();
          }else
            return null;
    }

    public void removeAllTags() throws WTException {
        if(orginalElement instanceof IxTaggable){
            ((IxTaggable)orginalElement).removeAllTags();
          }
    }
    
  /**
   * No identity is reported for a wrapper; always returns null.
   */
  public String getIdentity() throws WTException {
    return null;
  }

    /**
     * Read-only view of the static table; changes made to definitionCache within this package
     * still show through it.
     */
    public static Map<String,String> getDefinitionCache(){


        return Collections.unmodifiableMap(definitionCache);
    }

}
