// Stand-in for the platform's mark of an object whose access follows the policy rules of its domain.
package wt.access;

import wt.admin.DomainAdministered;

public interface PolicyAccessControlled extends DomainAdministered {
}
