/*
 * Import-only handler for index policy rules. Export always throws. createObject reads the domain,
 * type, lifecycle state and ACL groups from the IndexPolicyRule element, validates each one, and
 * creates the indexing rule immediately through IndexPolicyHelper.manager. Because creation
 * happens there, storeObject only passes the object through and the existing-object lookup never
 * matches. Every failure is raised as a WTException whose key comes from the NMIxResources bundle
 * named in _rb.
 */
package wt.ixb.handlers.netmarkets;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.StringTokenizer;
import java.util.Vector;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.facade.ixb.IxbElement;
import wt.index.IndexPolicyHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.lifecycle.State;
import wt.type.TypedUtility;
import wt.util.WTException;

@ExportableType(
    handlerType="Class", 
    className=wt.index.IndexPolicyRule.class, 
    generateCode=false, 
    rootTag="IndexPolicyRule"
)
public class IndexPolicyRuleIXHandler extends _IndexPolicyRuleIXHandler {

    /**
     * Resource bundle name used for every message key raised in this class; it is assigned in the
     * static block.
     */
    private static final String _rb;
    /* an object containing all of the tag names and attribute names used      */
    private static final NMProjectConstants.IndexPolicyRulesInfo policyTags =
        new NMProjectConstants.IndexPolicyRulesInfo();
     
    /* initialize the static variables                                         */
    static
    {
	try
	{
             
	    _rb = "wt.ixb.handlers.netmarkets.NMIxResources";
	}
	catch(Throwable ex)
	{
	    ex.printStackTrace(System.err);
	    // Any failure during static setup becomes an ExceptionInInitializerError, and the class
	    // then cannot be loaded.
	    throw new ExceptionInInitializerError(ex);
	}
	
    }
    
    /** the only constructor                                                    */
    public IndexPolicyRuleIXHandler() {
        if (NMImportProperties.VERBOSE) 
            System.out.println("constructing IndexPolicyRule");
    }
    
    
    /** export an element                                                       */
    @Override
    public void exportObject(Object object, Exporter ixbexporter) throws WTException {
        /* exporting index policy rules is not supported                        */
        Object args[] = {object.getClass().getName()};
        // Export always fails, and the object's runtime class name is the message argument.
        throw new WTException(_rb,"0",args);
    }
    
    
    /** create an instance of a policy rule                                     */
    @Override
    public Object createObject(IxbElement root, Importer ixbimporter)
	throws WTException 
    {
        if (NMImportProperties.VERBOSE) 
            System.out.println("Entering IndexPolicyRule.createObject");

        String string = null;
	String domainPath,
	   persistedType,
	   state = null;

	AdministrativeDomain ad;
	WTContainerRef cref;
	AdminDomainRef adref;

	NMProjectConstants.IndexPolicyRulesInfo tags = policyTags;

	//the node better be called IndexPolicyRule
	ProjectIXUtils.checkTag( root, tags.policyroot );
        
        // Clean the 'domainName' parameter.
        tags = policyTags;
	string = root.getValue( tags.policyDomain ).trim();
        
        // Look now for an ownerDomain, and build the path...
        String ownerDomain = root.getValue( tags.policyOwnerDomain );               
        // Example: ownerDomain "/Default" with domain "Site" gives "/Default/Site". With no owner,
        // "Site" becomes "/Site", and "/Site" is kept as is.
        if ( ownerDomain != null && ownerDomain.length() > 0 )
            domainPath = ownerDomain.trim() + "/" + string;
        else
            domainPath = ( string.startsWith("/") ) ? string : "/" + string;
        
	if (NMImportProperties.VERBOSE) 
            System.out.println("Domain path is: " + domainPath);

	cref = ixbimporter.getTargetContainerRef();

	// The domain is resolved against the importer's target container; a null result is reported
	// with key "94" and the domain path.
	ad = AdministrativeDomainHelper.manager.getDomain(domainPath,cref);
	if (ad == null) 
        {
	    Object args[] = {domainPath};
	    throw new WTException(_rb,"94",args);
	}

	adref= AdminDomainRef.newAdminDomainRef(ad);

	// Type, state and collections are each validated before anything is created, so a throw in any
	// of them leaves nothing behind.
	persistedType = prepareTypeId(root);

	state = prepareState(root);

	Vector collections = prepareCollections(root);

	if (NMImportProperties.VERBOSE) {
	    System.out.println("domain = " + domainPath);
	    System.out.println("persisted type = " + persistedType );
	    System.out.println("state = " + state);
	    for (int i=0; i<collections.size(); i++)
		System.out.println("Collection " + i + " is " + collections.get(i));
	}

	// "ALL" stands for every state and is passed to the manager as null. A missing state element
	// also ends up here, because prepareState maps it to "ALL".
	if (state.equals ("ALL"))
	    state = null;

	if (NMImportProperties.VERBOSE) 
		System.out.println("Creating Indexing Rule");
	IndexPolicyHelper.manager.createIndexingRule(adref, persistedType, state, collections);
        // Returns null because the rule already exists once the manager call returns, so there is
        // no object for later steps.
        return null ;
    }
    
