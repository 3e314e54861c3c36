package wt.facade.ixb;

/**
 * Constants shared by the import/export handler helpers (IxbHndHelper implements it); the
 * helpers declare their own constants.
 */
public interface IxbHndHelperConstants {
}
