// Stand-in for the platform's application context factory: one default context read from the settings.
package wt.services.applicationcontext;

public class ApplicationContextFactory {
   private static final PropertiesApplicationContext DEFAULT = new PropertiesApplicationContext();

   public static ApplicationContext getDefaultApplicationContext() {
      return DEFAULT;
   }

   public static ApplicationContextServices getDefaultApplicationContextServices() {
      return DEFAULT;
   }
}
