// Stand-in for the business administrative change framework's collection categories: the kind of administrative objects a collection holds.
package com.ptc.windchill.bac;

public enum CollectionCategory {
	LIFECYCLETEMPLATE, WORKFLOWTEMPLATE
}
