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
}
