/*
 * Enumerated type of the cleanup operations, with four constants built through toCleanupType from
 * their string keys. The protected constructor leaves creation of instances to that lookup.
 */
package wt.fv;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

@GenAsEnumeratedType
public class CleanupType extends _CleanupType {
  private static final long serialVersionUID = 1L;

  public static final CleanupType AUTO_VAULT_CLEANUP = toCleanupType("AUTO_VAULT_CLEANUP");
  public static final CleanupType REMOVE_UR_VAULT = toCleanupType("REMOVE_UR_VAULT");
  public static final CleanupType REMOVE_UR_FOLDER = toCleanupType("REMOVE_UR_FOLDER");
  public static final CleanupType LOCK_REMOVE_UR = toCleanupType("LOCK_REMOVE_UR");

  protected CleanupType() {
    super();
  }
}
