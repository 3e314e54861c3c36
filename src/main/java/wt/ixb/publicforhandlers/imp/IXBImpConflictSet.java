/*
 * Collects the conflicts that import handlers report, picks and runs a resolution for each one,
 * and keeps the ones left unresolved. addConflict finds a resolver through DefaultServices, keyed
 * by the importer's actor name and the conflict type. addConflictImpl then records the description
 * in confHash, looks up a configured resolution with ConflictServerHelper and checks it in
 * getValidResolution. It then either resolves the conflict through newResolve or the static
 * resolve, or logs it and stores it in conflictMap. After the handlers finish,
 * finalizeCheckConflictsForAttributes calls processConflicts, which can throw one
 * IXBConflictException that carries every stored conflict. A light preview bypasses all of this
 * and only logs.
 */
package wt.ixb.publicforhandlers.imp;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import wt.clients.ixb.ixbResource;
import wt.conflict.ConflictServerHelper;
import wt.conflict.ConflictType;
import wt.conflict.ResolutionType;
import wt.facade.ixb.IxbElement;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictElement;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictResolution;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictResolver;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.conflictFramework.conflictResolution.IXConflictException;
import wt.ixb.conflictFramework.conflictResolution.IXConflictResolverFactory;
import wt.ixb.conflictFramework.conflictResolution.IXResolutionConfigHelper;
import wt.ixb.conflictFramework.conflictResolution.conflictResolutionResource;
import wt.ixb.conflictFramework.conflictResolution.resolver.IXConflictResolverIfc;
import wt.ixb.conflictFramework.conflictResolution.resolver.IXDefaultConflictResolver;
import wt.ixb.conflictFramework.conflictResolution.resolver.IXGenericConflictResolver;
import wt.ixb.logging.IxLoggingIfc;
import wt.ixb.logging.LoggableConflict;
import wt.ixb.logging.LoggingIfc;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforhandlers.AttributeExporterImporter;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.ixb.publicforhandlers.IxbHandlersManager;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.ixb.util.IXBConflictException;
import wt.method.MethodContext;
import wt.services.ac.DefaultServices;
import wt.session.SessionHelper;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

public class IXBImpConflictSet {

	/**
	 * Set by addConflictImpl for every recorded conflict, whether or not it is later resolved, and
	 * never reset.
	 */
	private boolean isConf = false;
	/**
	 * Set once a non-overridable conflict is recorded; processConflicts uses it to decide whether
	 * stored conflicts must be thrown when override is on.
	 */
	private boolean isNotOvConf = false;
	/**
	 * When true, an overridable conflict with no valid configured resolution falls back to a
	 * default resolution, and processConflicts throws only if a non-overridable conflict occurred.
	 */
	private boolean isOverride = false;
	/**
	 * Read from the import.aggregateConflicts property; toString prints one object line per
	 * description when true, and every recorded id when false.
	 */
	private boolean shouldAggregate = true;

	/**
	 * When true, a conflict without a valid resolution is thrown at once by addConflictImpl
	 * instead of being logged and stored.
	 */
	private boolean conflictAsError = false; 
	/**
	 * Maps each conflict description to the object ids it was raised for; descriptions that
	 * compare equal as keys share one vector, which gains the id again on each repeat.
	 */
	private Hashtable<IXBImpConflict, Vector<String>> confHash = new Hashtable();

	/**
	 * Unresolved conflicts, keyed either by type plus object reference string or by class name
	 * plus object id; a repeat of the same type under one key reuses the stored element and
	 * appends its message.
	 */
	private Map<String, ArrayList<IXBConflictElement>> conflictMap = Collections
			.synchronizedMap(new HashMap());

	/**
	 * Shared by all instances; getObjectClass asks it for the element importer of a tag under the
	 * standard DTD.
	 */
	private static IxbHandlersManager handlersManager = new IxbHandlersManager();
	// Maintain report in different threads
	private Hashtable<Thread, String> htThreadToCurrentObjectID = new Hashtable();

	/**
	 * Bundle for the key "0" exception raised when no resolver is available.
	 */
	private static final String RESOURCE = conflictResolutionResource.class
			.getName();

	/**
	 * Bundle for the report texts: key 11 for object lines, 12 and 13 for headers.
	 */
	public static final String CONFLICT_RB = IXBImpConflictRB.class.getName();
	private static final String STR_BLANK = "";

	/**
	 * The override flag is fixed for the life of the set; it governs getValidResolution and
	 * finalizeCheckConflictsForAttributes.
	 */
	public IXBImpConflictSet(boolean isOverride) {
		this.isOverride = isOverride;
		initialize();
	}

	public IXBImpConflictSet() {
		initialize();
	}

	/**
	 * Reads both properties; on any failure the error is printed to stderr, and fields not yet
	 * assigned keep their initial values, false and true.
	 */
	private void initialize() {
		try {

			conflictAsError = WTProperties.getServerProperties().getProperty(
					"wt.ixb.conflictAsError", false);
			shouldAggregate = IxbHndHelper.getIxbProperty(
					"import.aggregateConflicts", true);

		} catch (Throwable ex1) {
			System.err.println("Error initializing "
					+ IXBImpConflictSet.class.getName());
			ex1.printStackTrace(System.err);
		}
	}

