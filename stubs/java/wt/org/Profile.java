// Stand-in for the platform's profile groups: a profile is an internal group of a container; its type tells standard from licence profiles.
package wt.org;

public final class Profile {
   public enum Type {
      ANY, STANDARD, LICENSE
   }

   private Profile() {
   }
}
