/*
 * Defines the operations the product-family facade exposes. Both the service found through
 * DefaultServiceProvider and the facade's NotInstalledImpl fallback implement them. Any method
 * added here must also be forwarded by ProductFamilyFacade and given a fallback answer in
 * NotInstalledImpl, or neither class will compile.
 */
package wt.facade.productfamily;

import java.util.List;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedMap;
import wt.filter.NavigationCriteria;
import wt.part.WTPart;
import wt.productfamily.ProductFamilyMemberIfc;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.config.ConfigSpec;

public interface ProductFamilyFacadeIfc {
    
    boolean isProductFamilyInstance(Object object);
    
    boolean isProductFamilyType(Class type);
    
    ObjectReference getOptionSet(ObjectReference oRef) throws WTException;
    
    ObjectReference getConfigurablePart(Persistable effectivePart) throws WTException;
    
    WTPart getConfigurablePartVersion(ProductFamilyMemberIfc variant, List<ConfigSpec> specs) throws WTException;
    
    WTValuedMap getConfigurablePartVersions(WTCollection collection, List<ConfigSpec> specs) throws WTException;
    
    /**
     * Overload with an extra lockMaster flag; the facade forwards it unchanged, and without a
     * service the flag is ignored and an empty map is returned.
     */
    WTValuedMap getConfigurablePartVersions(WTCollection collection, List<ConfigSpec> specs, boolean lockMaster) throws WTException;
    
    NavigationCriteria getProductVariantDefaultNavCriteria(Persistable variant) throws WTException;
    
    void removeProductVariantNavCriteriaFromCache(Object member) throws WTException;
    
    List<ConfigSpec> getSystemDefaultConfigSpecs(Object object) throws WTException, WTPropertyVetoException;
    
    void processStateChangeVariantSpecs(WTCollection headers) throws WTException;
    
    boolean isMaturedState(Object context) throws WTException;
}
