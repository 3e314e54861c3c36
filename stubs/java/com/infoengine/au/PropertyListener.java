// Stand-in for the maker's integration engine property listener: told when its properties change.
package com.infoengine.au;

public interface PropertyListener {
	void refreshProperties();
}
