package wt.fv.uploadtocache;

import wt.util.WTException;

/**
 * Makes the form generator a multipart upload names in its "delegate" argument.
 */
public class FormGeneratorDelegateFactory {

  private FormGeneratorDelegateFactory() {
  }

  /** A new instance of the named FormGeneratorDelegate class; null when no class is named. */
  public static FormGeneratorDelegate getDelegate(String className) throws WTException {
    if (className == null || className.length() == 0)
      return null;
    try {
      Class<?> cls = Class.forName(className, false, FormGeneratorDelegateFactory.class.getClassLoader());
      if (!FormGeneratorDelegate.class.isAssignableFrom(cls))
        throw new WTException(className + " is not a " + FormGeneratorDelegate.class.getName());
      Object delegate = cls.getDeclaredConstructor().newInstance();
      return (FormGeneratorDelegate) delegate;
    } catch (ReflectiveOperationException e) {
      throw new WTException(e);
    }
  }
}
