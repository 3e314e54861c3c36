/*
 * Looks up container-related services by asking the ApplicationContextServices held in services
 * for an implementation of a given interface, keyed by a requestor class or object and an optional
 * selector. One instance is built lazily through the nested holder and reached through
 * getInstance. Only can-create delegates are cached, in a map keyed by container class; creators
 * and validators are looked up again on every call. setApplicationContext swaps the lookup source,
 * and delegates cached before a swap stay in the map.
 */
package wt.inf.container;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;

import wt.services.applicationcontext.ApplicationContext;
import wt.services.applicationcontext.ApplicationContextChild;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.services.applicationcontext.UnableToCreateServiceException;
import wt.util.DebugProperties;
import wt.util.DebugWriter;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/*************************************************
 * A factory for getting creatorDelegates and creators for WTContainers
 */
public final class WTContainerCreatorFactory implements ApplicationContextChild
{
	private static final String RESOURCE = "wt.inf.container.containerResource";

	private static final String CLASSNAME = WTContainerCreatorFactory.class.getName();

	private ApplicationContext applicationContext;

	private static final boolean DEBUG =
		DebugProperties.isDebugOn(WTContainerCreatorFactory.CLASSNAME);

	/**
	 * LOG is null unless DEBUG is on, so each use below checks DEBUG before touching it.
	 */
	private static final DebugWriter LOG =
		(DEBUG) ? DebugProperties.getWriter(WTContainerCreatorFactory.CLASSNAME) : null;

	/**
	 * Maps a container Class to its CanCreateDelegate; it is read and written only while holding
	 * its own lock.
	 */
	private Map canCreateCache;

	private ApplicationContextServices services =
		ApplicationContextFactory.getDefaultApplicationContextServices();


	/*************************************************
	 * Singleton holder.
	 */
	private static final class Singleton
	{
		/**
		 * The JVM initializes the holder class on first access, so the instance is created lazily
		 * and exactly once without explicit locking.
		 */
		private static final WTContainerCreatorFactory instance = new WTContainerCreatorFactory();
	}

	private WTContainerCreatorFactory()
	{
		applicationContext = services;
		canCreateCache = new HashMap();
	}

	/*************************************************
	 * Get the instance of the singleton factory.
	 * @return The factory.
	 */
	protected static WTContainerCreatorFactory getInstance()
	{ return Singleton.instance; }

	/*************************************************
	 * Get the canCreateDelegate for the class
	 * @return CanCreateDelegate for the Container.
	 */
	protected CanCreateDelegate getCanCreate(Class c) throws WTException
	{
		if ( DEBUG && DebugProperties.isTrace(this) )
		LOG.enter(CLASSNAME,"getCanCreate()", new Object[] {c});

		CanCreateDelegate x;
		// Holding the lock across the get, lookup and put makes check-then-insert atomic, so
		// concurrent callers for one class share one delegate; lookups for different classes also
		// wait on each other.
		synchronized (canCreateCache)
		{
		x = (CanCreateDelegate)canCreateCache.get(c);

		if (x == null)
			{
			// Cache the object for this Container class.
			try
			{ x = (CanCreateDelegate)services.getService(this, c, CanCreateDelegate.class,
				null); }

			catch ( Exception e )
				{ throw new WTContainerException(e,
					"Unable to find canCreateDelegate for: " + c); }

			if (canCreateCache == null)
				{ canCreateCache = new HashMap();  }
			// If getService returned null, null is stored, and the next get treats it as a miss,
			// so the lookup repeats on every call for that class.
			canCreateCache.put(c, x);
			}
		}

		if (DEBUG && DebugProperties.isTrace(this))
		LOG.exit(CLASSNAME,"getCanCreate()", new Object[] {x});

		return x;
	}

	/*************************************************
	 * Get the creator object for the specified WTContainer class.
	 * @return WTContainerCreator for the WTContainer class.
	 */
	protected WTContainerCreator getCreator(WTContainer c, String selector)
		throws WTException
	{
		if ( DEBUG && DebugProperties.isTrace(this) )
		LOG.enter(CLASSNAME,"getCreator(WTContainer,String)",
			new Object[] {c, selector});

		WTContainerCreator x;
		// The lookup uses the container's runtime class, so a subclass resolves to whatever is
		// registered for that subclass; the selector is named in the error text only when it is
		// non-null.
		Class caller = c.getClass();

		try
		{
		x = (WTContainerCreator)services.getService(this, caller,
			WTContainerCreator.class, selector);
		}
		catch ( Exception e )
		{
		throw new WTContainerException(e, "Unable to find creator for: " + caller +
			( (selector == null) ? "" : (" and selctor: " + selector) ));
		}

		if ( DEBUG && DebugProperties.isTrace(this) )
		LOG.exit(CLASSNAME,"getCreator(WTContainer,String)",new Object[] {x});

		return x;
	}

	/*************************************************
	 * Get the org validator object for the specified class.
	 * @return WTOrganizationValidator for the given class.
	 */
	protected WTOrganizationValidator getValidator(Object object, String selector)
		throws WTException
	{
		if ( DEBUG && DebugProperties.isTrace(this) )
		LOG.enter(CLASSNAME,"getValidator(Object,String)",
			new Object[] {object, selector});

		WTOrganizationValidator x;

		// An UnableToCreateServiceException yields null, so callers must handle a missing
		// validator; any other failure is wrapped in WTContainerException.
		try
		{
		// Unlike the other lookups, this passes the object itself rather than a Class as the
		// requestor.
		x = (WTOrganizationValidator)services.getService(this, object,
			WTOrganizationValidator.class, selector);
		}
		catch ( UnableToCreateServiceException e )
		{ x = null; }
		catch ( Exception e )
		{ throw new WTContainerException(e); }

		if ( DEBUG && DebugProperties.isTrace(this) )
		LOG.exit(CLASSNAME,"getValidator(Object,String)", x);

		return x;
	}

	public ApplicationContext getApplicationContext()
	{ return services; }

	public void setApplicationContext(ApplicationContext newContext)
		throws WTPropertyVetoException
	{
	try
		{
		// A context that is not ApplicationContextServices fails this cast; the veto then reports
		// the current and rejected values, and services is left unchanged.
		services = (ApplicationContextServices)newContext;
		}
	catch ( ClassCastException e )
		{
		throw new WTPropertyVetoException(
			"App context must be instance of ApplicationContextServices",
			new PropertyChangeEvent( this, "applicationContext",
				services, newContext ));
		}
	}
}
