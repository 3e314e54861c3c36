// Stand-in for the maker's type framework: the data of one constraint (its value and the attribute it binds to).
package com.ptc.core.meta.container.common;

import java.io.Serializable;

public class ConstraintData implements Serializable {
   private static final long serialVersionUID = 1L;

   private final Object value;
   private final Serializable binding;

   public ConstraintData(Object value, Serializable binding) {
      this.value = value;
      this.binding = binding;
   }

   public Object getValue() {
      return value;
   }

   public Serializable getBinding() {
      return binding;
   }
}
