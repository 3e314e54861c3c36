// Stand-in for the platform's foldering information (the folder an object is placed in).
package wt.folder;

public class FolderingInfo implements java.io.Serializable {
   private static final long serialVersionUID = 1L;
}
