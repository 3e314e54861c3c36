// Stand-in for the type management's property holder helper: the display name of a type is its
// class's display name.
package com.ptc.core.lwc.common.view;

import java.util.Locale;

import com.ptc.core.meta.common.TypeIdentifier;

public class PropertyHolderHelper {
	public static String getDisplayName(TypeIdentifier type, Locale locale) {
		return new wt.introspection.ClassDisplayName(wt.type.TypedUtility.getClassname(type)).getLocalizedMessage(locale);
	}
}
