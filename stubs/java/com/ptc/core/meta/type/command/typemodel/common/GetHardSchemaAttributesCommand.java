// Stand-in for the type model command that lists a type's modeled (hard schema) attributes: the read-write bean properties of the type's class.
package com.ptc.core.meta.type.command.typemodel.common;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.LinkedHashSet;
import java.util.Set;

import com.ptc.core.command.common.CommandException;
import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.common.impl.ModeledAttributeTypeIdentifier;

public class GetHardSchemaAttributesCommand {
	private TypeIdentifier type_id;
	private Set<AttributeTypeIdentifier> attributes;

	public void setType_id(TypeIdentifier type_id) {
		this.type_id = type_id;
	}

	public Set<AttributeTypeIdentifier> getAttributes() {
		return attributes;
	}

	public GetHardSchemaAttributesCommand execute() throws CommandException {
		try {
			Set<AttributeTypeIdentifier> found = new LinkedHashSet<>();
			for (PropertyDescriptor pd : Introspector.getBeanInfo(Class.forName(type_id.getTypename())).getPropertyDescriptors()) {
				if (pd.getReadMethod() != null && pd.getWriteMethod() != null) {
					found.add(new ModeledAttributeTypeIdentifier(pd.getName(), type_id));
				}
			}
			attributes = found;
			return this;
		} catch (ClassNotFoundException | IntrospectionException e) {
			throw new CommandException(e);
		}
	}
}
