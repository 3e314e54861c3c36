package wt.inf.team;

import java.util.ArrayList;
import java.util.List;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.ContainerSpec;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.ServiceFactory;
import wt.session.SessionHelper;
import wt.util.WTException;

/**
 * Entry to the container team service, and the membership query of containers.
 */
public final class ContainerTeamHelper {
   public static final ContainerTeamService service = ServiceFactory.getService(ContainerTeamService.class);

   private ContainerTeamHelper() {
   }

   /**
    * A query of the spec's team-managed containers in which the session principal is a member of
    * the team group of the holder (e.g. "GUEST"); null when there is none.
    */
   public static QuerySpec getMembershipQuerySpec(ContainerSpec spec, String holder) throws WTException {
      Class resultClass = spec.getResultClasses().get(0);
      // The spec's containers of every membership, as objects: the guest query is built from them.
      ContainerSpec scope = (ContainerSpec) spec.clone();
      scope.setMembershipState(ContainerSpec.MEMBERSHIP_ALL);
      scope.setSelectState(ContainerSpec.SELECT_OBJECTS);
      QueryResult all = WTContainerHelper.service.getContainers(scope);
      List<Long> ids = new ArrayList<>();
      while (all.hasMoreElements()) {
         Object o = all.nextElement();
         if (o instanceof ContainerTeamManaged) {
            WTGroup group = service.findContainerTeamGroup((ContainerTeamManaged) o, holder, holder);
            if (group != null && OrganizationServicesHelper.manager.isMember(group, SessionHelper.manager.getPrincipal())) {
               ids.add(PersistenceHelper.getObjectIdentifier((WTContainer) o).getId());
            }
         }
      }
      if (ids.isEmpty()) {
         return null;
      }
      long[] values = new long[ids.size()];
      for (int i = 0; i < values.length; i++) {
         values[i] = ids.get(i);
      }
      QuerySpec qs = new QuerySpec(resultClass);
      qs.appendWhere(new SearchCondition(new ClassAttribute(resultClass, "thePersistInfo.theObjectIdentifier.id"), SearchCondition.IN,
            new ArrayExpression(values)), new int[] { 0 });
      return qs;
   }

   /** Gives the container the shared team (its roles extend the container's team) and stores it. */
   public static ContainerTeamManaged assignSharedTeamToContainer(ContainerTeamManaged container, ContainerTeamReference sharedTeam,
         boolean sendInvitations) throws WTException {
      try {
         container.getContainerTeamManagedInfo().setSharedTeamReference(sharedTeam);
      } catch (wt.util.WTPropertyVetoException e) {
         throw new WTException(e);
      }
      return (ContainerTeamManaged) wt.fc.PersistenceHelper.manager.modify(container);
   }
}
