/*
 * Resolves a ContextProviderDelegate for a container's class and an optional selector through the
 * application context's service lookup, and memoizes each result in a HashMap keyed by that pair.
 * The one instance comes from a lazily initialized holder class. Every lookup runs under the
 * instance lock, so concurrent callers share a single map safely.
 */
package wt.inf.container;

import java.util.HashMap;
import java.util.Map;

import wt.services.applicationcontext.ApplicationContext;
import wt.services.applicationcontext.ApplicationContextChild;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * ApplicationContextChild that looks up and caches context provider
 * delegates per container class and selector.
 */
public final class ContextProviderDelegateFactory implements
		ApplicationContextChild {

	private static final String RESOURCE = "wt.inf.container.containerResource";

	private static final String CLASSNAME = ContextProviderDelegateFactory.class.getName();
	
	/**
	 * Starts as the default application context services; get casts it to
	 * ApplicationContextServices, so any replacement must implement that interface.
	 */
	private ApplicationContext applicationContext = 
		ApplicationContextFactory.getDefaultApplicationContextServices();

	private static final class Singleton {
		private static final ContextProviderDelegateFactory instance = new ContextProviderDelegateFactory();
	}
	
	protected static ContextProviderDelegateFactory getInstance() {
		return Singleton.instance;
	}

	/**
	 * Maps CacheKey to ContextProviderDelegate and is accessed only inside synchronized (this).
	 */
	private Map cache = new HashMap();

	private static final class CacheKey {

		final Class containerClass;

		final String selector;

		private CacheKey(Class containerClass, String selector) {
			this.containerClass = containerClass;
			this.selector = selector;
		}
		
		/**
		 * containerClass must be non-null; a null selector equals only another null selector.
		 */
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			} else if (!(o instanceof CacheKey)) {
				return false;
			} else {
				CacheKey key = (CacheKey) o;
				if (!containerClass.equals(key.containerClass)) {
					return false;
				} else if (selector == null) {
					return key.selector == null;
				} else {
					return selector.equals(key.selector);
				}
			}
		}
		
		/**
		 * Stays consistent with equals: a null selector contributes nothing, and otherwise both
		 * hashes are XORed.
		 */
		public int hashCode() {
			if (selector == null) {
				return containerClass.hashCode();
			} else {
				return containerClass.hashCode() ^ selector.hashCode();
			}
		}
	}

	/**
	 * Get the context provider delegate for the container class.
	 */
	public ContextProviderDelegate get(WTContainerRef contextContainerRef, 
			String selector) throws WTException {
		Class containerClass = contextContainerRef.getReferencedClass();
		CacheKey cacheKey = new CacheKey(containerClass, selector);
		// Holding the lock across the lookup means each key is resolved at most once, except when
		// the result is null.
		synchronized (this)
		{
			ContextProviderDelegate contextProvider = 
				(ContextProviderDelegate) cache.get(cacheKey);
			if (contextProvider == null) {
				contextProvider = 
					(ContextProviderDelegate) ((ApplicationContextServices) applicationContext)
						.getService(this, containerClass,
								ContextProviderDelegate.class, selector);
				// A null delegate is still stored, but it reads back as a miss, so the service
				// lookup runs again on the next call.
				cache.put(cacheKey, contextProvider);
			}
			return contextProvider;
		}
	}

	private ContextProviderDelegateFactory() {
		// no one can instantiate this class except by getInstance()
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	/**
	 * Delegates already cached stay in place after the context is replaced.
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws WTPropertyVetoException {
		this.applicationContext = applicationContext;
	}

}
