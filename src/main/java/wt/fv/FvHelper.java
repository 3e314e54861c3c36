package wt.fv;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.admin.ClassnameCollationKeyFactory;
import wt.admin.DomainAdministered;
import wt.content.ApplicationData;
import wt.content.HolderToContent;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospector;
import wt.log4j.LogR;
import wt.pds.StatementSpec;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.ServiceFactory;
import wt.util.SortedEnumeration;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Helper methods for file vaults.
 */
public class FvHelper {

	/** Resource bundle of the fv package. */
	private static final String RESOURCE = "wt.fv.fvResource";

	/** Classname of the current class. */
	private static final String CLASSNAME = FvHelper.class.getName();

	/** Bean for accessing the FvService. */
	public static final FvService service = (FvService) ServiceFactory.getService(FvService.class);

	static final long serialVersionUID = 1;

	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

	protected static final long OLD_FORMAT_VERSION_UID = -4495509421918902405L;

	private static Logger logger = null;

	static {
		logger = LogR.getLogger("wt.fv");
	}

	/**
	 * Returns the elements of the first vector whose trimmed classname also
	 * appears (trimmed) in the second vector.
	 * <p>
	 * @param v1 	The first vector.
	 * @param v2	The second vector.
	 * @return Vector	The results.
	 */
	public static Vector findClassesTreeIntersection(Vector v1, Vector v2) {
		// Result keeps v1's untrimmed strings in v1 order. A v1 element is added once for each
		// matching v2 entry, so duplicates in v2 give duplicates here.
		Vector elems = new Vector();
		Enumeration e1 = v1.elements();
		String element1;
		String classnameFromElement1;
		String classnameFromElement2;
		Enumeration e2;
		while (e1.hasMoreElements()) {
			element1 = (String) e1.nextElement();
			e2 = v2.elements();
			classnameFromElement1 = element1.trim();
			while (e2.hasMoreElements()) {
				classnameFromElement2 = ((String) e2.nextElement()).trim();

				if (classnameFromElement1.equals(classnameFromElement2)) {
					elems.addElement(element1);
				}
			}
		}
		return elems;
	}

	/**
	 * Returns all the classname strings of ContentHolders (with the specified type/classification)
	 * excludes ContentHolders which are abstract.
	 * @see #findAllContHolderClasses
	 * @return A vector of classname strings for all ContentHolders.
	 */
	public static Vector findAllContHolderClasses(Class type) throws WTException {
		Vector v = new Vector();
		ClassInfo contentHolder = WTIntrospector.getClassInfo("wt.content.ContentHolder");
		ClassInfo[] chds = contentHolder.getDescendentInfos();
		for (int j = 0; j < chds.length; j++) {
			Class cls = chds[j].getConcreteClass();
			// A null type means no filter. Descendants without a concrete class are skipped.
			if (cls != null && (type == null || type.isAssignableFrom(cls))) {
				v.add(cls.getName());
			}
		}
		return v;
	}

	/**
	 * Returns the classname strings of all concrete ContentHolders.
	 * @see #findAllContHolderClasses
	 * @return A vector of classname strings for all ContentHolders.
	 */
	public static Vector findAllContHolderClasses() throws WTException {
		// The cast picks the Class overload, since a bare null would also match the Vault
		// overload.
		return findAllContHolderClasses((Class) null);
	}

	/*
	 * Returns the classname strings of the concrete ContentHolders covered
	 * by the policy rules of the passed in vault.
	 */
	public static Vector findAllContHolderClasses(Vault vault) throws WTException {
		return findAllContHolderClasses(vault, null);
	}

