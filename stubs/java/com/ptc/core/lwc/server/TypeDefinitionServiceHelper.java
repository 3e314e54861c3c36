// Stand-in for the type management's type definition service.
package com.ptc.core.lwc.server;

public class TypeDefinitionServiceHelper {
}
