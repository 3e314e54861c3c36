/*
 * Supplies default values for new containers from rules tied to a container template's master.
 * assignProfile replaces the master's instance-based default rule with a new one. The new rule
 * copies the specification of a named, enabled type-based profile rule found through a container
 * lookup. populateDefaultValues uses the master's own rule when there is one. Otherwise it walks
 * up the container type's supertypes, looking up profile names read from local properties at class
 * load, and applies the first matching profile rule. The rule is applied to either a new blank
 * container or one the caller passes in. Externalization writes and checks only a version marker.
 */
package wt.inf.template.containerdefaults;

import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.server.TypeIdentifierUtility;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.fc.EvolvableHelper;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.LookupSpec;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.inf.container.WTContainerTemplateRef;
import wt.inf.library.WTLibrary;
import wt.inf.template.ContainerDefaultValuesDelegate;
import wt.inf.template.DefaultWTContainerTemplate;
import wt.inf.template.TmplProps;
import wt.inf.template.WTContainerTemplateException;
import wt.inf.template.WTContainerTemplateMaster;
import wt.inf.template.WTContainerTemplateMasterReference;
import wt.log4j.LogR;
import wt.pdmlink.PDMLinkProduct;
import wt.pds.PDSObjectInput;
import wt.projmgmt.admin.Project2;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.rule.InstanceBasedRule;
import wt.rule.Rule;
import wt.rule.RuleHelper;
import wt.rule.RuleType;
import wt.rule.TypeBasedRule;
import wt.type.TypedUtility;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;
import wt.xml.XMLLob;

public abstract class AbstractDefaultTemplateValues implements ContainerDefaultValuesDelegate, Externalizable{

    private static final String RESOURCE = "wt.inf.template.containerdefaults.containerdefaultsResource";
    private static final String CLASSNAME = AbstractDefaultTemplateValues.class.getName();
    private static final Logger logger;
    static final long serialVersionUID = 1;

    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
    protected static final long OLD_FORMAT_VERSION_UID = 4486964782939239309L;
    /**
     * Every where clause built in getProfileRule targets index 0, the only class in its query.
     */
    private static final int FROM_INDICES[] = { 0 };
    /**
     * Keys are "WCTYPE|" plus a class name, and values are the profile names from properties. A
     * missing property stores a null value, which getTemplateRule treats as "try the supertype".
     */
    private static final Map DEFAULT_DEFAULTS;
    /**
     * Maps the Program type name to the Project2 class name.
     */
    private static final Map SPECIAL_CONTAINER_CLASS_MAP;
    public static final String PROGRAM_CLASS = "com.ptc.Program";
    public static final String PROJECT_CLASS = "wt.projmgmt.admin.Project2";
    public static final String WTOBJECT_TYPE = "WCTYPE|wt.fc.WTObject";
    public static final String WCTYPE = "WCTYPE|";
    public static final String EMPTY_VALUE = "";

