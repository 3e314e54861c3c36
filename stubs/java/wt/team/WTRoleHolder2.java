// Stand-in for the platform's role holder: a persistable whose roles are mapped to principals through RolePrincipalMap links.
package wt.team;

import wt.fc.WTObject;

public abstract class WTRoleHolder2 extends WTObject {
   private static final long serialVersionUID = 1L;
}
