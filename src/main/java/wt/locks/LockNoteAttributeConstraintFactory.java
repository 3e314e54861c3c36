/*
 * Marks the lock note attribute as immutable when attribute containers are constrained for an
 * update. Every overload funnels into the single-container, explicit-attribute form: the
 * container-only overloads take each container's own attribute identifiers, and the array
 * overloads repeat the call per container. That form picks out the attributes named "lock.note"
 * and puts an immutable constraint for each into the container's constraint container.
 */
package wt.locks;

import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.common.ConstraintIdentifier;
import com.ptc.core.meta.common.OperationIdentifier;
import com.ptc.core.meta.common.TypeInstanceIdentifier;
import com.ptc.core.meta.common.UpdateOperationIdentifier;
import com.ptc.core.meta.container.common.AttributeContainer;
import com.ptc.core.meta.container.common.ConstraintContainer;
import com.ptc.core.meta.container.common.ConstraintData;
import com.ptc.core.meta.container.common.IllegalContentException;
import com.ptc.core.meta.type.runtime.server.impl.AbstractModelBasedConstraintFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

public final class LockNoteAttributeConstraintFactory
    extends AbstractModelBasedConstraintFactory
{
	private static final Logger logger = LogR.getLogger(LockNoteAttributeConstraintFactory.class.getName());

	private static final String CLASSNAME = LockNoteAttributeConstraintFactory.class.getName();

public void constrain( AttributeContainer attributeContainer,
	                        AttributeTypeIdentifier[] attributeTypeIdentifiers,
	                        OperationIdentifier operationIdentifier )
  {

	// Any other operation, or an empty identifier array, leaves the container untouched.
	if ( (operationIdentifier instanceof UpdateOperationIdentifier) && (attributeTypeIdentifiers.length != 0) )
    {

	  //This makes the "lock.note" attribute immutable on update.
      List<AttributeTypeIdentifier> attrTypesIDs = new ArrayList<AttributeTypeIdentifier>();
      // The match is an exact name comparison. For example, three identifiers with one named
      // "lock.note" give a list of one, and two identifiers with that name each get their own
      // constraint.
      for ( int i = 0; i < attributeTypeIdentifiers.length; i++ )
      {
        if( attributeTypeIdentifiers[i].getAttributeName().equals("lock.note") )
        {
          attrTypesIDs.add( attributeTypeIdentifiers[i] );
        }
      }
      // Returning here skips container validation when the request names no lock note attribute.
      if( attrTypesIDs.size() < 1)
      {
        return;
      }
      validateConstraintContainer( attributeContainer );
      ConstraintContainer constraintContainer =  null;
      TypeInstanceIdentifier tii = (TypeInstanceIdentifier)attributeContainer.getIdentifier();
      // Without an instance identifier the method returns and adds no constraint.
      if(tii == null )
      {
        return;
      }
      constraintContainer = attributeContainer.getConstraintContainer();

      for (int i = 0; i < attrTypesIDs.size(); i++)
      {
        // The key pairs the single-attribute binding rule with the immutable constraint class for
        // this attribute.
        ConstraintIdentifier constrainID = getConstraintIdentifier("com.ptc.core.meta.container.common.impl.SingleAttributeConstraintBindingRule", 
          "com.ptc.core.meta.container.common.impl.ImmutableConstraint", 
          attrTypesIDs.get(i));
        try
        {
          constraintContainer.put(constrainID, new ConstraintData(null, (Serializable)attrTypesIDs.get(i)));
        } catch (IllegalContentException e) {
          logger.warn("Unable to add IMMUTABLE_CONSTRAINT to lock.note attribute.  Do not add this attribute to a create wizard layout.");
          logger.warn(e.getLocalizedMessage(), e);
        }
      }
    }
  }

/**
 * Constrains every attribute the container reports.
 */
public void constrain( AttributeContainer attributeContainer, OperationIdentifier operationIdentifier )
  {
    constrain( attributeContainer,
	           attributeContainer.getAttributeTypeIdentifiers(),
               operationIdentifier );
  }

public void constrain( AttributeContainer[] attributeContainers,
	                        AttributeTypeIdentifier[] attributeTypeIdentifiers,
	                        OperationIdentifier operationIdentifier )
  {
    // Every container is checked against the same identifier array.
    for ( AttributeContainer attrcont : attributeContainers )
    {
      constrain( attrcont, attributeTypeIdentifiers, operationIdentifier );
    }
  }

public void constrain( AttributeContainer[] attributeContainers, OperationIdentifier operationIdentifier )
  {
    for ( AttributeContainer attributeContainer : attributeContainers )
    {
      // Unlike the overload above, each container supplies its own identifiers here.
      constrain(attributeContainer, attributeContainer.getAttributeTypeIdentifiers(), operationIdentifier);
    }
  }

  /**
   * @return the name of the class represented by this conceptual interface.
   */
public String getConceptualClassname()
  {
    return CLASSNAME;
  }
}
