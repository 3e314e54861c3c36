// Stand-in for the maker's factory of webject delegates: the delegate class of a webject is the
// setting wt.adapter.delegate.<webject name>.
package com.ptc.core.adapter.server.impl;

import com.infoengine.object.factory.Task;
import com.infoengine.object.factory.Webject;

import wt.util.WTProperties;

public class WebjectDelegateFactory {
	/** A new delegate for the webject; null when no delegate is set for its name. */
	public static TypeAwareWebjectDelegate getDelegate(Webject webject) throws Exception {
		String className = WTProperties.getLocalProperties().getProperty("wt.adapter.delegate." + webject.getName());
		return className == null ? null : (TypeAwareWebjectDelegate) Class.forName(className.trim()).getConstructor().newInstance();
	}

	public static Task invokeDelegate(TypeAwareWebjectDelegate delegate, Task task) throws Exception {
		return delegate.invoke(task);
	}
}
