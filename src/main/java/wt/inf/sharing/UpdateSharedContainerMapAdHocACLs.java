/*
 * Command-line task that grants the target authorized roles of qualifying projects full ad hoc
 * sharing access on each project's shared-container maps. main initializes the context and calls
 * executeOnServer, which runs the nested Server task in-process when already on the method server
 * and otherwise invokes it remotely, unwrapping the cause of a remote failure. Server.execute
 * checks that the caller administers the exchange container, lists the projects under it, skips
 * those whose pseudo type isn't 1 or that have no target roles, and passes the rest to updateACLs.
 * updateACLs saves the maps in transactions of up to CHUNK_SIZE maps, and sendClientMessage routes
 * progress text to client feedback or standard output.
 */
package wt.inf.sharing;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.access.AdHocAccessKey;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.feedback.StatusFeedback;
import wt.inf.container.ContainerSpec;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.method.MethodContext;
import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.pom.Transaction;
import wt.projmgmt.admin.Project2;
import wt.session.SessionHelper;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

public class UpdateSharedContainerMapAdHocACLs
{
  /**
   * Maximum number of maps updated per transaction, read once from the wt.inf.sharing.chunkSize
   * property with 2048 as the default.
   */
  private static final int CHUNK_SIZE;

  static {
    try {
      CHUNK_SIZE = WTProperties.getLocalProperties().getProperty("wt.inf.sharing.chunkSize", 2048);
    } catch (Throwable t) {
      t.printStackTrace(System.err);
      // If reading the property fails, the class can't be used; the error is printed and rethrown
      // as an initializer error.
      throw new ExceptionInInitializerError(t);
    }
  }

  public static void main(String[] args)
    throws WTException, WTPropertyVetoException
  {
    int exitCode = 0;
    try
    {
      WTContext.init(args);

      UpdateSharedContainerMapAdHocACLs task = new UpdateSharedContainerMapAdHocACLs();
      task.executeOnServer();
    } catch (Throwable t) {
      exitCode = 1;
      t.printStackTrace();
    }
    // Exit status is 0 on success and 1 on any throwable, which is printed first.
    System.exit(exitCode);
  }

  public static void sendClientMessage(String message) {
    // Inside an active method context the message goes back to the caller as status feedback; when
    // the code runs with no active method context, the message is printed to standard output.
    if (MethodContext.getActiveCount() > 0)
      MethodContext.getContext().sendFeedback(new StatusFeedback(message));
    else
      System.out.println(message);
  }

  public void executeOnServer()
    throws Exception
  {
    UpdateSharedContainerMapAdHocACLs.Server task = new UpdateSharedContainerMapAdHocACLs.Server();
    try {
      // When already running in the method server the task runs directly; otherwise the Server
      // object is sent to the default RemoteMethodServer and its no-argument execute method is
      // invoked there.
      if (RemoteMethodServer.ServerFlag)
        task.execute();
      else
        RemoteMethodServer.getDefault().invoke("execute", 
          UpdateSharedContainerMapAdHocACLs.Server.class.getName(), task, new Class[0], new Object[0]);
    }
    catch (RemoteException e) {
      // Throws the underlying cause when there is one, as-is if it is an Exception and wrapped
      // otherwise, so callers see the server-side error rather than the transport wrapper.
      Throwable nestedEx = (e.getCause() == null) ? e : e.getCause();
      throw (nestedEx instanceof Exception) ? (Exception)nestedEx : new Exception(nestedEx);
    } catch (InvocationTargetException e) {
      Throwable nestedEx = (e.getCause() == null) ? e : e.getCause();
      throw (nestedEx instanceof Exception) ? (Exception)nestedEx : new Exception(nestedEx);
    }
  }