    static{
        logger = LogR.getLogger(CLASSNAME);
        try{
            WTProperties wtproperties = WTProperties.getLocalProperties();
            Map map = new HashMap();
            String rule = wtproperties.getProperty("wt.inf.template.defaults.DefaultProjectValues");
            // The configured project rule name is printed to standard output each time the class
            // loads.
            System.out.println((new StringBuilder()).append("defaultProject2Rule = ").append(rule).toString());
            map.put((new StringBuilder()).append(WCTYPE).append(Project2.class.getName()).toString(), rule);
            String s3 = wtproperties.getProperty("wt.inf.template.defaults.DefaultOrgContainerValues");
            map.put((new StringBuilder()).append(WCTYPE).append(OrgContainer.class.getName()).toString(), s3);
            String s5 = wtproperties.getProperty("wt.inf.template.defaults.DefaultLibraryValues");
            map.put((new StringBuilder()).append(WCTYPE).append(WTLibrary.class.getName()).toString(), s5);
            String s7 = wtproperties.getProperty("wt.inf.template.defaults.DefaultProductRule");
            map.put((new StringBuilder()).append(WCTYPE).append(PDMLinkProduct.class.getName()).toString(), s7);
            // The Program key is built as a subtype key,
            // "WCTYPE|wt.projmgmt.admin.Project2|com.ptc.Program", so it can match a Program type
            // identifier string directly.
            map.put((new StringBuilder()).append(WCTYPE).append("wt.projmgmt.admin.Project2").append("|").append(PROGRAM_CLASS).toString(), wtproperties.getProperty("wt.inf.template.defaults.DefaultProgramValues"));
            DEFAULT_DEFAULTS = map;
            Map map1 = new HashMap();
            map1.put("com.ptc.Program", "wt.projmgmt.admin.Project2");
            SPECIAL_CONTAINER_CLASS_MAP = map1;
        }
        catch (Throwable throwable){
            // Any failure while reading properties makes class loading fail with
            // ExceptionInInitializerError.
            throwable.printStackTrace(System.err);
            throw new ExceptionInInitializerError(throwable);
        }
    }

    public AbstractDefaultTemplateValues() {

    }

    public void writeExternal(ObjectOutput output)
            throws IOException {
        // Only the current version marker is written.
        output.writeLong(957977401221134810L);
    }

    public void readExternal(ObjectInput input)
            throws IOException,ClassNotFoundException {
        long l = input . readLong() ;
        readVersion( this , input , l , false , false ) ;
    }

    protected boolean readVersion(AbstractDefaultTemplateValues abstractdefaulttemplatevalues, ObjectInput input, long version, boolean flag, boolean flag1)
            throws IOException, ClassNotFoundException {
        boolean flag2 = true;
        // The current marker needs no rewrite; only the old-format path below asks for one.
        if(version == EXTERNALIZATION_VERSION_UID){
            return readVersion957977401221134810L(input, version, flag1);
        }
        flag2 = readOldVersion(input, version, flag, flag1);

        // an old format was read, so ask for the object to be written again
        if(input instanceof PDSObjectInput) {
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }
        return flag2;
    }


    private boolean readOldVersion(ObjectInput input, long version, boolean flag, boolean flag1)
            throws IOException, ClassNotFoundException {
        boolean flag2 = true;
        // Any marker other than the two known ones ends in InvalidClassException.
        if(version == OLD_FORMAT_VERSION_UID)
            return flag2;
        else
            throw new InvalidClassException(CLASSNAME, (new StringBuilder()).append("Local class not compatible: stream classdesc externalizationVersionUID=").append(version).append(" local class externalizationVersionUID=").append(957977401221134810L).toString());
    }

