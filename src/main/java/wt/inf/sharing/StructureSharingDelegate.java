package wt.inf.sharing;

/**
 * The delegate that shares an object structure of one class into another container; found by
 * StructureSharingDelegateFactory through the service registry by the class. The slice calls
 * no operation of it.
 */
public interface StructureSharingDelegate {
}
