// Stand-in for the platform's directory subtree: the distinguished name built from a context's base and the nodes added below it.
package wt.org;

public class DirectorySubtree implements java.io.Serializable {
   private static final long serialVersionUID = 1L;

   private final DirectoryContextProvider context;
   private String distinguishedName;

   public DirectorySubtree(DirectoryContextProvider context) {
      this.context = context;
      String base = context == null || context.getPrimaryService() == null ? null : context.getSearchBase(context.getPrimaryService());
      this.distinguishedName = base == null ? "" : base;
   }

   /** Adds a node under the current one; an organisation node is "o=", any other "cn=". */
   public void addNode(String name, Class nodeClass) {
      String rdn = (WTOrganization.class.isAssignableFrom(nodeClass) ? "o=" : "cn=") + name;
      distinguishedName = distinguishedName.isEmpty() ? rdn : rdn + "," + distinguishedName;
   }

   public String getDistinguishedName() {
      return distinguishedName;
   }

   public DirectoryContextProvider getContextProvider() {
      return context;
   }
}