  public static class Server
    implements RemoteAccess, Serializable
  {
    private static final long serialVersionUID = 1L;

    public void execute()
      throws Exception
    {
      WTContainerRef exchange = WTContainerHelper.getExchangeRef();
      WTPrincipal me = SessionHelper.manager.getPrincipal();
      // Only administrators of the exchange container may run the update; anyone else gets a
      // localized message and nothing is changed.
      if (!(WTContainerHelper.service.isAdministrator(exchange, me))) {
        UpdateSharedContainerMapAdHocACLs.sendClientMessage(WTMessage.getLocalizedMessage("wt.inf.sharing.sharingResource", "RUN_AS_ADMIN"));
        return;
      }

      QueryResult projects = getProjects();
      // getProjects selects references, so each entry is a WTContainerRef that is resolved to its
      // Project2 here.
      for (WTContainerRef projectRef : (Vector<WTContainerRef>)projects.getObjectVectorIfc().getVector()) {
        Project2 project = (Project2)projectRef.getObject();
        if (project.getPseudoType() != 1) {
          continue;
        }

        UpdateSharedContainerMapAdHocACLs.sendClientMessage(WTMessage.getLocalizedMessage("wt.inf.sharing.sharingResource", "PROJECT_BEING_PROCESSED", new Object[] { project.getName() }));
        Set targetAuthRoles = CtmDataSharingDelegate.getTargetAuthRoles(project);

        // Projects without target authorized roles have nothing to grant, so their maps are not
        // fetched.
        if (targetAuthRoles.isEmpty())
          continue;
        updateACLs(targetAuthRoles, DataSharingHelper.service.getMaps(projectRef, false, null));
      }
    }

    private static QueryResult getProjects() throws WTPropertyVetoException, WTException {
      // Searches the exchange container for Project2 containers regardless of the caller's
      // membership, returning references rather than full objects.
      ContainerSpec spec = new ContainerSpec(Project2.class);
      spec.addSearchContainer(WTContainerHelper.service.getExchangeRef());
      spec.setMembershipState(ContainerSpec.MEMBERSHIP_ALL);
      spec.setSelectState(ContainerSpec.SELECT_REFERENCES);
      return WTContainerHelper.service.getContainers(spec);
    }

    private static void updateACLs(Set<WTPrincipalReference> targetAuthRoles, QueryResult maps)
      throws WTException
    {
      // Batch reused across chunks; it is cleared after each successful commit.
      WTCollection shares = new WTHashSet();
      for (Iterator i = maps.getObjectVectorIfc().getVector().iterator(); i.hasNext(); ) {
        SharedContainerMap map = (SharedContainerMap)i.next();
        shares.add(map);
        // Example with the default chunk of 2048 and 5000 maps: batches are written after the
        // 2048th and 4096th maps, and the last 904 are written when no map remains.
        boolean remaining = i.hasNext();
        // Update in chunks; the last map always flushes the remainder
        if ((shares.size() < UpdateSharedContainerMapAdHocACLs.CHUNK_SIZE) && (remaining)) {
          continue;
        }

        Transaction trx = new Transaction();
        try {
          // Each batch commits on its own, so a failure rolls back only the current batch while
          // earlier batches stay committed.
          trx.start();

          for (WTPrincipalReference role : targetAuthRoles) {
            // Each role gets ALL permissions under the WNC_SHARING ad hoc key on every map in the
            // batch before the batch is saved.
            AccessControlServerHelper.manager.addPermission(shares, role, AccessPermission.ALL, AdHocAccessKey.WNC_SHARING);
          }

          PersistenceServerHelper.manager.update(shares);
          trx.commit();
          // Clearing trx marks the commit as done, so the finally block rolls back only when a
          // step above threw.
          trx = null;
          shares.clear();
        }
        finally
        {
          if (trx != null)
            trx.rollback();
        }
      }
      // Reports the total number of maps fetched; with no maps the loop body never runs and 0 is
      // reported.
      UpdateSharedContainerMapAdHocACLs.sendClientMessage(WTMessage.getLocalizedMessage("wt.inf.sharing.sharingResource", "NUM_SHARES_UPDATED", new Object[] { Integer.valueOf(maps.size()) }));
    }
  }
}