	/*
	 * This flag is used to detect whether the object for which we should
	 * collect conflicts is created or updated in the data package.
	 */
	public enum ImportOperationType {
		/**
		 * addConflictImpl checks only UPDATE, and only in the package import context.
		 */
		CREATE, UPDATE;
	}
	/**
	 * Adds a single conflict description to the set as a default IXB
	 * conflict.
	 * 
	 * @param conflictDesc
	 * @throws WTException
	 */
	@Deprecated
	public synchronized void addConflictDesc(IXBImpConflict conflictDesc)
			throws WTException {

		// With no element, importer or arguments, the resolver key is just the type name, and the
		// empty operation set rules out the package-update shortcut.
		addConflict(IXBConflictType.DEFAULT_IXB_CONFLICT, conflictDesc, null,
				null, null);

	}

	/**
	 * One instance per class name, created with the no-arg constructor; it is only touched inside
	 * the synchronized lookup below.
	 */
	private HashMap<String, Object> classToObjectTypeCache = new HashMap<String, Object>();
	private static IxLoggingIfc logger = LogHelper
			.getLogger(IXBImpConflictSet.class);

	@SuppressWarnings("unused")
	private synchronized Object getObjectForConflict_getResolver(
			String ObjectID, IxbElement element) throws WTException {
		Object object = null;
		String objectClass = getObjectClass(ObjectID, element);
		Object objectForResolver;
		try {
			objectForResolver = classToObjectTypeCache.get(objectClass);
			if (null == objectForResolver) {
				objectForResolver = Class.forName(objectClass).newInstance();
				classToObjectTypeCache.put(objectClass, objectForResolver);
			}
		} catch (Exception e) {
			objectForResolver = getObjectReference(objectClass, ObjectID);
		}
		return objectForResolver;
	}

	/**
	 * Returns the resolver for the given resolver key. If none is found and
	 * the key contains an actor name, the key without the actor name is
	 * tried, then the default resolver is used. Non-overridable conflicts
	 * get the generic resolver.
	 * 
	 * @param ObjectID
	 * @param resolverKey
	 * @param conflictDesc
	 * @param element
	 * @return
	 * @throws WTException
	 */
	protected IXConflictResolverIfc getResolver(String ObjectID,
			String resolverKey, IXBImpConflict conflictDesc, IxbElement element)
			throws WTException {

		// Because the service lookup is keyed on this object's type, resolvers registered for a
		// class apply to conflicts on objects of that class.
		Object objectForResolver = getObjectForConflict_getResolver(ObjectID,
				element);
		IXConflictResolverIfc resolver = null;
		Object resolverObj = null;

		// A non-overridable conflict always gets the generic resolver, whatever the key.
		if (!conflictDesc.isOverridable()) {
			resolver = new IXGenericConflictResolver();
		} else {
			resolver = (IXConflictResolverIfc) DefaultServices.getService(
					objectForResolver, IXConflictResolverIfc.class,
					resolverKey);
			// getting service failed, check to see if there is any general
			// resolver.
			if (resolverKey.indexOf("|") > 0 && null == resolver) {
				// extract the conflict type name after the actor name
				String actualKey = resolverKey.substring(resolverKey
						.indexOf("|") + 1);
				// Retries with the part after the first bar, so "A|T" becomes "T"; since the test
				// is indexOf > 0, a key that starts with a bar is not retried.
				resolver = (IXConflictResolverIfc) DefaultServices.getService(
						objectForResolver, IXConflictResolverIfc.class,
						actualKey);
			}

			// This fallback means getResolver returns a non-null resolver on every path.
			if (null == resolver)
				resolver = new IXDefaultConflictResolver();

		}
		return resolver;
	}

	public Object addConflict(ConflictType type, IXBImpConflict conflictDesc,
			IxbElement element, Importer importer, Object[] resolveArgs)
			throws WTException {
		// Passes an empty operation set, so the package-update shortcut in addConflictImpl never
		// applies to this overload.
		return addConflict(type, conflictDesc, element, importer, resolveArgs,
				EnumSet.noneOf(ImportOperationType.class));
	}

