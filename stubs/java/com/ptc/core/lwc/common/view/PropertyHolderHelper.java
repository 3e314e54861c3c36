// Stand-in for the type management's property holder helper (display names).
package com.ptc.core.lwc.common.view;

public class PropertyHolderHelper {
}
