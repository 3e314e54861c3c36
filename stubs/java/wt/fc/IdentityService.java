// Stand-in for the platform's identity service: changes the identity of an object.
package wt.fc;

import wt.util.WTException;

public interface IdentityService {
   Identified changeIdentity(Identified obj, IdentificationObject identity) throws WTException;
}