	public Object addConflict(ConflictType type, IXBImpConflict conflictDesc,
			IxbElement element, Importer importer, Object[] resolveArgs,
			EnumSet<ImportOperationType> importOperation) throws WTException {
		// In a light preview the conflict is only logged; nothing is recorded, and both flags stay
		// unchanged.
		if (null != importer && importer.isLightPreview())
			return handleConflictInPreview(type, conflictDesc, element,
					importer);

		// A conflict with key 50 is dropped when a non-overridable 116/117
		// conflict already exists for the same object.
		if (confHash.size() > 0 && "50".equals(conflictDesc.getRBKey())) {
			// Iterates over a snapshot of the keys. A match returns a fresh Object rather than
			// Boolean.TRUE or FALSE, and records nothing for the dropped conflict.
			for (Iterator iterator = new ArrayList<IXBImpConflict>(confHash.keySet()).iterator(); iterator
					.hasNext();) {
				IXBImpConflict confDesc = (IXBImpConflict) iterator.next();
				if (null != confDesc && !confDesc.isOverridable()
						&& conflictDesc.getObjectId().equals(
								confDesc.getObjectId())) {
					if ("116".equals(confDesc.getRBKey())
							|| "117".equals(confDesc.getRBKey())) {
						return new Object();
					}
				}
			}
		}

		// Stays empty when no resolver is found, and toArray then sizes the result itself.
		ResolutionType[] resolvers = new ResolutionType[0];
		ResolutionType defaultResolver = null;

		// With an importer the key is actor name, bar, type (for example "A|T"); without one it is
		// just "T".
		String resolverTypeName = (null != importer) ? importer.getActorName()
				+ "|" + type.toString() : type.toString();
		IXConflictResolverIfc resolver = getResolver(conflictDesc.getObjectId(),
				resolverTypeName, conflictDesc, element);
		if (null != resolver) {
			defaultResolver = resolver.getDefaultResolution(importer);
			resolvers = resolver.getAllResolutions(importer).toArray(resolvers);

		}
		// newMethod is true, so validation checks the resolver's allowed resolutions and
		// resolution runs through newResolve.
		return addConflictImpl(conflictDesc.getObjectId(), type, resolvers,
				defaultResolver, conflictDesc.getRBName(),
				conflictDesc.getRBKey(), conflictDesc.getParams(),
				conflictDesc.isOverridable(), element, importer, true,
				resolveArgs,importOperation);
	}

	private Object handleConflictInPreview(final ConflictType type,
			final IXBImpConflict conflictDesc, final IxbElement element,
			final Importer importer) throws WTException {
		// type must be an IXBConflictType, since it is cast, and importer must be non-null; the
		// configured resolution is looked up with a new plain Object as host, and a null result is
		// logged as an empty string.
		final LoggableConflict loggable = new LoggableConflict();
		loggable.setConflictType((IXBConflictType) type);
		loggable.setConflictAttrName(conflictDesc.getConflictingAttrName());
		loggable.setConflictValue(conflictDesc.getConflictingValue());
		loggable.setConflictDescription(conflictDesc.getConflictDescr());
		final int contextType = this.getContextType(type,
				conflictDesc.getConflictingAttrName());
		loggable.setContextType(contextType);
		loggable.setContext(this.getContextBasedOnType(contextType, element,
				importer));
		final Object hostObject = new Object();
		final ResolutionType type2 = ConflictServerHelper.getResolution(
				hostObject, type);
		final String resolution = (type2 == null) ? "" : type2.toString();
		loggable.setResolution(resolution);
		importer.logCommonAttrConflict(loggable);
		return new Object();
	}

	private int getContextType(final ConflictType type,
			final String conflictingAttrName) {
		int contextType = 8;
		if (IXBConflictType.VIEW_NOT_FOUND.equals(type)
				|| IXBConflictType.ORGANIZATION_NOT_FOUND.equals(type))
			contextType = 2;
		else if (IXBConflictType.CONTEXT_NOT_FOUND.equals(type)
				|| IXBConflictType.TYPE_DEFINITION_NOT_EXIST.equals(type))
			contextType = 4;
		else if ("SecurityLabels".equals(conflictingAttrName))
			contextType = 2;
		return contextType;
	}

	private String getContextBasedOnType(final int contextType,
			final IxbElement element, final Importer importer)
			throws WTException {
		String context = null;
		if (2 == contextType) {
			final WTContainerRef containerRef = importer
					.getTargetContainerRef();
			if (containerRef != null) {
				final WTContainer container = containerRef
						.getReferencedContainer();
				if (container != null) {
					final WTContainerRef reference = container
							.getOrganization().getContainerReference();
					if (reference != null)
						context = reference.getName();
				}
			}
		} else if (4 == contextType) {
			final WTContainerRef containerRef = importer
					.getTargetContainerRef();
			if (containerRef != null) {
				final WTContainer container = containerRef
						.getReferencedContainer();
				if (container != null)
					context = container.getOrganizationName();
			}
		} else {
			final String fullPath = element
					.getValue("objectContainerPath");
			if (fullPath != null) {
				context = IxbHndHelper.getProductNameFromContainerPath(fullPath);
			} else if (importer.getTargetContainerRef() != null) {
				context = importer.getTargetContainerRef().getName();
			}
		}
		return context;
	}

	private synchronized Object newResolve(String ObjectID, ConflictType type,
			ResolutionType defaultResolver, IxbElement element,
			Importer importer, Object[] resolveArgs, IXBImpConflict conflictDesc)
			throws WTException {
		// Rebuilds the same resolver that addConflict chose, using the same actor and type key.
		IXConflictResolverIfc resolver = getResolver(
				ObjectID,
				(null != importer) ? importer.getActorName() + "|"
						+ type.toString() : type.toString(), conflictDesc,
				element);

		if (resolver == null) {
			throw new WTException(RESOURCE, "0",
					new Object[] { defaultResolver.toString() });
		}

		// addConflictImpl always passes a non-null resolution here, so the cast branch is the one
		// taken on that path; the resolution must be an IXBConflictResolution.
		if (null == defaultResolver)
			return resolver.resolve(element, importer, resolveArgs);
		else
			return resolver.resolve((IXBConflictResolution) defaultResolver,
					element, importer, resolveArgs);

	}

