// Stand-in for the maker's type framework: the constraints of an attribute container, by constraint identifier.
package com.ptc.core.meta.container.common;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ptc.core.meta.common.ConstraintIdentifier;

public class ConstraintContainer implements java.io.Serializable {
   private static final long serialVersionUID = 1L;

   private final Map<ConstraintIdentifier, ConstraintData> constraints = new LinkedHashMap<>();

   /** Adds a constraint; a null identifier or data is refused. */
   public ConstraintData put(ConstraintIdentifier id, ConstraintData data) throws IllegalContentException {
      if (id == null || data == null) {
         throw new IllegalContentException("constraint identifier and data are required");
      }
      return constraints.put(id, data);
   }

   public ConstraintData get(ConstraintIdentifier id) {
      return constraints.get(id);
   }

   public int size() {
      return constraints.size();
   }
}
