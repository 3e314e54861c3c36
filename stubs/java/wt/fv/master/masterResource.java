// Stand-in for the master vault resource bundle; its texts are not in the project, so every entry
// renders as the bundle name and its key (the redirect page reads its link texts from it directly).
package wt.fv.master;

public class masterResource extends wt.intersvrcom.intersvrcomResource {
}