	/**
	 * @deprecated replaced by
	 *             {@link #addConflict(ConflictType, IXBImpConflict, IxbElement, Importer, Object[])}
	 * @param objectId
	 * @param type
	 * @param resolvers
	 * @param defaultResolver
	 * @param rbName
	 * @param rbKey
	 * @param params
	 * @param isOverridable
	 * @param element
	 * @param importer
	 * @throws WTException
	 */
	@Deprecated
	public void addConflict(String objectId, ConflictType type,
			ResolutionType[] resolvers, ResolutionType defaultResolver,
			String rbName, String rbKey, Object[] params,
			boolean isOverridable, IxbElement element, Importer importer)
			throws WTException {
		// newMethod is false, so a configured resolution is accepted without checking, and
		// resolution runs through the static resolve and IXConflictResolverFactory.
		addConflictImpl(objectId, type, resolvers, defaultResolver, rbName,
				rbKey, params, isOverridable, element, importer, false, null,
				EnumSet.noneOf(ImportOperationType.class));
	}

	// When a conflict is encountered in a package import and the object is
	// being updated, the default resolver is used instead of looking up a
	// valid resolution.
	private synchronized Object addConflictImpl(String ObjectID,
			ConflictType type, ResolutionType[] resolvers,
			ResolutionType defaultResolver, String rbName, String rbKey,
			Object[] params, boolean isOverridable, IxbElement element,
			Importer importer, boolean newMethod, Object[] resolveArgs,
			EnumSet<ImportOperationType> importOperation) throws WTException {
		// Keys are per type when the importer supplies a reference, for example type T plus
		// reference string R gives "TR"; otherwise class C and id "id1" give "Cid1", shared by all
		// types.
		String key = "";
		// Returned unchanged on the unresolved path, so Boolean.FALSE signals that the conflict
		// was stored rather than resolved.
		Boolean status = Boolean.FALSE;

		IXBConflictElement conflict = null;

		String objectClass = getObjectClass(ObjectID, element);

		// The reference is built from the id's hash; it is replaced below by the importer's
		// reference when one is present.
		ObjectReference objectReference = getObjectReference(objectClass,
				ObjectID);

		if (null != importer
				&& null != importer.getContextData().getWTObjectReference()) {
			objectReference = importer.getContextData().getWTObjectReference();
			key = type + objectReference.toString();
		} else {
			key = objectClass + ObjectID;
		}
		// Configured resolution for this object and type; getValidResolution may still reject it
		// or replace it.
		ResolutionType defaultResolution = ConflictServerHelper.getResolution(
				objectReference, type);

		// Both flags are set before any resolution is attempted, so even conflicts that get
		// resolved count as having occurred.
		isConf = true;

		if (!isOverridable) {
			isNotOvConf = true;
		}

		// Every conflict that reaches here enters confHash, so toString and getFullConfInfo list
		// resolved conflicts as well as stored ones.
		IXBImpConflict conDesc = new IXBImpConflict(rbName, rbKey, params,
				ObjectID, isOverridable);
		if (confHash.containsKey(conDesc)) {
			confHash.get(conDesc).addElement(conDesc.getObjectId());
		} else {
			Vector<String> ObjectVec = new Vector();
			ObjectVec.addElement(conDesc.getObjectId());
			confHash.put(conDesc, ObjectVec);
		}
		// Looks for an element of the same type already stored under this key, so repeats merge
		// into one element.
		ArrayList<IXBConflictElement> list = conflictMap.get(key);
		if (list != null) {
			for (IXBConflictElement obj : list) {
				if (obj.getCode().equals(type)) {
					conflict = obj;
					break;
				}
			}
		}

		if (conflict == null) {
			conflict = new IXBConflictElement(type, resolvers,
					defaultResolver, objectReference, rbName, rbKey, params);
		} else {
			String objectReferenceClass = objectReference.getClass().toString();
			if (objectReferenceClass == objectClass)
				conflict.getObjectCollection().add(objectReference);
		}

		ResolutionType conflictResolution = null;
		// For an object being updated in a package import, the caller's default resolver is used
		// as it is, with no configured lookup and no validation; if it is null, the conflict takes
		// the unresolved path.
		boolean bool = IxbHndHelper.isObjectForUpdate(element, importer);
		if (null != importer
				&& IXApplicationContext.PACKAGE.equals(importer
						.getContextData().getIXApplicationContext())
				&& bool && importOperation != null
				&& importOperation.contains(ImportOperationType.UPDATE)) {
			conflictResolution = defaultResolver;
		} else {
			conflictResolution = getValidResolution(
					defaultResolution, importer, type, ObjectID, newMethod,
					conDesc, defaultResolver, element);
		}
		// Support conflict behavior when importing using BAC.
		if (null != importer
				&& IXApplicationContext.BAC.equals(importer.getContextData()
						.getIXApplicationContext())) {
			// Under BAC, RETRY_IMPORT is discarded, so the conflict is treated as having no
			// resolution.
			if (null != conflictResolution) {
				if (conflictResolution == IXBConflictResolution.RETRY_IMPORT) {
					conflictResolution = null;
				}
			}
		}

		// Found a resolution. Just return.
		if (conflictResolution != null) {

			// Logged at INFO, because a resolution is passed.
			logConflict(type, conflict, element, importer, resolveArgs,
					conflictResolution);

			// Do the Resolution if valid.
			try {
				Object obj = null;
				if (newMethod) {
					obj = newResolve(ObjectID, type, conflictResolution,
							element, importer, resolveArgs, conDesc);
				} else {
					obj = resolve(conflictResolution, element, importer, null,
							objectClass);
				}
				// Support conflict behavior when importing using BAC.
				if (BACIXBHelper.isBAC(importer)) {
					// Records the conflict message, a status text from getMessageForResolution and
					// a summary under the object id. Update versus create is read from a Boolean
					// stored in the MethodContext under the element.
					String relatedTagName = element.getTag();
					String cacheKey = ObjectID;
					BACIXBHelper.setConflictInImportCache(cacheKey,
							conflict.getMessage().toString());
					BACIXBHelper.setImportStatusInImportCache(cacheKey,
							getMessageForResolution(conflictResolution));
					String summary;
					if (conflictResolution
							.equals(IXBConflictResolution.SKIP_OBJECT_IMPORT)) {
						summary = "IMPORT_SKIPPED_DUE_TO_CONFLICT";
					} else {
						Boolean isUpdate = (Boolean) (MethodContext.getContext()
								.get(element));
						if (Boolean.TRUE.equals(isUpdate)) {
							summary = "UPDATE_SUCCESSFUL_WITH_CONFLICT";
						} else {
							summary = "CREATE_SUCCESSFUL_WITH_CONFLICT";
						}
					}
					BACIXBHelper.setImportSummaryInImportCache(cacheKey,
							summary);
				}
				// A null result from the resolver becomes Boolean.TRUE, so callers can tell a
				// resolved conflict from the Boolean.FALSE returned when it is stored.
				return (null == obj) ? Boolean.TRUE : obj;
			} catch (Exception e) {

				// Conflict Resolution threw an IXBConflictException.
				if (e instanceof IXBConflictException) {
					// The resolver's exception rewrites this element's bundle, key, params and
					// message; the element is logged at ERROR and rethrown alone, and it is not
					// added to conflictMap.
					IXBConflictException conException = (IXBConflictException) e;
					String rb = conException.getRb();
					String key2 = conException.getKey();
					Object[] param = conException.getParams();

					// Set the conflict description
					conflict.setRB(rb);
					conflict.setKey(key2);
					conflict.setParams(param);
					try {
						conflict.setMessage(new WTMessage(rb, key2, param));
					} catch (WTPropertyVetoException wte) {
						throw new WTException(e);
					}
					// Report Conflict
					logConflict(type, conflict, element, importer, resolveArgs,
							null);
					throw new IXBConflictException(
							new IXBConflictElement[] { conflict });
				} else {
					// Any other failure of the resolution is wrapped and propagates.
					throw new WTException(e);
				}
			}
		} else // no valid resolution found
		{
			if (conflictAsError) {
				// Thrown before logging or storing, so conflictMap never holds this conflict; a
				// veto while setting the elements is ignored.
				IXBConflictElement[] conflicts = { conflict };
				IXBConflictException ex1 = new IXBConflictException(
						conDesc.getRBName(), conDesc.getRBKey(),
						conDesc.getParams());
				try {
					ex1.setConflictElements(conflicts);
				} catch (WTPropertyVetoException wpve1) {
				}
				throw ex1;
			}
			// Report Conflict. No valid resolution
			logConflict(type, conflict, element, importer, resolveArgs, null);
			/* update the set */
			list = conflictMap.get(key);
			if (list == null) {
				list = new ArrayList<IXBConflictElement>();
			}
			// A reused element is already in the list, so only its message is extended; a new
			// element is added, and the list is put back into the map.
			if (!list.contains(conflict)) {
				list.add(conflict);
				conflictMap.put(key, list);
			} else {
				conflict.appendMessage(rbName, rbKey, params);
			}
		}
		return status;
	}

