/*
 * Supplies the directory group search settings for team-managed containers by overriding two hooks
 * of the default context provider delegate: the scope is fixed to subtree, and the base is the
 * container's directory subtree with an accessGroups node appended.
 */
package wt.inf.team;

import wt.inf.container.DefaultContextProviderDelegate;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.org.DirectoryContextProvider;
import wt.org.DirectoryInfrastructureNode;
import wt.org.DirectorySubtree;
import wt.util.WTException;

/**
 * A delegate class which provides context sensitive access to
 * the directory service for ContainerTeamManaged.
 *
 */
public class CTMContextProviderDelegate extends DefaultContextProviderDelegate {

    private static final String RESOURCE = "wt.inf.team.teamResource";
    private static final String CLASSNAME = CTMContextProviderDelegate.class.getName();

    /*
     * (non-Javadoc)
     *
     *  @see wt.inf.container.DefaultContextProviderDelegate#getGroupSearchScope(wt.inf.container.WTContainer)
     */
    @Override
    protected String getGroupSearchScope(WTContainer _container) throws WTException {
        // Constant for every container, so the search covers the base entry and all entries below
        // it.
        return "subtree";
    }

    /*
     * (non-Javadoc)
     *
     *  @see wt.inf.container.DefaultContextProviderDelegate#getGroupSearchBase(wt.inf.container.WTContainer, wt.org.DirectoryContextProvider)
     */
    @Override
    protected String getGroupSearchBase(WTContainer _container, DirectoryContextProvider _provider) throws WTException {
        DirectorySubtree ds = WTContainerHelper.service.getSubtree(_container, _provider);
        // The node is added before the distinguished name is read, so the returned base names the
        // accessGroups entry beneath the container's subtree rather than the subtree itself.
        ds.addNode("accessGroups", DirectoryInfrastructureNode.class);
        return ds.getDistinguishedName();
    }
}
