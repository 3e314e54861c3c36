// Stand-in for the maker's type framework: the base of constraint factories: makes an attribute container's constraint container and the identifiers of constraints.
package com.ptc.core.meta.type.runtime.server.impl;

import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.common.ConstraintIdentifier;
import com.ptc.core.meta.container.common.AttributeContainer;
import com.ptc.core.meta.container.common.ConstraintContainer;

public abstract class AbstractModelBasedConstraintFactory {
   /** Gives the attribute container a constraint container when it has none. */
   protected void validateConstraintContainer(AttributeContainer container) {
      if (container.getConstraintContainer() == null) {
         container.setConstraintContainer(new ConstraintContainer());
      }
   }

   /** The identifier of a constraint of the class, bound by the rule class, on the attribute. */
   protected ConstraintIdentifier getConstraintIdentifier(final String bindingRuleClass, final String constraintClass,
         final AttributeTypeIdentifier attribute) {
      return new Identifier(bindingRuleClass, constraintClass, attribute.getAttributeName());
   }

   private static final class Identifier implements ConstraintIdentifier {
      private static final long serialVersionUID = 1L;
      private final String key;

      Identifier(String rule, String constraint, String attribute) {
         this.key = rule + "|" + constraint + "|" + attribute;
      }

      @Override
      public boolean equals(Object o) {
         return o instanceof Identifier && ((Identifier) o).key.equals(key);
      }

      @Override
      public int hashCode() {
         return key.hashCode();
      }

      @Override
      public String toString() {
         return key;
      }
   }
}
