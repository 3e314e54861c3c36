package wt.filter;

import java.io.Externalizable;

/**
 * The state a navigation filter keeps between the steps of one navigation, written and read with
 * the request that holds it.
 */
public interface FilterCache extends Externalizable {
}
