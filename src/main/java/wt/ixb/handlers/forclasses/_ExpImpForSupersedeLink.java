package wt.ixb.handlers.forclasses;

import wt.ixb.publicforhandlers.ExpImpForLinkObject;

/**
 * Generated base (generateCode=false): declares no members; all behaviour comes from ExpImpForLinkObject.
 */
public abstract class _ExpImpForSupersedeLink extends ExpImpForLinkObject {

}
