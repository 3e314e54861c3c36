// Stand-in for the maker's delegate that carries out one webject on a task.
package com.ptc.core.adapter.server.impl;

import com.infoengine.object.factory.Task;

public abstract class TypeAwareWebjectDelegate {
	/** Carries out the webject of the task; answers the task holding the result. */
	public abstract Task invoke(Task task) throws Exception;
}
