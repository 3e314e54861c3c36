// Stand-in for the command framework's server utility: the bean property of a modeled attribute in its type's class.
package com.ptc.core.command.server.delegate;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import com.ptc.core.command.common.CommandException;
import com.ptc.core.meta.common.AttributeTypeIdentifier;

public class ServerCommandDelegateUtility {
	public static PropertyDescriptor getPropertyDescriptor(AttributeTypeIdentifier attribute) throws CommandException {
		try {
			Class<?> type = Class.forName(attribute.getContext().getTypename());
			for (PropertyDescriptor pd : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
				if (pd.getName().equals(attribute.getAttributeName())) {
					return pd;
				}
			}
		} catch (ClassNotFoundException | IntrospectionException | NullPointerException e) {
			throw new CommandException(e);
		}
		throw new CommandException("No property " + attribute);
	}
}