	private String getMessageForResolution(
			ResolutionType conflictResolutionReturnedByResolver)
			throws WTException {
		if (conflictResolutionReturnedByResolver
				.equals(IXBConflictResolution.SKIP_OBJECT_IMPORT)) {
			return WTMessage.getLocalizedMessage(
					ixbResource.class.getName(),
					"332", null).toString();
		} else if (conflictResolutionReturnedByResolver
				.equals(IXBConflictResolution.OVERWRITE)
				|| conflictResolutionReturnedByResolver
						.equals(IXBConflictResolution.RENAME_TYPE)) {
			return WTMessage.getLocalizedMessage(
					ixbResource.class.getName(),
					"BAC_OVERWRITTEN", null).toString();
		} else if (conflictResolutionReturnedByResolver
				.equals(IXBConflictResolution.USE_DEFAULT_ORGANIZATION)) {
			return WTMessage.getLocalizedMessage(
					ixbResource.class.getName(),
					"BAC_USE_DEFAULT_ORGANIZATION", null).toString();
		} else if (conflictResolutionReturnedByResolver
				.equals(IXBConflictResolution.Disable_and_Import)) {
			return WTMessage.getLocalizedMessage(
					ixbResource.class.getName(),
					"BAC_DISABLED_IMPORTED", null).toString();
		} else if (conflictResolutionReturnedByResolver
				.equals(IXBConflictResolution.ITERATE_LCT)
				|| conflictResolutionReturnedByResolver
						.equals(IXBConflictResolution.ITERATE_WORKFLOW)) {
			return WTMessage.getLocalizedMessage(
					ixbResource.class.getName(),
					"ITERATED", null).toString();
		} else {
			return conflictResolutionReturnedByResolver.getLocalizedMessage(
					SessionHelper.getLocale()).toString();
		}
	}

