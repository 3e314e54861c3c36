package wt.facade.classification;

import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.common.ConstraintIdentifier;
import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.type.common.TypeInstance;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.util.WTException;

/**
 * Facade pattern implementation of the classification feature.
 *
 * All public functionality should be made available by a delegate of type {@link ClassificationFacadeIfc}.
 */
public final class ClassificationFacade implements ClassificationFacadeIfc
{
	/**
	 * Singleton instance holder.
	 */
	static final class Singleton
	{
		/**
		 * Holder idiom: the JVM creates the instance only when Singleton is first touched, i.e. on
		 * the first getInstance call, and class initialization guarantees it is built once even
		 * under concurrent first calls.
		 */
		static final ClassificationFacade instance;
		
		static
		{
			try
			{
				instance = new ClassificationFacade();
			}
			catch (Exception e)
			{
				// A static initializer cannot throw a checked exception, so it is wrapped. Once
				// this fails, Singleton is unusable and every later getInstance call throws
				// NoClassDefFoundError instead of retrying.
				throw new ExceptionInInitializerError(e);
			}
		}
	}
	
	/**
	 * Obtain the class singleton.
	 * 
	 * @return The singleton instance.
	 */
	public static ClassificationFacade getInstance()
	{
		// The first call here runs the constructor, which performs the service lookup.
		return Singleton.instance;
	}
	
	/**
	 * The delegate that will actually handle method calls.
	 */
	private ClassificationFacadeIfc impl;
	
	/**
	 * Fetch the configured delegate from Windchill and set it as our implementation.
	 * 
	 * If no delegate can be found, a dummy implementation of the interface will be used.
	 * 
	 * @throws Exception
	 */
	private ClassificationFacade() throws Exception
	{
		// Any Exception from the lookup selects the no-op implementation. This includes a
		// ClassCastException if the registered service is not a ClassificationFacadeIfc. Errors
		// are not caught and propagate to the holder.
		try
		{
			this.impl = (ClassificationFacadeIfc) DefaultServiceProvider.getService(ClassificationFacadeIfc.class);
		}
		catch (Exception e)
		{
			this.impl = new NotInstalledImpl();
		}
	}
	
	/**
	 * Every method below forwards unchanged to the delegate, which is chosen once in the
	 * constructor and never replaced.
	 */
	@Override
	public Set<AttributeTypeIdentifier> getClassificationConstraintAttributes(TypeIdentifier ti) throws WTException
	{
		return this.impl.getClassificationConstraintAttributes(ti);
	}
	
	@Override
	public Set<AttributeTypeIdentifier> getVisibleClassificationConstraintAttributes(String classificationGroupId)
			throws WTException
	{
		return this.impl.getVisibleClassificationConstraintAttributes(classificationGroupId);
	}
	
	@Override
	public Set<AttributeTypeIdentifier> getClassificationConstraintAttributes(String typeName) throws WTException
	{
		return this.impl.getClassificationConstraintAttributes(typeName);
	}
	
	@Override
	public String getLocalizedDisplayNameForClassificationNode(String classificationGroupId, String node, Locale locale)
			throws WTException
	{
		return this.impl.getLocalizedDisplayNameForClassificationNode(classificationGroupId, node, locale);
	}
	
	@Override
	public String getLocalizedHierarchyForClassificationNode(String classificationGroupId, String node, Locale locale)
			throws WTException
	{
		return this.impl.getLocalizedHierarchyForClassificationNode(classificationGroupId, node, locale);
	}
	
	@Override
	public TypeInstance addClassificationImmutableAttributesInTI(TypeInstance ti, String type) throws WTException
	{
		return this.impl.addClassificationImmutableAttributesInTI(ti, type);
	}
	
	@Override
	public void validateValues(TypeInstance ti, String type, Locale locale, ArrayList<String> idList) throws WTException
	{
		this.impl.validateValues(ti, type, locale, idList);
	}
	
	@Override
	public boolean getPersistImmutableClassificationAttributes()
	{
		return this.impl.getPersistImmutableClassificationAttributes();
	}
	
	@Override
	public void disableImmutableConstraint(TypeInstance ti, List<ConstraintIdentifier> cis) throws WTException
	{
		this.impl.disableImmutableConstraint(ti, cis);
	}
	
	@Override
	public void enableImmutableConstraint(TypeInstance ti, List<ConstraintIdentifier> cis)
	{
		this.impl.enableImmutableConstraint(ti, cis);
	}
	
	@Override
	public List<AttributeTypeIdentifier> getRequiredClassificationBindingAttributesWithoutValue(TypeInstance ti)
			throws WTException
	{
		return this.impl.getRequiredClassificationBindingAttributesWithoutValue(ti);
	}
	
	@Override
	public boolean isClassificationConstrained(AttributeTypeIdentifier id) throws WTException
	{
		return this.impl.isClassificationConstrained(id);
	}
	
	@Override
	public Set<AttributeTypeIdentifier> getClassificationAttributes(String type) throws WTException
	{
		return this.impl.getClassificationAttributes(type);
	}
	
	@Override
	public Set<AttributeTypeIdentifier> getClassificationAttributes(String classificationGroupId, String node)
			throws WTException
	{
		return this.impl.getClassificationAttributes(classificationGroupId, node);
	}
	
