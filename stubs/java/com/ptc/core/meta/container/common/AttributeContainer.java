// Stand-in for the maker's type framework: the attributes of a type instance and their constraints.
package com.ptc.core.meta.container.common;

import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.common.TypeIdentifier;

public interface AttributeContainer {
   TypeIdentifier getIdentifier();

   AttributeTypeIdentifier[] getAttributeTypeIdentifiers();

   ConstraintContainer getConstraintContainer();

   void setConstraintContainer(ConstraintContainer constraints);
}