	private ResolutionType getValidResolution(ResolutionType resolution,
			Importer importer, ConflictType conflictType, String objectId,
			boolean newMethod, IXBImpConflict conflict,
			ResolutionType defaultResolver, IxbElement element)
			throws WTException {
		ResolutionType validResolution = null;
		if (newMethod) {
			IXConflictResolverIfc resolverInformation = getResolver(
					objectId,
					(null != importer) ? importer.getActorName() + "|"
							+ conflictType.toString()
							: conflictType.toString(), conflict, element);
			boolean foundValidResolution = false;
			if (null != resolution
					&& resolverInformation.getAllResolutions(importer)
							.contains(resolution)) {
				validResolution = resolution;
				foundValidResolution = true;
			} else if (isOverride && conflict.isOverridable()) {
				// Didn't find a valid resolution so use the resolver's
				// default resolution
				validResolution = resolverInformation
						.getDefaultResolution(importer);
			}
			if (null != resolution && !foundValidResolution) {
				// Making note of the fact that we found an invalid resolution
				logInvalidResolutionType(resolution);
			}
		} else // Old way of doing resolutions.
		{
			if (null != resolution) {
				validResolution = resolution;
			} else {
				if (isOverride) {
					// Didn't find a valid resolution so use isOverridden flag
					if (conflict.isOverridable()) {
						validResolution = defaultResolver;
					}
				}
			}
		}

		return validResolution;
	}

	private void logInvalidResolutionType(ResolutionType resType)
			throws WTException {
		Locale thisLocale = WTContext.getContext().getLocale();
		String invalidResolutionExceptionMessage = WTMessage
				.getLocalizedMessage(ixbResource.class.getName(),
						"311",
						new Object[] { resType }, thisLocale);
		Map paramsMap = new HashMap();
		paramsMap.put("Conflict", invalidResolutionExceptionMessage);
		logger.getLogger("Conflict").logData(paramsMap, null, null, null);
	}

	private void logConflict(ConflictType conflictType,
			IXBConflictElement conflict, IxbElement element, Importer importer,
			Object[] resolveArgs, ResolutionType resolutionForLog)
			throws WTException {
		if (null != conflict) {
			// Set the info into the ExceptionConflict
			IXConflictException conException = new IXConflictException(
					new IXBConflictElement[] { conflict });
			// create the loggable conflict for the logger
			LoggableConflict paramsMap = getLoggingParamsMap(conException, conflictType,
					importer, resolutionForLog, null, element);
			logger.getLogger("Conflict").log(
					paramsMap,
					(resolutionForLog == null) ? LoggingIfc.Severity.ERROR
							: LoggingIfc.Severity.INFO);

		}
	}

	private LoggableConflict getLoggingParamsMap(IXConflictException conException,
			ConflictType conflictType, Importer importer,
			ResolutionType resolutionForLog, String objectId, IxbElement element)
			throws WTException {
		LoggableConflict loggable = new LoggableConflict();

		// ObjectIdentifier
		if (null != importer
				&& null != importer.generalConflictSet)
			loggable.setIdentity(importer.generalConflictSet.getCurrentObjectID());

		// Referencing ufid
		loggable.setRefId(getRefUfId(element));

		// Conflict Type
		IXBConflictType ixbConflictType = IXBConflictType
				.toIXBConflictType(conflictType.toString());
		loggable.setConflictType(ixbConflictType);

		// Conflict description
		IXBConflictElement conElem = (IXBConflictElement) conException
				.getConflictElements()[0];
		ResolutionType[] resTypeList = conElem.getResolverSet();

		String resString = getResolutionsString(resTypeList);
		String resolutionS;
		if (null != resolutionForLog && resolutionForLog.getDisplay() != null)
			resolutionS = resolutionForLog.getDisplay();
		else
			resolutionS = resString;
		loggable.setResolution(resolutionS);
		String conflictDescription = new WTMessage(conElem.getRB(),
				conElem.getKey(), conElem.getParams()).getLocalizedMessage(WTContext
				.getContext().getLocale());
		loggable.setConflictDescription(conflictDescription);

		return loggable;
	}

	/**
	 * Joins display texts with bars, for example "A", "B", "C" gives "A|B|C"; an empty array gives
	 * null.
	 */
	private String getResolutionsString(ResolutionType[] resTypeList) {
		String returnString = null;
		if (resTypeList.length > 0) {
			returnString = resTypeList[0].getDisplay();
			for (int i = 1; i < resTypeList.length; i++)
				returnString += "|" + resTypeList[i].getDisplay();
		}

		return returnString;
	}

	private String getRefUfId(IxbElement element) throws WTException {
		String value = null;
		if (null != element)
			value = element.getValue("ObjectID/ufid");
		return value;
	}