    /**
     * This method attempts to set the container rule so that the profile provided will be used to populate the
     * default values when the container is instantiated.
     *
     * If the profile cannot be found for the container class, an exception will be thrown explaining this.
     *
     * Any rule already assigned to the master under another name is disabled and deleted.
     *
     * @param profileName the profile name that you want to apply to the container
     * @param ref template that at some point will hold the default values
     * @return WTContainerTemplateRef
     */
    public WTContainerTemplateRef assignProfile(String profileName, WTContainerTemplateRef ref) throws WTException {
        try{
            // The template must be a DefaultWTContainerTemplate, or the cast throws
            // ClassCastException.
            DefaultWTContainerTemplate template = (DefaultWTContainerTemplate)ref.getTemplate();
            WTContainerTemplateMaster master = (WTContainerTemplateMaster)template.getMaster();
            WTContainerRef containerReference = master.getContainerReference();
            // Looks up the master's current default rule in its container; if one exists it must
            // be instance-based for this cast.
            InstanceBasedRule origRule = (InstanceBasedRule) RuleHelper.service.getRule(master, RuleType.CONT_DEFAULTS_70, containerReference);
            if( origRule != null){
                // Only profileName is trimmed, so a request for " Alpha " matches an existing rule
                // named "Alpha" and changes nothing.
                if(origRule.getName().equals(profileName.trim())){
                    if ( TmplProps.VERBOSE ) System.out.println( "No work to do, profile is already assigned to the master" );
                    return ref;
                }
                else {
                    if ( TmplProps.VERBOSE ) System.out.println( "Disabling old rule to make way for the new rule" );
                    // The profile is checked before the old rule is touched, so a missing profile
                    // throws with resource key "10" and leaves the existing rule in place.
                    if(getProfileRule(profileName, master, containerReference) == null){
                        Object args[] = {
                            profileName, master.getContainerClassName()
                        };
                        throw new WTContainerTemplateException( RESOURCE , "10" , args );
                    }
                    // The old rule is disabled, unflagged as default and deleted once the
                    // profile has been found.
                    RuleHelper.service.disableRule(origRule);
                    // The old rule is disabled, then unflagged as default, then deleted, in that
                    // order.
                    origRule.setDefaultRule(false);
                    PersistenceHelper.manager.delete(origRule);
                }
            }
            else{
                if ( TmplProps.VERBOSE ) System.out.println( "origRule was null" );
            }
            // The profile is queried again here, so when an old rule existed the lookup runs
            // twice.
            TypeBasedRule profileRule = getProfileRule(profileName, master, containerReference);
            if(profileRule == null){
                Object args[] = {
                    profileName, master.getContainerClassName()
                };
                throw new WTContainerTemplateException( RESOURCE , "10" , args );
            }
            else{
                // The new rule copies the profile's specification rather than pointing at the
                // profile.
                XMLLob xml = profileRule.getSpecification();
                // The new instance rule belongs to the master, sits in the container's system
                // domain, and is marked default and enabled. It is then passed to enableRule.
                InstanceBasedRule ibRule = InstanceBasedRule.newInstanceBasedRule(profileName, RuleType.CONT_DEFAULTS_70, containerReference);
                ibRule.setObjRef(WTContainerTemplateMasterReference.newWTContainerTemplateMasterReference(master));
                ibRule.setDomainRef(containerReference.getReferencedContainer().getSystemDomainReference());
                ibRule.setSpecification(xml);
                ibRule.setDefaultRule(true);
                ibRule.setEnabledFlag(1);
                ibRule = (InstanceBasedRule) RuleHelper.service.enableRule(ibRule);
                // The result wraps the same template object that was passed in.
                return WTContainerTemplateRef.newWTContainerTemplateRef(template);
            }
        }
        catch(WTPropertyVetoException wpve){
            throw new WTContainerTemplateException(wpve);
        }
    }

    /**
     * Returns a new container populated with default values.
     *
     * The method looks up the default rule of the template, walking up the container type hierarchy.
     * If it reaches WTObject and still can't find one, it simply returns a blank container.
     */
    public WTContainer populateDefaultValues(WTContainerTemplateRef ref) throws WTException {
        Rule rule = this.getTemplateRule(ref);
        if(rule == null){
            if ( TmplProps.VERBOSE ) System.out.println( "No rule, returning blank container" );
            // With no rule anywhere in the type chain, a fresh container comes back with no
            // defaults applied.
            return getPureDefault(ref);
        }
        if ( TmplProps.VERBOSE ) System.out.println( "Applying rule" );
        return applyRule(rule, ref);
    }

    /**
     * Overloaded option of populateDefaultValues, which applies the default values to the container passed in.
     *
     * The method looks up the default rule of the template, walking up the container type hierarchy.
     * If it reaches WTObject and still can't find one, it returns the container unmodified.
     */
    public WTContainer populateDefaultValues(WTContainerTemplateRef ref, WTContainer container) throws WTException {
        Rule rule = this.getTemplateRule(ref);
        if(rule == null){
            if ( TmplProps.VERBOSE ) System.out.println( "No rule, returning unmodified container" );
            return container;
        }
        if ( TmplProps.VERBOSE ) System.out.println( "Applying rule" );
        // The caller's container gets the rule with the template's container reference as context.
        return applyRule(rule, this.getContRefFromTemplate(ref), container);
    }