	@Override
	public Set<String> getChildren(String classificationGroupId, String node) throws WTException
	{
		return this.impl.getChildren(classificationGroupId, node);
	}
	
	@Override
	public List<String> getRootNodeNames(String classificationGroupId)
	{
		return this.impl.getRootNodeNames(classificationGroupId);
	}
	
	@Override
	public boolean isObjectClassified(TypeInstance ti) throws WTException
	{
		return this.impl.isObjectClassified(ti);
	}
	
	@Override
	public Object getClassificationNodeInfo(String classificationGroupId, String node) throws WTException
	{
		return this.impl.getClassificationNodeInfo(classificationGroupId, node);
	}
	
	@Override
	public Map<String, Object> getSuggestBoxConfig(String classificationGroupId, int nestingDepth)
	{
		return this.impl.getSuggestBoxConfig(classificationGroupId, nestingDepth);
	}
	
	@Override
	public Set<AttributeTypeIdentifier> getClassificationAttributesWithNewContext(String newClassificationNode,
			TypeIdentifier ti) throws WTException
	{
		return this.impl.getClassificationAttributesWithNewContext(newClassificationNode, ti);
	}
	
	@Override
	public boolean isAutoNamingRuleEnforced(String objectType)
	{
		return this.impl.isAutoNamingRuleEnforced(objectType);
	}
	
	/**
	 * A dummy implementation of the interface, which is used to allow code using the facade to function correctly even
	 * if no classification implementation is available.
	 */
	static final class NotInstalledImpl implements ClassificationFacadeIfc
	{
		/**
		 * Without an installed implementation, collection results are new, empty and mutable, so
		 * callers may add to them. String, TypeInstance, node info and suggest box results are
		 * null and must be null-checked. The two interface default methods are not overridden
		 * here, so they return an immutable empty set and false.
		 */
		@Override
		public Set<AttributeTypeIdentifier> getClassificationConstraintAttributes(TypeIdentifier ti) throws WTException
		{
			return new HashSet<AttributeTypeIdentifier>();
		}
		
		@Override
		public Set<AttributeTypeIdentifier> getVisibleClassificationConstraintAttributes(String classificationGroupId)
				throws WTException
		{
			return new HashSet<AttributeTypeIdentifier>();
		}
		
		@Override
		public Set<AttributeTypeIdentifier> getClassificationConstraintAttributes(String typeName) throws WTException
		{
			return new HashSet<AttributeTypeIdentifier>();
		}
		
		@Override
		public String getLocalizedDisplayNameForClassificationNode(String classificationGroupId, String node,
				Locale locale) throws WTException
		{
			return null;
		}
		
		@Override
		public String getLocalizedHierarchyForClassificationNode(String classificationGroupId, String node, Locale locale)
				throws WTException
		{
			return null;
		}
		
		@Override
		public TypeInstance addClassificationImmutableAttributesInTI(TypeInstance ti, String type) throws WTException
		{
			// Returns null, not the ti passed in, so callers must not chain on the result.
			return null;
		}
		
		/**
		 * Appends nothing to idList, so validation always reports no errors.
		 */
		@Override
		public void validateValues(TypeInstance ti, String type, Locale locale, ArrayList<String> idList)
				throws WTException
		{
		}
		
		@Override
		public boolean getPersistImmutableClassificationAttributes()
		{
			return false;
		}
		
		/**
		 * Both immutable-constraint toggles are no-ops, so calling them in any order or unpaired
		 * has no effect.
		 */
		@Override
		public void disableImmutableConstraint(TypeInstance ti, List<ConstraintIdentifier> cis) throws WTException
		{
		}
		
		@Override
		public void enableImmutableConstraint(TypeInstance ti, List<ConstraintIdentifier> cis)
		{
		}
		
		@Override
		public List<AttributeTypeIdentifier> getRequiredClassificationBindingAttributesWithoutValue(TypeInstance ti)
				throws WTException
		{
			return new ArrayList<AttributeTypeIdentifier>();
		}
		
		@Override
		public boolean isClassificationConstrained(AttributeTypeIdentifier id) throws WTException
		{
			return false;
		}
		
		@Override
		public Set<AttributeTypeIdentifier> getClassificationAttributes(String typeName) throws WTException
		{
			return new HashSet<AttributeTypeIdentifier>();
		}
		
		@Override
		public Set<AttributeTypeIdentifier> getClassificationAttributes(String classificationGroupId, String node)
				throws WTException
		{
			return new HashSet<AttributeTypeIdentifier>();
		}
		
		@Override
		public Set<String> getChildren(String classificationGroupId, String node) throws WTException
		{
			return new HashSet<String>();
		}
		
		@Override
		public List<String> getRootNodeNames(String classificationGroupId)
		{
			return new ArrayList<String>();
		}
		
		@Override
		public boolean isObjectClassified(TypeInstance ti) throws WTException
		{
			return false;
		}
		
		@Override
		public Object getClassificationNodeInfo(String classificationGroupId, String node) throws WTException
		{
			return null;
		}
		
		@Override
		public Map<String, Object> getSuggestBoxConfig(String classificationGroupId, int nestingDepth)
		{
			// Returns null rather than an empty map.
			return null;
		}
	}
}