	public synchronized String getObjectClass(String localId, IxbElement element)
			throws WTException {
		ElementImporter ixih = null;
		String className = null;
		String theType = null;

		int loc = 0;
		loc = localId.indexOf(":");
		if (loc != -1) {
			theType = localId.substring(0, localId.indexOf(":"));
		} else {
			theType = localId;
		};

		ixih = handlersManager.getElementImporter(theType,
				IxbHelper.STANDARD_DTD);

		if (ixih != null) {
			className = ixih.getObjectClassName();
		} else {
			className = "wt.fc.WTObject";
		}

		// Fall back to the class part of the element's local id
		if ((className == null || className.isEmpty()) && null != element) {
			localId = element.getValue("ObjectID/localId");
			if (localId != null) {
				loc = localId.indexOf(":");
				if (loc != -1) {
					className = localId.substring(0, loc);
				}
			}
		}
		return className;
	}

	/**
	 * Builds an ObjectReference for the given class, using the hash code of
	 * the object id as identifier. An empty object id is replaced by
	 * "wt.fc.WTObject".
	 * 
	 * @param className
	 * @param objectId
	 * @return ObjectReference
	 * @throws WTException
	 */
	public synchronized ObjectReference getObjectReference(String className,
			String objectId) throws WTException {
		ObjectReference objRef = null;
		if (objectId == null || objectId.equals("")) {
			objectId = "wt.fc.WTObject";
		}

		final int hashValue = objectId.hashCode();
		try {
			objRef = ObjectReference
					.newObjectReference(ObjectIdentifier
							.newObjectIdentifier(Class.forName(className),
									hashValue));
		} catch (Exception e) {
			throw new WTException(e);
		}
		return objRef;
	}

	/**
	 * Order follows the table's key enumeration, which is unspecified.
	 */
	public IXBImpConflict[] getConflictDescriptionsArrayAgg() {
		int sizeOfConflictTable = confHash.size();
		IXBImpConflict[] conflicts = new IXBImpConflict[sizeOfConflictTable];

		Enumeration enu = confHash.keys();

		for (int i = 0; i < sizeOfConflictTable; i++) {
			conflicts[i] = (IXBImpConflict) enu.nextElement();
		}

		return conflicts;
	}

	/**
	 * Enumerates the table's keys directly rather than a copy.
	 */
	public Enumeration<IXBImpConflict> getConflictDescriptionsAgg() {
		Enumeration<IXBImpConflict> lll = confHash.keys();

		return lll;
	}

	/**
	 * Returns the internal table itself, so changes made by the caller alter this set.
	 */
	public Hashtable<IXBImpConflict, Vector<String>> getFullConfInfo() {
		return confHash;
	}

	@Override
	public String toString() {
		String confResult = WTMessage.getLocalizedMessage(
				CONFLICT_RB, "13", null);
		confResult += "\n\n";

		Enumeration confKeys = confHash.keys();

		while (confKeys.hasMoreElements()) {
			IXBImpConflict confDesc = (IXBImpConflict) confKeys.nextElement();

			String confDescr = WTMessage.getLocalizedMessage(
					confDesc.getRBName(), confDesc.getRBKey(),
					confDesc.getParams());
			String objectInfo = null;

			if (shouldAggregate) {
				objectInfo = "   "
						+ WTMessage.getLocalizedMessage(
								CONFLICT_RB, "11",
								new Object[] { confDesc.getObjectId() }) + "\n";
			} else {
				Enumeration objIds = confHash.get(confDesc).elements();

				while (objIds.hasMoreElements()) {
					if (objectInfo == null) {
						objectInfo = "   "
								+ WTMessage.getLocalizedMessage(
										CONFLICT_RB, "11", new Object[] { objIds
												.nextElement() }) + "\n";
						continue;
					}
					objectInfo += "   "
							+ WTMessage.getLocalizedMessage(
									CONFLICT_RB, "11", new Object[] { objIds
											.nextElement() }) + "\n";
				}
			}

			confResult += confDescr + objectInfo;

		}

		return confResult;
	}

	public void printSet(PrintStream ps) {
		ps.print(toString());
	}

	/**
	 * Neither flag is ever reset, so both cover everything added during the set's life.
	 */
	public boolean didConflictsOccur() {
		return this.isConf;
	}

	public boolean didNotOvConflictsOccur() {
		return this.isNotOvConf;
	}

	// Returns the header entry of a conflict report, for aggregated or
	// non-aggregated output.
	public static IXBImpConflict getConflictsHeader(boolean aggFlag) {
		IXBImpConflict conFlictDesc = null;

		if (aggFlag) {
			conFlictDesc = new IXBImpConflict(CONFLICT_RB, "12",
					new Object[0], "", false);
		} else {
			conFlictDesc = new IXBImpConflict(CONFLICT_RB, "13",
					new Object[0], "", true);
		}

		return conFlictDesc;
	}

	// Returns the template entry used to list object ids in a conflict
	// report.
	public static IXBImpConflict getObjectIdTemplate() {
		// Entry for message 11, with null params and id, used to list object ids.
		IXBImpConflict objTempl = null;

		objTempl = new IXBImpConflict(CONFLICT_RB, "11", null, null,
				true);

		return objTempl;
	}

	public synchronized void finalizeMessagesForCheckConflicts()
			throws WTException {
	}

	/**
	 * Runs finalizeCheckConflicts on the given attribute handlers, then
	 * processes the collected conflicts.
	 * 
	 * @param importer
	 *            Importer which can be used to get the actual importer strategy
	 *            entities such as Generals.
	 * @param handlers
	 *            the AttributeExporterImporters for this ElementImporter;
	 */

