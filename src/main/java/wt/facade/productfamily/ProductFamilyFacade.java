/*
 * Gives callers one fixed entry point for product-family operations, whether or not a
 * product-family service is present. The single instance is created on the first getInstance call
 * through the holder class. Its constructor asks DefaultServiceProvider once for a
 * ProductFamilyFacadeIfc implementation and uses NotInstalledImpl instead if that lookup throws.
 * Every interface method then forwards unchanged to the chosen impl, and isProductFamilyInstalled
 * reports which one was chosen.
 */
package wt.facade.productfamily;

import java.util.List;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.filter.NavigationCriteria;
import wt.part.WTPart;
import wt.productfamily.ProductFamilyMemberIfc;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.config.ConfigSpec;

final public class ProductFamilyFacade implements ProductFamilyFacadeIfc {
   
    /**
     * Holder class: the JVM runs its static initializer only when getInstance first reads
     * instance. This gives lazy creation and thread-safe publication with no explicit locking.
     */
    static final class Singleton {
        static final ProductFamilyFacade instance;
        static {
            try {
                instance = new ProductFamilyFacade();
            } catch (Exception ex) {
                // A constructor failure becomes an Error during class initialization, and later
                // uses of Singleton then fail with NoClassDefFoundError.
                throw new ExceptionInInitializerError(ex);
            }
        }
    }
    
    public static ProductFamilyFacade getInstance() {
        return Singleton.instance;
    }

    @Override
    public boolean isProductFamilyInstance(Object object) {
        return impl.isProductFamilyInstance(object);
    }

    @Override
    public boolean isProductFamilyType(Class type) {
        return impl.isProductFamilyType(type);
    }

    @Override
    public ObjectReference getOptionSet(ObjectReference oRef) throws WTException {
        return impl.getOptionSet(oRef);
    }

    @Override
    public ObjectReference getConfigurablePart(Persistable effectivePart) throws WTException {
        return impl.getConfigurablePart(effectivePart);
    }

    @Override
    public WTPart getConfigurablePartVersion(ProductFamilyMemberIfc variant, List<ConfigSpec> specs) throws WTException {
        return impl.getConfigurablePartVersion(variant, specs);
    }

    @Override
    public WTValuedMap getConfigurablePartVersions(WTCollection collection, List<ConfigSpec> specs) throws WTException {
        // Without the service this yields an empty map, not null, so callers can iterate the
        // result directly; the single-part lookups above yield null instead.
        return impl.getConfigurablePartVersions(collection, specs);
    }

    @Override
    public WTValuedMap getConfigurablePartVersions(WTCollection collection, List<ConfigSpec> specs, boolean lockMaster) throws WTException {
        return impl.getConfigurablePartVersions(collection, specs, lockMaster);
    }

	@Override
	public NavigationCriteria getProductVariantDefaultNavCriteria(Persistable variant)
			throws WTException {
		return impl.getProductVariantDefaultNavCriteria(variant);
	}

	@Override
	public void removeProductVariantNavCriteriaFromCache(Object member)
			throws WTException {
		impl.removeProductVariantNavCriteriaFromCache(member);
		
	}

	@Override
	public List<ConfigSpec> getSystemDefaultConfigSpecs(Object context)
			throws WTException, WTPropertyVetoException {
		return impl.getSystemDefaultConfigSpecs(context);
	}
	
	@Override
    public void processStateChangeVariantSpecs(WTCollection headers) throws WTException{
		impl.processStateChangeVariantSpecs(headers);
	}
	
	@Override
	public boolean isMaturedState(Object context) throws WTException {
		return impl.isMaturedState(context);
	}
	
	/**
	 * The service lookup happens once. Any exception, including a ClassCastException when the
	 * returned service does not implement the interface, selects the fallback for the life of the
	 * instance.
	 */
	private ProductFamilyFacade() throws Exception {
        try {
            impl = (ProductFamilyFacadeIfc) DefaultServiceProvider.getService(ProductFamilyFacadeIfc.class);
        } catch (Exception ex) {
            impl = new NotInstalledImpl();
        }
    }
    
    public boolean isProductFamilyInstalled() {
        // True exactly when the service lookup succeeded, since the fallback is assigned only in
        // the constructor's catch block.
        return !(impl instanceof NotInstalledImpl);
    }
    
    /**
     * Set only by the constructor and never reassigned afterward.
     */
    private ProductFamilyFacadeIfc impl;
    
    /**
     * Fallback used when no service is found: boolean checks answer false, lookups return null,
     * the bulk lookups return an empty map, and the cache and state-change operations do nothing.
     */
    static final class NotInstalledImpl implements ProductFamilyFacadeIfc {

        @Override
        public boolean isProductFamilyInstance(Object object) {
            return false;
        }

        @Override
        public boolean isProductFamilyType(Class type) {
            return false;
        }

        @Override
        public ObjectReference getOptionSet(ObjectReference oRef) throws WTException {
            return null;
        }

        @Override
        public ObjectReference getConfigurablePart(Persistable effectivePart) throws WTException {
            return null;
        }

        @Override
        public WTPart getConfigurablePartVersion(ProductFamilyMemberIfc variant, List<ConfigSpec> specs) throws WTException {
            return null;
        }

        @Override
        public WTValuedMap getConfigurablePartVersions(WTCollection collection, List<ConfigSpec> specs) throws WTException {
            return new WTValuedHashMap(0);
        }

        @Override
        public WTValuedMap getConfigurablePartVersions(WTCollection collection, List<ConfigSpec> specs, boolean lockMaster) throws WTException {
            return new WTValuedHashMap(0);
        }

		@Override
		public NavigationCriteria getProductVariantDefaultNavCriteria(
				Persistable variant) throws WTException {
			return null;
		}

		@Override
		public void removeProductVariantNavCriteriaFromCache(Object member)
				throws WTException {
			
		}

		@Override
		public List<ConfigSpec> getSystemDefaultConfigSpecs(Object object)
				throws WTException, WTPropertyVetoException {
			// Returns null rather than an empty list, so callers of getSystemDefaultConfigSpecs
			// must handle null when the service is absent.
			return null;
		}

		@Override
		public void processStateChangeVariantSpecs(WTCollection headers) throws WTException{
			
		}

		@Override
		public boolean isMaturedState(Object context) throws WTException {
			return false;
		}
    }
}
