// Stand-in for the maker's type framework: content a constraint container refuses.
package com.ptc.core.meta.container.common;

public class IllegalContentException extends Exception {
   private static final long serialVersionUID = 1L;

   public IllegalContentException(String message) {
      super(message);
   }
}