	public void finalizeCheckConflictsForAttributes(Importer importer,
			Enumeration handlers) throws WTException {
		AttributeExporterImporter ax;

		while (handlers.hasMoreElements()) {
			ax = (AttributeExporterImporter) handlers.nextElement();
			try {
				ax.finalizeCheckConflicts(importer);
			} catch (Exception ex) {
				LogHelper.devExc(ex, "finalizeCheckConflicts handler=" + ax);
			}
		}

		if (null != importer
				&& IXApplicationContext.BAC.equals(importer.getContextData()
						.getIXApplicationContext()))
			this.processConflicts(true);
		else
			this.processConflicts(!isOverride);
	}

	/**
	 * Runs finalizeCheckConflicts on each ElementImporter among the given
	 * handlers.
	 * 
	 * @param importer
	 *            Importer which can be used to get the actual importer strategy
	 *            entities such as Generals.
	 * @param handlers
	 *            the ElementImpoters for which the checkConflicts methods need
	 *            to be invoked.
	 */

	public void finalizeCheckConflictsForClasses(Importer importer,
			Enumeration handlers) throws WTException {
		while (handlers.hasMoreElements()) {
			Object handler = handlers.nextElement();
			if (handler instanceof ElementImporter) {
				((ElementImporter) handler).finalizeCheckConflicts(importer);
			}
		}
	}

	/**
	 * Returns "" when the current thread has no id recorded.
	 */
	public String getCurrentObjectID() {
		String strID = "";
		Thread curThread = Thread.currentThread();
		if (htThreadToCurrentObjectID.containsKey(curThread))
			strID = htThreadToCurrentObjectID.get(curThread);
		return strID;
	}

	/**
	 * Entries stay until overwritten by the same thread; a null id makes the Hashtable throw
	 * NullPointerException.
	 */
	public void setCurrentObjectID(String objectID) {
		Thread curThread = Thread.currentThread();
		htThreadToCurrentObjectID.put(curThread, objectID);
	}

	public boolean shouldOverride() {
		return isOverride;
	}

	private static String getKey(String localId, String objectId,
			ConflictType type) {
		String key = null;
		if (localId != null && type != null) {
			key = localId + objectId + type;
		}
		return key;
	}

	/**
	 * A null part is concatenated as the text "null".
	 */
	private static synchronized String getKey(String localId, String objectId) {
		String key = localId + objectId;
		return key;
	}

	private static synchronized ArrayList resolve(ResolutionType resType,
			IxbElement element, Importer importer, Map params, String objectClass)
			throws WTException {
		IXBConflictResolver resolver = getConflictResolver("", resType,
				element, importer);

		if (resolver == null) {
			throw new WTException(RESOURCE, "0",
					new Object[] { resType.toString() });
		}

		return resolver.resolve(resType, objectClass, element, importer, params);
	}

	private static synchronized IXBConflictResolver getConflictResolver(
			String objectClass, ResolutionType resType, IxbElement element,
			Importer importer) throws WTException {
		// Any failure from the factory or the config helper is wrapped in WTException.
		try {
			return (IXBConflictResolver) IXConflictResolverFactory
					.getConflictResolver(IXResolutionConfigHelper
							.getResolverId(objectClass, element, importer,
									resType.toString()));
		} catch (Exception ex) {
			throw new WTException(ex);
		}
	}

	private synchronized void processConflicts(boolean doNotOvConflictsMatter)
			throws WTException {
		if (conflictMap.isEmpty()) {
			return;
		}

		ArrayList<IXBConflictElement> confList = new ArrayList<IXBConflictElement>();
		Iterator<ArrayList<IXBConflictElement>> iterator = conflictMap.values()
				.iterator();
		while (iterator.hasNext()) {
			Iterator<IXBConflictElement> iterator2 = iterator.next().iterator();
			while (iterator2.hasNext()) {
				IXBConflictElement conflict = iterator2.next();
				if (conflict != null)
					confList.add(conflict);
			}
		}

		if ((doNotOvConflictsMatter || (!doNotOvConflictsMatter && didNotOvConflictsOccur()))
				&& !confList.isEmpty()) {
			IXBConflictElement[] p = confList.toArray(new IXBConflictElement[confList
					.size()]);

			IXBConflictException ex = new IXBConflictException(
					CONFLICT_RB, "12", null);

			try {
				ex.setConflictElements(p);
			} catch (WTPropertyVetoException wpve) {
			}

			throw ex;
		} else {
			LogHelper.userLog(CONFLICT_RB, "13", null);
		}
	}

	/**
	 * Nothing in this class removes entries from the map, so once it returns true it keeps doing
	 * so.
	 */
	public synchronized boolean hasUnresolvedConflicts() {

		// An empty conflict map means there are no unresolved conflicts.
		if (null != conflictMap && !conflictMap.isEmpty())
			return true;
		return false;
	}

	public boolean isConflictAsError() {
		return conflictAsError;
	}

	/**
	 * Affects only conflicts added after the call.
	 */
	public void setConflictAsError(boolean conflictAsError) {
		this.conflictAsError = conflictAsError;
	}
}
