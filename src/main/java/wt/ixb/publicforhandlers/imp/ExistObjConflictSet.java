package wt.ixb.publicforhandlers.imp;

/** The conflicts an import finds with objects that exist already. */
public class ExistObjConflictSet extends IXBImpConflictSet {
}
