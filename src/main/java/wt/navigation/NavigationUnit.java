package wt.navigation;

import java.io.Serializable;

/**
 * One unit of a navigation's result (an object reached, or the link it was reached through),
 * as the navigation hands it to the code that works on its result.
 */
public interface NavigationUnit extends Serializable {
}
