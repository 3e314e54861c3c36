// Stand-in for the platform's directory node that holds no principal (a container's node in the directory tree).
package wt.org;

public class DirectoryInfrastructureNode implements java.io.Serializable {
   private static final long serialVersionUID = 1L;

   private final String name;

   public DirectoryInfrastructureNode(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }
}
