// Stand-in for the platform's marker of objects an option set can be assigned to.
package wt.option;

public interface OptionSetAssignable {
}