    private boolean readVersion957977401221134810L(ObjectInput input, long version, boolean flag1)
        throws IOException, ClassNotFoundException {
        boolean flag = true;
        // The current format has no fields beyond the marker.
        return flag;
    }

    private WTContainer applyRule(Rule rule, WTContainerTemplateRef ref)
        throws WTException {
        // Builds a blank container and then applies the rule to it.
        WTContainer container = getPureDefault(ref);
        return applyRule(rule, getContRefFromTemplate(ref), container);
    }

    private WTContainer applyRule(Rule rule, WTContainerRef ref, WTContainer container)
        throws WTException
    {
        try{
            // The rule service result is cast back to WTContainer, and property veto errors are
            // wrapped.
            return (WTContainer)RuleHelper.service.applyRule(container, rule, ref);
        }
        catch(WTPropertyVetoException wpve){
            throw new WTContainerTemplateException(wpve);
        }
    }

    private WTContainerRef getContRefFromTemplate(WTContainerTemplateRef ref)
        throws WTException
    {
        DefaultWTContainerTemplate template = (DefaultWTContainerTemplate)ref.getTemplate();
        return template.getContainerReference();
    }

    private WTContainer getPureDefault(WTContainerTemplateRef ref)
        throws WTException
    {
        DefaultWTContainerTemplate template = (DefaultWTContainerTemplate)ref.getTemplate();
        // The persisted type name is resolved to a type identifier, and its trimmed table class
        // name is the Java class created below.
        String s = TypeIdentifierUtility.getTypeIdentifierFromPersistedType(template.getContainerClassName()).getTableClassName().trim();
        try{
            // create the container through its static "new<ClassName>" factory method
            Class class1 = Class.forName(s);
            Class aclass[] = new Class[0];
            // The factory sought is a public no-argument method named "new" plus the text returned
            // by WTStringUtilities.tail for the class name.
            Method method = class1.getMethod((new StringBuilder()).append("new").append(WTStringUtilities.tail(s, '.')).toString(), aclass);
            // The factory is invoked as a static method (null target). Any failure, such as no
            // such method, an error in the factory or a failed cast, is wrapped in
            // WTContainerTemplateException.
            return (WTContainer)method.invoke(null, new Object[0]);
        }
        catch(Throwable throwable){
            throw new WTContainerTemplateException(throwable);
        }
    }

    private TypeBasedRule getProfileRule(String profileName, WTContainerTemplateMaster master, WTContainerRef ref)
        throws WTException
    {
        // Uses the master's own container class name as the rule's object type.
        return getProfileRule(profileName, master, master . getContainerClassName(), ref );
    }

