// Stand-in for the business administrative change framework's delete conflict resolutions: skip the object, delete it anyway,
// delete the latest iteration, or retry the delete (keys only, no display text).
package com.ptc.windchill.bac.delete.conflict.resolution;

import wt.conflict.ResolutionType;

public class DeleteResolution extends ResolutionType {
	private static final long serialVersionUID = 1L;

	public static final DeleteResolution SKIP = new DeleteResolution("SKIP");
	public static final DeleteResolution DELETE = new DeleteResolution("DELETE");
	public static final DeleteResolution DELETE_LATEST = new DeleteResolution("DELETE_LATEST");
	public static final DeleteResolution RETRY = new DeleteResolution("RETRY");

	protected DeleteResolution(String value) {
		super(value, value);
	}
}
