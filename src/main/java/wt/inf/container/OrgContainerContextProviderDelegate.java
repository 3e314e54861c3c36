/*
 * Supplies directory context providers for organization containers. For a group search in an
 * OrgContainer, it adds one provider that searches one level below the organization's node in the
 * primary directory service. That provider is added only when the providers returned by the
 * superclass already have a search base in that service. Access enforcement is turned off while
 * the organization's context is looked up and is restored in a finally block.
 */
package wt.inf.container;

import org.apache.commons.lang.ArrayUtils;

import wt.org.DirectoryContextProvider;
import wt.org.DirectoryInfrastructureNode;
import wt.org.DirectorySubtree;
import wt.org.GenericDirectoryContextProvider;
import wt.org.WTGroup;
import wt.org.WTOrganization;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public final class OrgContainerContextProviderDelegate extends DefaultContextProviderDelegate {
    private static final String RESOURCE = "wt.inf.container.containerResource";
    private static final String CLASSNAME = OrgContainerContextProviderDelegate.class.getName();
    
        /**
     * Returns the JNDI search base for group principals within the given JNDI context
     * provider.
     */
     protected String getGroupSearchBase(final WTContainer container,
                      final DirectoryContextProvider context) throws WTException {
        // Takes the container's subtree in the given context, appends the public infrastructure
        // node and returns the distinguished name of the result.
        final DirectorySubtree directorySubtree =
            WTContainerHelper.service.getSubtree(container, context);
        directorySubtree.addNode(
            WTContainerHelper.PUBLIC_NODE_NAME,
            DirectoryInfrastructureNode.class);
        return directorySubtree.getDistinguishedName();
    }
    
    @Override
    public DirectoryContextProvider[] getPublicContextProviders(
            String[] persistableNames, PrincipalSpec ps) throws WTException {
        WTContainer container = ps.getContainer();
        // Copying into a new typed array gives a DirectoryContextProvider[] that ArrayUtils.add
        // can later extend. A null result from the superclass becomes an empty array here.
        DirectoryContextProvider[] contextProviders =
            (DirectoryContextProvider[]) ArrayUtils.addAll(
               new DirectoryContextProvider[0], super.getPublicContextProviders(persistableNames, ps));
        if (container instanceof OrgContainer && ps.getPrincipalClass() == WTGroup.class) {
            // The previous enforcement mode is saved so that the finally block restores it even if
            // the lookup throws.
            boolean savedEnforcementMode =
                SessionServerHelper.manager.setAccessEnforced(false);
            try {
                String primaryService =
                    getPrimaryServiceFromOrg(ps.getContainer().getOrganization());
                // Nothing is added when the organization has no primary service, or when no
                // existing provider has a search base in that service.
                if(null != primaryService && hasMatchingSearchBase(contextProviders, primaryService)) {
                    DirectoryContextProvider addContext =
                            new GenericDirectoryContextProvider(
                                    new String [] { primaryService }, new String [] { "onelevel" });
                    DirectorySubtree subtree = new DirectorySubtree(addContext);
                    subtree.addNode(container.getOrganizationName(), WTOrganization.class);
                    String dn = subtree.getDistinguishedName();
                    addContext.setCreationBase(primaryService, dn);
                    addContext.setSearchBase(primaryService, dn);
                    contextProviders = (DirectoryContextProvider[])
                        ArrayUtils.add(contextProviders, addContext);
                }
            }
            catch (WTPropertyVetoException wtpve) {
                throw new WTException(wtpve);
            }
            finally {
                SessionServerHelper.manager.setAccessEnforced(savedEnforcementMode);
            }
        }
        return contextProviders;
    }
    
    /**
     * Returns true at the first provider with a non-null search base for the service; an empty
     * array gives false.
     */
    protected boolean hasMatchingSearchBase(DirectoryContextProvider[] contextProviders, String primaryService) throws WTException {
        for(DirectoryContextProvider contextProvider : contextProviders) {
            if(null != contextProvider.getSearchBase(primaryService)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns null when org is null or when the service finds no container for it; otherwise
     * returns the primary service of that container's context provider.
     */
    protected String getPrimaryServiceFromOrg( WTOrganization org ) throws WTException {
        String primaryService = null;
        OrgContainer orgContainer = null;
        if ( org != null ) {
          orgContainer = WTContainerHelper.service.getOrgContainer(org);
          if ( orgContainer != null ) {
            DirectoryContextProvider context = WTContainerHelper.service.getContextProvider(orgContainer);
            primaryService = context.getPrimaryService();
          }
        }
        return primaryService ;
    }
}
