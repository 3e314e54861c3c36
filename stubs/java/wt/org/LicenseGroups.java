// Stand-in for the platform's licence groups: each names the group whose members hold the licence.
package wt.org;

public enum LicenseGroups {
   PLATFORM_STRUCTURES("Platform Structures License");

   private final String groupName;

   LicenseGroups(String groupName) {
      this.groupName = groupName;
   }

   public String getGroupName() {
      return groupName;
   }
}