    private TypeBasedRule getProfileRule(String profileName, WTContainerTemplateMaster master, String s, WTContainerRef ref)
        throws WTException
    {
        // The query matches a rule name, an object type and the container-defaults rule type, and
        // excludes disabled rules.
        QuerySpec queryspec = new QuerySpec( TypeBasedRule.class );
        queryspec.appendWhere(new SearchCondition( Rule.class , "name" , "=" , profileName ) , FROM_INDICES);
        queryspec.appendAnd();
        queryspec.appendWhere(new SearchCondition( TypeBasedRule.class , "objType" , "=" , s ) , FROM_INDICES);
        queryspec.appendAnd();
        queryspec.appendWhere( TypeBasedRule.getDisabledSearchCondition() , FROM_INDICES);
        queryspec.appendAnd();
        queryspec.appendWhere(new SearchCondition( TypeBasedRule.class , "ruleType" , "=" , RuleType.CONT_DEFAULTS_70), FROM_INDICES);
        // The lookup starts at the given container and goes up to the exchange container, asking
        // for only the first match.
        LookupSpec lookupspec = new LookupSpec(queryspec, ref);
        try{
            lookupspec.setEndPoint(WTContainerHelper.service.getExchangeRef());
            lookupspec.setFirstMatchOnly(true);
        }
        catch(WTPropertyVetoException wpve){
            throw new WTContainerTemplateException(wpve);
        }
        QueryResult qr = WTContainerHelper.service.lookup(lookupspec);
        TypeBasedRule profileRule = null;
        // No match gives null, one match gives that rule, and more than one throws with resource
        // key "20".
        if(qr.size() == 0)
            return null;
        if(qr.size() == 1)
            profileRule = (TypeBasedRule)qr.nextElement();
        else{
            Object args[] = {
                profileName, master.getContainerClassName()
            };
            throw new WTContainerTemplateException( RESOURCE , "20" , args );
        }
        return profileRule;
    }

    private Rule getTemplateRule(WTContainerTemplateRef ref)
        throws WTException
    {
        if(logger.isDebugEnabled())
            logger.debug("Entered <- AbstractDefaultTemplateValues.getTemplateRule");
        WTContainerTemplateMaster master = (WTContainerTemplateMaster)((DefaultWTContainerTemplate)ref.getTemplate()).getMaster();
        WTContainerRef containerRef = ((DefaultWTContainerTemplate)ref.getTemplate()).getContainerReference();
        // A rule already attached to the master always wins over any configured profile.
        Rule rule = RuleHelper.service.getRule(master, RuleType.CONT_DEFAULTS_70, containerRef);
        if(rule != null)
            return rule;
        // The walk starts from the master's container class.
        TypeIdentifier typeIdentifier = TypeIdentifierUtility.getTypeIdentifierFromPersistedType(master.getContainerClassName());
        // Profile lookups run from the master's container reference, while the rule lookup above
        // used the template's.
        WTContainerRef orgRef = master.getContainerReference();
        // walk up the type hierarchy until a default profile rule is found
        do{
            // The type identifier string is the DEFAULT_DEFAULTS key, e.g.
            // "WCTYPE|wt.inf.library.WTLibrary".
            String s3 = (String)DEFAULT_DEFAULTS.get(typeIdentifier.toString());
            String objTypeStr = TypedUtility.getPersistedType(typeIdentifier);
            // A type whose configured profile name is the empty string ends the search with null,
            // without checking its supertypes.
            if ("".equals(s3) && s3 != null)
                return null;
            // Only non-blank names are queried; a whitespace-only or missing name lets the walk
            // move on to the supertype.
            if(s3 != null && s3 . trim().length() > 0 && typeIdentifier != null && objTypeStr != null )
                rule = (Rule)getProfileRule(s3, master, objTypeStr, orgRef);
            if(logger.isDebugEnabled())
                logger.debug((new StringBuilder()).append("profileName  value is <").append(s3).append(">.\n ruleName is <").append(objTypeStr).append(">").toString());
            if(rule != null)
                break;
            // Moves one level up the type hierarchy. For example, a WTLibrary subtype with no
            // entry goes next to WTLibrary's own key.
            typeIdentifier = TypedUtility.getSupertype(typeIdentifier);
            // Reaching WTObject ends the search with null, and no profile is looked up for
            // WTObject itself.
            if(typeIdentifier.toString().equals("WCTYPE|wt.fc.WTObject"))
                return null;
        }while(rule == null);
        if(logger.isDebugEnabled()){
            logger.debug((new StringBuilder()).append("Returning result <").append(rule).append(">").toString());
            logger.debug("EXIT  <- AbstractDefaultTemplateValues.getTemplateRule");
        }
        // Returns the profile rule found partway up the hierarchy.
        return rule;
    }


}
