// Stand-in for the platform's type instance (an object's attribute values by type identifier).
package com.ptc.core.meta.type.common;

public interface TypeInstance {
}