    @Override
    public int getImportPriority() throws WTException {
	return 42;
    }
    
    /** Existing rules are never matched. */
    @Override
    public Object findAmongExistingObjectsInternal(IxbElement en, Importer im)throws WTException {
	// Every incoming element is treated as new; no existing rule is ever matched.
	return null;
    }
    
    /* nothing to store; the rule is created in createObject */
    @Override
    public Object storeObject (Object object, IxbElement root, Importer ixbimporter)
            throws WTException {
	// The rule was already created in createObject, so the object comes back unchanged.
	return object;
    }
    
       
    private Vector prepareCollections(IxbElement root) throws WTException {
	String s;
	Vector collections;
	StringTokenizer st;
	int c;

	NMProjectConstants.IndexPolicyRulesInfo tags = policyTags;
	// The value is trimmed only at its ends, so "a, b" yields the tokens "a" and " b".
	s = root.getValue( tags.aclGroups ).trim();
	st = new StringTokenizer(s,",");
	c = st.countTokens();
	// An empty value or one made only of commas, such as ",,", gives zero tokens and is rejected.
	if (c==0)
	    throw new WTException("<aclGroups> element cannot be empty");
        
	collections = new Vector(c);
	while (st.hasMoreTokens()) {
	    collections.add(st.nextToken());
	}

	return collections;
    }

private String prepareState(IxbElement root) throws WTException {
	String state;

	NMProjectConstants.IndexPolicyRulesInfo tags = policyTags;
	state = root.getValue( tags.lifecycleState );
	// When the state element is absent, the rule applies to all states.
	if (state==null) {
	    state= "ALL";
	}
	else {
	    if (!state.equals("ALL")) {
		try
		{
                    // The result is discarded; the call only checks that the name is a known
                    // state, and any Throwable is reported with key "60".
                    State.toState(state);
		}
	        catch(Throwable ex)
		{
		    System.out.println("IndexPolicyRuleIXHandler.prepareState: Unknown state " +
				       state);
		    Object args[] = { state };
		    throw new WTException(_rb, "60", args );
		}
	    }
	}
	return state;
    }

    private String prepareTypeId(IxbElement root) throws WTException {
	String type, typeId;

	NMProjectConstants.IndexPolicyRulesInfo tags = policyTags;
	type = root.getValue( tags.aclClassName ).trim();

	// A blank class name is rejected with key "16" before any type lookup.
	if (type.length() == 0) 
	    throw new WTException(_rb, "16", null);

	// A string that is already an external type identifier is kept as is; anything else is
	// converted through getPersistedType, and a null result gives key "89".
	if (TypedUtility.getExternalTypeIdentifier(type) == null)
	    typeId = TypedUtility.getPersistedType(type);
	else
	    typeId = type;

	if (typeId == null) {
	    System.out.println("IndexPolicyRuleIXHandler.prepareTypeId: Unknown type " + type);
	    Object args[] = { type };
	    throw new WTException(_rb, "89", args);
	}

	return typeId;
    }

}
