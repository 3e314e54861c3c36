// Stand-in for the name of the business administrative change framework's message bundle; it holds no messages, so messages of
// this bundle render as bundle name, key and arguments.
package com.ptc.windchill.bac;

public final class BACResource {
	private BACResource() {
	}
}
