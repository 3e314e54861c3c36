// Stand-in for the platform's licence profile: an internal group whose members hold a licence; membership is the only grant.
package wt.org;

import wt.util.WTException;

public class LicenseProfile extends WTGroup {
   private static final long serialVersionUID = 1L;

   public static LicenseProfile newLicenseProfile(String name) throws WTException {
      LicenseProfile profile = new LicenseProfile();
      try {
         profile.setName(name);
      } catch (wt.util.WTPropertyVetoException e) {
         throw new WTException(e);
      }
      profile.setInternal(true);
      return profile;
   }
}