	/**
	 * Returns the classname strings of the concrete ContentHolders covered
	 * by the policy rules of the passed in vault.
	 * @see #findAllContHolderClasses
	 * @return   Vector of classname strings for the ContentHolders.
	 */
	public static Vector findAllContHolderClasses(Vault vault, Vector validClasses) throws WTException {

		Vector ourClassnames = new Vector();
		try {
			QuerySpec qs = new QuerySpec();

			// Each policy rule of the vault names a class in its selector type id; those classes
			// are expanded below.
			int LIST_TABLE = qs.appendClassList(FvPolicyRule.class, false);

			// set advanced query:
			qs.setAdvancedQueryEnabled(true);

			// SELECT SELECTOR/@TYPEID
			qs.appendSelectAttribute("selector.typeId", LIST_TABLE, false);

			// WHERE the rule belongs to the vault

			qs.appendWhere(new SearchCondition(FvPolicyRule.class, "vaultReference.key.id", SearchCondition.EQUAL, PersistenceHelper.getObjectIdentifier(vault).getId()), new int[] { LIST_TABLE, -1 });

			// execute the search to retrieve a QueryResult object
			QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qs);

			ClassInfo contentHolder = WTIntrospector.getClassInfo("wt.content.ContentHolder");
			while (qr.hasMoreElements()) {
				Object[] qrResults = (Object[]) qr.nextElement();
				String superClass = (String) qrResults[0];

				// A rule on WTObject covers every holder, so all concrete holders are returned at
				// once, dropping anything gathered from earlier rows.
				if (superClass.equals("wt.fc.WTObject"))
					return findAllContHolderClasses((Class) null);
				Vector ourDesc = new Vector();
				ourDesc.add(superClass);
				// Breadth-first walk with ourDesc as the work queue. Classes outside ContentHolder
				// are neither added nor expanded, so their descendants are not visited through
				// them.
				while (!ourDesc.isEmpty()) {
					String className = (String) ourDesc.elementAt(0);
					ClassInfo ourDescClassInfo = WTIntrospector.getClassInfo(className);
					if (contentHolder.isSuperclassOf(ourDescClassInfo)) {
						if (ourDescClassInfo.isConcrete() && (!ourClassnames.contains(className)))
							ourClassnames.addElement(className);
						ClassInfo[] childClassInfos = ourDescClassInfo.getDirectDescendentInfos();
						for (int i = 0; i < childClassInfos.length; i++) {
							try {
								ourDesc.add(childClassInfos[i].getBusinessClass().getName());
							} catch (WTException e) {
								// skip descendants without a business class
							}
						}
					}
					// Element 0 is the only match this can remove first, so this dequeues the
					// class just handled.
					ourDesc.remove(className);
				}
			}
		} catch (Exception e) {
			// Any failure, including a class name the introspector does not know, reaches the
			// caller as a WTException.
			throw (new WTException(e));
		}

