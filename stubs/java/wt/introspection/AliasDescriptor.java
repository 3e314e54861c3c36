// Stand-in for the platform's introspection descriptor of an alias attribute: only its class is named here.
package wt.introspection;

public class AliasDescriptor {
}
