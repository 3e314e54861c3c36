// Stand-in for the platform's federation information of an object: the remote object and repository it mirrors.
package wt.ufid;

public class FederatableInfo implements java.io.Serializable {
   private static final long serialVersionUID = 1L;

   private String remoteObjectId;
   private String repository;

   public String getRemoteObjectId() {
      return remoteObjectId;
   }

   public void setRemoteObjectId(String remoteObjectId) {
      this.remoteObjectId = remoteObjectId;
   }

   public String getRepository() {
      return repository;
   }

   public void setRepository(String repository) {
      this.repository = repository;
   }

   private Ufid ufid;
   private Repository owningRepository;
   private Repository lastKnownRepository;

   /** The federation id the object is to keep (set by an import before the object is stored). */
   public Ufid getUfid() {
      return ufid;
   }

   public void setUfid(Ufid ufid) {
      this.ufid = ufid;
   }

   public Repository getOwningRepository() {
      return owningRepository;
   }

   public void setOwningRepository(Repository owningRepository) {
      this.owningRepository = owningRepository;
   }

   public Repository getLastKnownRepository() {
      return lastKnownRepository;
   }

   public void setLastKnownRepository(Repository lastKnownRepository) {
      this.lastKnownRepository = lastKnownRepository;
   }
}