		return ourClassnames;
	}
	
	
	
	

	/**
	 * Returns null when no row matches; more than one match for a stream id is treated as an
	 * error.
	 */
	public static StreamIdentity findStreamIdentity(long streamId) throws WTException {
		StreamIdentity streamIdentity = null;
		QuerySpec qs = new QuerySpec(StreamIdentity.class);
		qs.appendWhere(new SearchCondition(StreamIdentity.class, "streamId", SearchCondition.EQUAL, streamId));

		QueryResult qr = PersistenceHelper.manager.find(qs);

		if (qr.size() > 1) {
			throw new WTException("The StreamIdentity object is not unique (" + qr.size() + " matches) for stream id: " + streamId);
		} else if (qr.size() == 1) {
			streamIdentity = (StreamIdentity) qr.nextElement();
		}
		return streamIdentity;
	}

	/**
	 * The result may be empty or hold several items for the same stream id.
	 */
	public static QueryResult findUniquelyIdentifiedContent(long streamId) throws WTException {

		QuerySpec qs = new QuerySpec(UniquelyIdentifiedContent.class);
		qs.appendWhere(new SearchCondition(UniquelyIdentifiedContent.class, "streamId", SearchCondition.EQUAL, streamId));

		return PersistenceHelper.manager.find(qs);

	}
	
	/*
	 * Locks and refreshes the application data unless a single vault is forced.
	 */
	public static ApplicationData lockRefreshAppDataIfMultiVaultEnv(ApplicationData data) throws WTException, IOException {
		ApplicationData verApplicationData = data;
		// In forced single-vault mode the passed object is returned as is, neither locked nor
		// refreshed.
		if (!FvProperties.FORCE_ONE_VAULT) {
			verApplicationData = (ApplicationData) PersistenceHelper.manager.lockAndRefresh(data);
		}
		return verApplicationData;
	}

	public static Vector getDomainAdminsteredContentHolder() throws WTException {
		Vector contentHolders = new Vector();
		String rootClass = "wt.fc.WTObject";
		// Maps a class name to a Vector of child class names, as addChildBranch reads it.
		Hashtable branches = service.findAllContHolderClasses(DomainAdministered.class);
		// Walks from WTObject at depth 0; each entry carries one leading space per depth.
		addChildBranch(rootClass, 0, 0, branches, contentHolders);
		return contentHolders;
	}

	private static final String[] UNITS = { "B", "KB", "MB", "GB" };

	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.###");

	public static String formatDownloadSpeed(double speed) {
		int unitIndex = 0;

		// Scale now in 1024 steps.
		while (speed >= 1024 && unitIndex < UNITS.length - 1) {
			speed /= 1024;
			unitIndex++;
		}

		String formatted;
		synchronized (DECIMAL_FORMAT) {
			formatted = DECIMAL_FORMAT.format(speed);
		}
		StringBuilder str = new StringBuilder();
		str.append(formatted).append(" ").append(UNITS[unitIndex]).append("/s");

		return (str.toString());
	}

	/**
	 * This is a recursive method that avoids adding duplicate class names to
	 * the vector which is used to store the BaseClass and its CHDs. To understand how
	 * the function works please consider following example. <BR>	
	 * <p>
	 * <pre><Code>
	 * 		class A;
	 *		class B1 extends A;
	 *		class B2 extends B1;
	 *		class B3 extends B2; 
	 * </Code></pre>
	 * In this situation the there should be only one class reference for class A and
	 * it should be the most deeply indented one. 
	 * <p>A
	 * <br> B1
	 * <br>   B2
	 * <br>     B3
	 *	 @return level Deepest level in this branch.
	 *	 @param baseClass Start at this class and find all concrete children.
	 *	 @param offset Postion of this class in the recursion (indent offset).
	 *	 @param level Deepest level known so far.
	 *	 @param branches The list of all knowm branches.
	 *	 @param contentHolders The list of JTree nodes to which new ones are added.
	 */
	private static int addChildBranch(String baseClass, int offset, int level, Hashtable branches, Vector contentHolders) {
		// Drops copies of this class at depths 1 to offset, so the deeper placement replaces the
		// shallower one.
		StringBuffer buf = new StringBuffer();
		String refName;
		int k;
		for (k = 0; k < offset; k++) {
			buf.append(" ");
			refName = buf.toString() + baseClass;
			if (contentHolders.contains(refName))
				contentHolders.remove(refName);
		}

		StringBuffer extdBuf = new StringBuffer(buf.toString());
		// Checks depths offset+1 to level+1; if the class is already listed deeper, that entry is
		// kept and nothing is added. No check runs when offset exceeds level.
		for (k = offset; k <= level; k++) {
			extdBuf.append(" ");
			refName = extdBuf.toString() + baseClass;
			if (contentHolders.contains(refName)) {
				return level;
			}
		}

		// The depth-one copy is removed even when offset is 0.
		refName = " " + baseClass;
		if (contentHolders.contains(refName))
			contentHolders.remove(refName);

		Vector binding = (Vector) branches.get(baseClass);
		// Only classes that have an entry in branches are listed; a class without one is not
		// added.
		if (binding == null)
			return level;

		contentHolders.addElement(buf.toString() + baseClass);
		// Children are visited in classname collation order, which fixes the order of the output.
		SortedEnumeration binds = new SortedEnumeration(binding.elements(), new ClassnameCollationKeyFactory());
		while (binds.hasMoreElements()) {
			int newLevel = level;
			// The known depth grows only when this child goes past it; the deepest level found is
			// returned.
			if (offset + 1 > level)
				newLevel++;
			int newValue = addChildBranch((String) binds.nextElement(), offset + 1, newLevel, branches, contentHolders);
			if (newValue > level)
				level = newValue;
		}
		return level;
	}
	
	
	/** This method returns the list of all the content holders that contains items
	 * 	present in a vault.
	 * @param vaultRef the vault to search
	 * @return the classnames of the content holders
	 * @throws WTException
	 */
	@SuppressWarnings("unchecked")
	public static Vector<String> findContentHolderTypesinVault(FvVault vaultRef)throws WTException{
		// Each entry is the class name of a holder that has content stored in a folder of the
		// vault.
		Vector contentHolderTypes=new Vector();
		QueryResult results=queryContHolderTypesinVault(vaultRef);
		while (results.hasMoreElements()) {
			Object[] obArray = (Object[])results.nextElement();
			
			String contentHolderType= (String)obArray[0];
			contentHolderTypes.add(contentHolderType);

		}
		logger.debug("Number of holderTypes in vault :"+contentHolderTypes.size()+ " The holders are :"+contentHolderTypes);
		return contentHolderTypes;
	}
	
	private static QueryResult queryContHolderTypesinVault(FvVault vault)throws WTException{
		QuerySpec qs = new QuerySpec();
		ObjectIdentifier vaultOID = PersistenceHelper.getObjectIdentifier(vault);
		
		int LIST_TABLE_1=qs.addClassList(HolderToContent.class, false);
		int LIST_TABLE_2=qs.addClassList(ApplicationData.class, false);
		int LIST_TABLE_3=qs.appendClassList(FvItem.class, false);
		int LIST_TABLE_4=qs.appendClassList(FvFolder.class, false);
		try {
			// Distinct, so a holder type with many files in the vault is listed once.
			qs.setDistinct(true);
		} catch (WTPropertyVetoException e) {
			throw new WTException(e, "PropertyVetoException");
		}
		// Only the holder role class name is selected; the other tables serve the join chain
		// below.
		qs.appendSelect(new ClassAttribute(HolderToContent.class, "roleAObjectRef.key.classname"), new int[] { LIST_TABLE_1 }, false);

        // WHERE FvFolder.vaultReference.key.id = $vaultOID
        qs.appendWhere (new SearchCondition (FvFolder.class, "vaultReference.key.id", SearchCondition.EQUAL, vaultOID.getId()), new int[] { LIST_TABLE_4 , -1 });
        qs.appendAnd();
        
        // AND FvFolder.id = FvItem.folderReference.key.id
        qs.appendWhere (new SearchCondition (FvItem.class,
                                             "folderReference.key.id",
                                             FvFolder.class,
                                             "thePersistInfo.theObjectIdentifier.id"),
                       new int[] {  LIST_TABLE_3 , LIST_TABLE_4 });

        qs.appendAnd(); 

        // AND FvItem.id = ApplicationData.streamData.key.id
        qs.appendWhere (new SearchCondition (ApplicationData.class,
                                             "streamData.key.id",
                                             FvItem.class,
                                             "thePersistInfo.theObjectIdentifier.id"),
                       new int[] {  LIST_TABLE_2 , LIST_TABLE_3 });
        qs.appendAnd();
        
        // AND HolderToContent.roleBObjectRef.key.id = ApplicationData.id
        qs.appendWhere (new SearchCondition (HolderToContent.class,
                                             "roleBObjectRef.key.id",
                                             ApplicationData.class,
                                             "thePersistInfo.theObjectIdentifier.id"),
                     new int[] { LIST_TABLE_1 , LIST_TABLE_2 });
		

		return PersistenceServerHelper.manager.query(qs);
	}
	
}
