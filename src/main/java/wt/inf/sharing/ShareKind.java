package wt.inf.sharing;

import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/**
 * What a shared container map shares: one object, the latest revision of a master, or the revision
 * of a master in a lifecycle state.
 */
public final class ShareKind extends EnumeratedType {
   private static final long serialVersionUID = 1L;

   public static final ShareKind OBJECT = new ShareKind("OBJECT");
   public static final ShareKind REVISION = new ShareKind("REVISION");
   public static final ShareKind STATE = new ShareKind("STATE");

   private ShareKind(String value) {
      super(value, value);
   }

   public static ShareKind toShareKind(String value) throws WTInvalidParameterException {
      return (ShareKind) toEnumeratedType(value, madeSet(ShareKind.class));
   }

   @Override
   public EnumeratedType[] getValueSet() {
      return valueSet();
   }

   @Override
   protected EnumeratedType[] valueSet() {
      return madeSet(ShareKind.class);
   }

   @Override
   protected EnumeratedType[] getLocaleSet(Locale locale) {
      return valueSet();
   }
}
