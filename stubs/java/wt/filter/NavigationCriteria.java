// Stand-in for the platform's navigation criteria (the filters a structure is navigated with).
package wt.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import wt.fc.ObjectReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.config.ConfigSpec;

public class NavigationCriteria extends wt.fc.WTObject {
   private static final long serialVersionUID = 1L;

   private String name;
   private String applicableType;
   private boolean applyToTopLevelObject;
   private boolean centricity;
   private boolean useDefaultForUnresolved;
   private boolean sharedToAll;
   private ObjectReference ownerReference;
   private List<ConfigSpec> configSpecs = new ArrayList<ConfigSpec>();
   private Collection<NavigationFilter2> filters = new ArrayList<NavigationFilter2>();
   /** The stored config specs, in order: persistable ones by reference, the others as they are. */
   private List<Object> storedConfigSpecs = new ArrayList<Object>();

   public String getName() {
      return name;
   }

   public void setName(String name) throws WTPropertyVetoException {
      this.name = name;
   }

   public String getApplicableType() {
      return applicableType;
   }

   public void setApplicableType(String applicableType) throws WTPropertyVetoException {
      this.applicableType = applicableType;
   }

   public boolean isApplyToTopLevelObject() {
      return applyToTopLevelObject;
   }

   public void setApplyToTopLevelObject(boolean applyToTopLevelObject) throws WTPropertyVetoException {
      this.applyToTopLevelObject = applyToTopLevelObject;
   }

   public boolean isCentricity() {
      return centricity;
   }

   public void setCentricity(boolean centricity) throws WTPropertyVetoException {
      this.centricity = centricity;
   }

   public boolean isUseDefaultForUnresolved() {
      return useDefaultForUnresolved;
   }

   public void setUseDefaultForUnresolved(boolean useDefaultForUnresolved) throws WTPropertyVetoException {
      this.useDefaultForUnresolved = useDefaultForUnresolved;
   }

   public boolean isSharedToAll() {
      return sharedToAll;
   }

   public void setSharedToAll(boolean sharedToAll) throws WTPropertyVetoException {
      this.sharedToAll = sharedToAll;
   }

   public ObjectReference getOwnerReference() {
      return ownerReference;
   }

   public NavigationCriteriaOwner getOwner() {
      return ownerReference == null ? null : (NavigationCriteriaOwner) ownerReference.getObject();
   }

   public void setOwner(NavigationCriteriaOwner owner) throws WTPropertyVetoException {
      try {
         this.ownerReference = owner == null ? null : ObjectReference.newObjectReference(owner);
      } catch (WTException e) {
         throw new WTPropertyVetoException(e);
      }
   }

   public List<ConfigSpec> getConfigSpecs() {
      return configSpecs;
   }

   public void setConfigSpecs(List<ConfigSpec> configSpecs) {
      this.configSpecs = configSpecs;
   }

   public Collection<NavigationFilter2> getFilters() {
      return filters;
   }

   public void setFilters(Collection<NavigationFilter2> filters) throws WTPropertyVetoException {
      this.filters = filters;
   }

   public List<Object> getStoredConfigSpecs() {
      return storedConfigSpecs;
   }

   public void setStoredConfigSpecs(List<Object> storedConfigSpecs) {
      this.storedConfigSpecs = storedConfigSpecs;
   }
}
