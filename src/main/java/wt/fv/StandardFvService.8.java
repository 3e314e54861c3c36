package wt.fv;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import org.apache.log4j.Logger;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fv.master.MasterHelper;
import wt.fv.master.ReplicaVault;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospector;
import wt.method.MethodContext;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.ContentStorageManager;
import wt.pom.Transaction;
import wt.query.ClassAttribute;
import wt.query.OrderBy;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

public class StandardFvService extends StandardManager implements FvService, FvServiceSvr, Serializable
{

    private static final Logger logger;

    private static final Object object;


    /************************************************Root Mount methods*********************************/ 

   /**
    * Mounts the root folder on the given host. When the host is the default node of a
    * cluster, the root folder is mounted on every node of the cluster as well.
    */    
    private RootMount mountRootFolder ( FvHost host, RootFolder folder, String path, 
                                        String mountType, boolean local,
                                        boolean isInternalCall, boolean skipMountingOnCluster ) 
        throws WTException 
            {        
        if ( logger.isDebugEnabled () ) 
        {
                logger.debug ( "Mounting root folder " + folder + " on host " + host + "." );
                logger.debug ( "path: " + path + " local: "+ local + " isInternalCall: " + 
                                    isInternalCall + " skipMountingOnCluster: " + skipMountingOnCluster );
            }
        
        RootMount savedRootMount = null;
        
        FvProperties.getInfoLogger().info ( "Mounting root folder " + folder.getName() + " on " + host.getHostName () );
        
        // Hosts that are cluster nodes are only mounted through internal calls. External callers
        // mount on the default node, and this method then repeats the mount on each node.
        if ( FvClusterServerHelper.isClusterNode ( host ) ) {
            if ( !isInternalCall ) {
                throw new WTException ( "Invalid Operation. Cannot mount on individual node in a cluster" );
                }
            }
        
        Transaction tx = new Transaction ();        
        try {
            validateMountPath ( path );
            tx.start ();
            
            PersistenceServerHelper.manager.lock ( folder );
            PersistenceServerHelper.manager.lock ( host);
            
            Vault vault = folder.getVault ();
            RootMount rootMount = RootMount.newRootMount ( host, folder );
            rootMount.setPath ( path );
            rootMount.setMountType(mountType);
            rootMount.setLocal ( local );
            validateRootMount ( rootMount );

            // The mount on the given host is saved first. It is the one that gets validated and
            // returned.
            savedRootMount = (RootMount)PersistenceHelper.manager.save ( rootMount );

            // Holds the mounts that processMountValidationStatus receives if validation fails. In
            // the cluster branch it holds only the node mounts, and the exception thrown
            // afterwards rolls back the whole transaction.
            WTHashSet mountsToDelete = new WTHashSet ();

            /*Create mounts on each cluster node */
            if ( FvClusterServerHelper.isDefaultNode ( host ) && !skipMountingOnCluster )
            {
                
                WTCollection clusterHosts =  FvClusterServerHelper.getAllClusterHosts ( 
                                                        host.getSiteReference ().getObjectId ());
                // With an empty cluster host set only the default node keeps a mount, and the
                // operation continues.
                if ( clusterHosts.size () > 0 ) 
                {
                    for (Iterator iterator = clusterHosts.persistableIterator (); iterator.hasNext (); ) 
                    {
                        FvHost tmpHost = (FvHost)iterator.next ();
                        PersistenceServerHelper.manager.lock ( tmpHost );

                        RootMount tmpMount = RootMount.newRootMount ( tmpHost, folder );
                        tmpMount.setPath ( path );
                        tmpMount.setMountType(mountType);
                        tmpMount.setLocal ( local );
                        validateRootMount ( tmpMount );

                        mountsToDelete.add ( tmpMount );
                    }
                    // Node mounts are saved in one batch, and only after every node mount has
                    // passed validateRootMount. A failure on any node therefore saves none of
                    // them.
                    PersistenceHelper.manager.save ( mountsToDelete );
                }
                else 
                {
                    logger.error ( "No hosts in cluster !!!,most probably all are standalone  " );
                }
            }
            else 
            {
                mountsToDelete.add ( savedRootMount );
            }
            
            //Verify/validate root mount 
            FvMountStatus status = null;
            MethodContext methodContext= MethodContext.getContext();
            // An absent MethodContext entry counts as false, so validation runs unless a caller
            // has set the flag to true.
            Boolean skipMountValdationAtStartup= (Boolean)methodContext.get("skipMountValdationAtStartup")==null?Boolean.FALSE:(Boolean)methodContext.get("skipMountValdationAtStartup");
            if(!skipMountValdationAtStartup) {
                //URL of the SITE for which the mount is invalid. Required by processMountValidation
                String siteURL = host.getSite().getUrl();
                try {
                    // A validation exception is reported the same way as an UNKNOWN status, after
                    // the saved mounts are passed to processMountValidationStatus.
                    status = validateRootMount ( folder, savedRootMount );
                }
                catch ( WTException wte ) {
                    processMountValidationStatus ( mountsToDelete, siteURL );
                    throw new WTException ( "wt.fv.fvResource", invalidMountKey ( FvMountStatus.UNKNOWN ), null);
                }

                if ( !status.equals ( FvMountStatus.VALID ) ) 
                {
                    //many mounts might have been saved in this case (because of cluster) so better delete them here.
                    processMountValidationStatus ( mountsToDelete, siteURL );

                    throw new WTException ( "wt.fv.fvResource", invalidMountKey ( status ), null );
                }
            }else{
            	 logger.debug("In StandardFvService.mountRootFolder : Skipping mount validation as value of SKIP_MOUNT_VALIDATION_AT_STARTUP is "+skipMountValdationAtStartup);
            }

            QueryResult qr = PersistenceHelper.manager.navigate ( folder, 
                                                                  "fileFolder",
                                                                  RootFolderFileFolderLink.class );
            // No file folders under the root folder yet, so the automatic folder is considered.
            // Otherwise each existing child is mounted instead.
            if ( qr.size () == 0 ) 
            {
                //The auto folder is added once the number of hosts of the site that are
                //not a cluster's default node equals the number of mounts to the folder
                //that are not on a default node.
                
                int maxSlaveNode=0;
                
                // Counts the site's hosts that are not a cluster default node. Example: three
                // hosts, one of them a default node, gives 2. The auto folder is added only once
                // the root folder has two mounts on non-default hosts.
                Enumeration allType= getAllHosts(host.getSite());
                while (allType.hasMoreElements()) {
                    FvHost hostObj= (FvHost ) allType.nextElement();
                    if(FvClusterServerHelper.isDefaultNode(hostObj)){
                        continue;
                    }
                    maxSlaveNode++;
                }
                Vector allRootMoutOfGivenType= getMountsToRootFolder(folder);
                for(int i=0; i<allRootMoutOfGivenType.size(); i++){
                    RootMount rootMount2= (RootMount) allRootMoutOfGivenType.get(i);
                    if(FvClusterServerHelper.isDefaultNode(rootMount2.getHost ())){
                       
                        allRootMoutOfGivenType.remove(rootMount2);
                    } 
                }
                if(maxSlaveNode==allRootMoutOfGivenType.size()){
                    if ( vault.getSite ().isLocalMaster () ) {
                        try {
                            addLocalAutoFolder ( folder );
                            }
                        catch ( WTException te ) {
                            throw new WTException ( te, "wt.fv.fvResource", 
                                                "55",
                                                new Object[] {
                                                    path
                                                    } 
                                                );
                            }
                        }
                    else 
                    {
                        //Need to first broadcast the config changes since there may be new 
                        //storage vaults and folder created locally (due to the mount operation)
                        //which will be managed by the master, and hence need to be populated 
                        //locally to be able to add the local auto folder  
                        logger.debug ("Broadcasting Config..." );
                        MasterHelper.service.broadcastConfig ( vault.getSite () );
                        logger.debug ( "Broadcasting Config...Done." );
                        
                        try {
                            addRemoteAutoFolder ( vault, folder );
                            }
                        catch ( WTException te ) {
                            throw new WTException ( "wt.fv.fvResource", 
                                                "50",
                                                new Object[] {
                                                    folder.getName (),
                                                    path } );
                            }                    
                        }//end else local master
                    }//end if maxSlaveNode
                }//end if qr == 0 
            else 
            {        
                //Do a mount on each of the children
                ContentStorageManager contentManager = ContentManagerFactory.getContentManager(mountType);
                while ( qr.hasMoreElements () ) {
                    FileFolder child = (FileFolder)qr.nextElement ();
                    getFvService ().mountFolder ( host, child, 
                                                  savedRootMount.getPath () + 
                                                  contentManager.getPathSeperator () + 
                                                  child.getName (), 
                                                  local, isInternalCall,skipMountingOnCluster);
                }//end while
            }

            // Setting tx to null marks the commit, so the finally block rolls back only when
            // something threw first.
            tx.commit ();
            tx = null;         
          }
        catch ( WTPropertyVetoException we ) {
          throw new WTException ( we );
          }
        catch (WTException e ) {
            logger.error(e.getLocalizedMessage());
            WTMessage wm = new WTMessage("wt.fv.fvResource", "54",
                                 new Object[] {folder.getName ()}); 
            throw new WTException(e, wm);       
        }  
        finally {
          if( tx != null ) 
          {       
              tx.rollback();           
          }
        }
        return savedRootMount;
    }

    /**
     * Convenience method that creates a new RootFolder and mounts it on the given
     * FvHost, using the default mount type.
     */
    public RootFolder createRootFolder(Vault vault,
                                       FvHost host,
                                       String path )
                 throws WTException 
           {
        return createRootFolder(vault,host,path, ContentManagerFactory.getDefaultMountType());
    }

   /**
    * Creates a new RootFolder and mounts it on the given FvHost.
    */
    public RootFolder createRootFolder(Vault vault,
                                       FvHost host,
                                       String path,
                                       String mountType ) throws WTException {
        Site site = vault.getSite ();
        // The same site checks run in the single-argument createRootFolder. Here they reject the
        // request before any transaction starts.
        if ( site.getStatus () == 2 ) {
            logger.error ("Cannot add a new root folder. Site " + site.getName () + " is not online" );
            throw new WTException ("wt.fv.fvResource", "38", new Object[] { site.getName ()} );
            }
        if ( site.isReadOnly () ) {
          logger.error ( "Cannot add a new root folder. Site " + site.getName () + " is set to read only" );
          throw new WTException ( "wt.fv.fvResource", "39", new Object[] { site.getName ()} );
          }
        
        Transaction tx = new Transaction();
        try 
        {
            tx.start();          
            // Creating and mounting share one transaction, so a failed mount also removes the new
            // root folder.
            RootFolder rootFolder = FvHelper.service.createRootFolder(vault);
                
            FvHelper.service.mountRootFolder ( host, rootFolder, path, mountType, false);
            tx.commit();
            tx = null;
            // The cached count is changed only after the commit. A value of -1 means nothing is
            // cached, and that stays untouched rather than becoming 0. Example: a cached 4 becomes
            // 5.
            int count =getValidFolderCountFromCache(vault);
            if (count !=-1){
                putValidFolderCountInCache(vault,count+1); 
            }
            return rootFolder;
        }
        catch (WTException e) {
            logger.error("Root Folder Creation failed. "+e.getLocalizedMessage(), e);
            throw new WTException("wt.fv.fvResource", "40", null);
            }    
        finally {
          if (tx != null) {
            tx.rollback();
            }
          }
    }//end method createRootFolder


    //This method will NOT do any mount processing, since at time of creating
    //the rootfolder, it is initially empty
    public RootFolder createRootFolder (Vault vault) throws WTException {
        Site site = vault.getSite ();
        if ( site.getStatus () == 2 ) {
            logger.error ("Cannot add a new root folder. Site " + site.getName () + " is not online" );
            throw new WTException ("wt.fv.fvResource", "38", new Object[] { site.getName ()} );
            }
        if ( site.isReadOnly () ) {
          logger.error ( "Cannot add a new root folder. Site " + site.getName () + " is set to read only" );
          throw new WTException ( "wt.fv.fvResource", "39", new Object[] { site.getName ()} );
          }
    

        RootFolder rootFolder = RootFolder.newRootFolder ();
        try {
            //We keep the root folders with names as vaultName_RootFolder and then append
            //the seq number to make it unique.
            rootFolder.setName ( vault.getName () + "_" + "RootFolder" );
            rootFolder.setDomainRef ( vault.getDomainRef () );
            // A negative number tells addRootFolder to put this folder after the highest existing
            // one.
            rootFolder.setSeqNumber (-1);//will be set properly in addRootFolder
            rootFolder.setEnabled ( true ); 
            rootFolder.setReadOnly(false);             
           
            rootFolder = addRootFolder ( vault, rootFolder, true );
            }
        catch ( WTPropertyVetoException pve ) {
            logger.error (pve.getLocalizedMessage (), pve );
            }

        return rootFolder;
    }
    
  /**
   * This method gets all the root mounts on the hosts of the given site.
   */
  public Vector getSiteRootMounts ( Site site ) throws WTException {
      Vector rootMounts = new Vector ();

      QuerySpec qs = new QuerySpec ();
      // Only the mount column is selected. The host class is joined in only to filter on its site,
      // and RootMount's role A is its host.
      int mountPos = qs.addClassList ( RootMount.class, true );
      int hostPos = qs.addClassList ( FvHost.class, false );
      qs.appendWhere ( new SearchCondition ( FvHost.class, "siteReference.key.id",
                                             "=", PersistenceHelper.getObjectIdentifier (site).getId () ), 
                                             hostPos, -1 );
      qs.appendAnd ();
      qs.appendWhere ( new SearchCondition ( FvHost.class, "thePersistInfo.theObjectIdentifier.id",
                                             RootMount.class, 
                                             "roleAObjectRef.key.id" ), 
                                             hostPos, mountPos );

      QueryResult qr = PersistenceHelper.manager.find ( qs );
      while ( qr.hasMoreElements () ) {
          // Each row is an array indexed by class-list position. An empty result gives an empty
          // Vector.
          Object mount = ((Object[])qr.nextElement ())[ mountPos ];
          rootMounts.addElement ( mount );
          }

      return rootMounts;
  }

  
    public RootFolder addRootFolder (Vault vault, RootFolder rootFolder, boolean appendSeqNumber )
                 throws WTException 
    {
        Transaction tx = new Transaction();
        try 
            {             
            tx.start();
            // Locking the vault serializes sequence allocation, so two concurrent adds to the same
            // vault cannot pick or shift the same number.
            PersistenceServerHelper.manager.lock(vault);
            int lowestSeqNumber = 0;
            int tmpSeqNumber = 0;
            int incomingSeqNumber = rootFolder.getSeqNumber();
            int nextSeqNumber = incomingSeqNumber;

            // Get all the rootfolders for the vault whose seq number is greater 
            // than or equal to the current
            QuerySpec spec = new QuerySpec(RootFolder.class);                
            spec.appendWhere(new SearchCondition(RootFolder.class, 
                                                 "vaultReference.key.id", 
                                                 "=", 
                                                 PersistenceHelper.getObjectIdentifier(vault).getId()));
            spec.appendAnd();                                                               
              
            spec.appendWhere(new SearchCondition(RootFolder.class, 
                                                 "seqNumber", 
                                                 ">=", 
                                                 incomingSeqNumber ));
            // The shifting loop below only works if rows arrive in ascending seqNumber order.
            // Example: incoming 2 with existing 2, 3 and 5 moves 2 to 3 and 3 to 4, leaves 5
            // alone, and frees 2 for the new folder.
            spec.appendOrderBy(new OrderBy(new ClassAttribute(RootFolder.class, "seqNumber"), 
                                                             false), 
                                           spec.getFromClause ().getPosition (RootFolder.class));
            QueryResult qr = PersistenceHelper.manager.find(spec);
              logger.debug("addRootFolder: "+spec);

            while (qr.hasMoreElements()) {
                RootFolder r = (RootFolder) qr.nextElement();
                tmpSeqNumber = r.getSeqNumber();
                // After the loop this holds the seqNumber of the last row read, which is the
                // highest one when rows are ascending. With no rows it stays 0.
                lowestSeqNumber = tmpSeqNumber;
                // Only a positive incoming number causes shifting. A negative number (append at
                // the end) or 0 never renumbers existing folders.
                if ((nextSeqNumber > 0) && (nextSeqNumber == tmpSeqNumber)){
                    nextSeqNumber++;
                    //update the current root folder
                    r.setSeqNumber(nextSeqNumber);
                    PersistenceHelper.manager.save(r);
                }
            }
            
            if (incomingSeqNumber < 0 ) {
                // Appends after the highest existing number. Example: existing 1, 2, 3 gives 4; a
                // vault with no root folders gives 1. An incoming 0 is kept as 0.
                rootFolder.setSeqNumber(lowestSeqNumber+1);
            }            

            try {
                rootFolder.setVaultReference( ObjectReference.newObjectReference( vault ) );
                // When appendSeqNumber is false the name is kept exactly as given.
                if(appendSeqNumber){
                rootFolder.setName ( rootFolder.getName () + "_" + rootFolder.getSeqNumber () ); }
                else {
                rootFolder.setName ( rootFolder.getName ()); }
            }
            catch ( WTPropertyVetoException pve ) {
                logger.error (pve.getLocalizedMessage (), pve );
                }
            rootFolder = (RootFolder)PersistenceHelper.manager.save ( rootFolder );
              
            tx.commit();
            tx = null;
        }
        finally 
        {
            if (tx != null) 
            {
                tx.rollback();
            }        
        }
        return rootFolder;
    }  
    
  
  
  /************************************************Recovery methods*********************************/
  
  
  public Hashtable findAllContHolderClasses ( Class ofThisParticularType ) throws WTException {
      Hashtable classNamesMap = new Hashtable ();
      Vector listOfNonAbstractSubtypeNames = new Vector ();

      // Walks all descendants of wt.content.ContentHolder. With a null filter every concrete type
      // is taken; otherwise only the filter type and its subtypes.
      ClassInfo ci = WTIntrospector.getClassInfo ( "wt.content.ContentHolder" );
      ClassInfo subTypes[] = ci.getDescendentInfos ();

      for ( int i = 0; i < subTypes.length ; i ++ ) {
          Class type = subTypes[ i ].getConcreteClass ();

          //type will be null for abstract classes
          if ( type != null ) {
              if ( ofThisParticularType != null ) {
                  //if the type is either the parameter type or a child of that type 
                  //then only it gets included
                  if ( ofThisParticularType.isAssignableFrom( type ) ) {
                      addDescendent ( classNamesMap, subTypes[ i ], type );
                      listOfNonAbstractSubtypeNames.add ( type.getName () );
                      }
                  }
              else {
                  addDescendent ( classNamesMap, subTypes[ i ], type );
                  listOfNonAbstractSubtypeNames.add ( type.getName () );
                  }
              }
          }// end for
        // The key wt.fc.WTObject always holds the names of all types taken, even when that list is
        // empty.
        classNamesMap.put ( "wt.fc.WTObject", listOfNonAbstractSubtypeNames );
        
      return classNamesMap;
    }
  
  
  /**
   * Keeps the mount's current mount type and changes only the path.
   */
  public void updateRootMount(RootMount rootMount, String path) throws WTPropertyVetoException, WTException {
      updateRootMount(rootMount,path, rootMount.getMountType());
  }
  
  
  public void updateRootMount(RootMount rootMount, String path, String mountType) throws WTPropertyVetoException, WTException {
      RootFolder rootFolderMounted = rootMount.getRootFolder();
      FvHost hostOld = rootMount.getHost();
      
        // This check has no internal-call exception, so a mount on a cluster node can never be
        // updated directly, only through its default node.
        if ( FvClusterServerHelper.isClusterNode ( hostOld ) ) {                
            throw new WTException ( "Invalid Operation. Cannot mount on individual node in a cluster" );
            }
        
        boolean isClusterMapping = FvClusterServerHelper.isDefaultNode ( hostOld );
        WTHashSet savedRootMounts = null;
        
        Transaction tx= new Transaction();
        try 
        {
            // Path length and mount type are checked before the transaction starts. A null
            // mountType skips the type check.
            if ( !InterSvrComHelper.isFilePathLengthValid ( path ) ) 
            {
                throw new WTException("wt.clients.filevault.filevaultResource", "526", null); 
            }
            String mountTypes=FvProperties.getMountTypes();
            if(mountType!=null && !mountTypes.contains(mountType)){
                throw new WTException ( "wt.fv.fvResource", "INVALID_MOUNT_TYPE", new Object[] { mountType } );
            }
              
          tx.start();
          
            /***************Update rootMount to be the *master* mount*******************/
            savedRootMounts = new WTHashSet ();
            RootMount savedRootMount = null;

          // For a default node, the same path and type go to every cluster mount of the folder and
          // to the default mount, and all are saved in one batch.
          if ( isClusterMapping ) {
            savedRootMounts = FvClusterServerHelper.getAllClusterMounts( hostOld.getSite (), 
                                                                         rootFolderMounted );
            if ( savedRootMounts.size () == 0 ) {
                logger.error ( "Only updating default mount,no cluster nodes present" );
                }

            savedRootMounts.add ( rootMount );
            for(Iterator iterator = savedRootMounts.persistableIterator (); iterator.hasNext (); ) {
                RootMount mount = (RootMount)iterator.next ();
                mount.setPath ( path );
                mount.setMountType ( mountType );                
                }
            savedRootMounts = ( WTHashSet)PersistenceHelper.manager.save ( savedRootMounts );
            // Picks the saved copy of the default mount out of the saved set, so validation sees
            // the persisted object.
            savedRootMount = (RootMount)savedRootMounts.getReference ( rootMount ).getObject ();
            }
          else {
            rootMount.setPath ( path );
            rootMount.setMountType ( mountType );
            savedRootMount = (RootMount) PersistenceHelper.manager.save ( rootMount );
            savedRootMounts.add ( savedRootMount );
            }

         //Need to verify/validate remapping
        FvMountStatus status = null;
        String siteURL = hostOld.getSite().getUrl();
        try {
            status = validateRootMount ( rootFolderMounted, savedRootMount );
            }
        catch ( WTException wte ) {
            processMountValidationStatus ( savedRootMounts, siteURL );
            throw new WTException ( "wt.fv.fvResource", invalidMountKey ( FvMountStatus.UNKNOWN ), null );
            }

        if ( !status.equals ( FvMountStatus.VALID ) ) 
        {
            processMountValidationStatus ( savedRootMounts, siteURL );
            throw new WTException ( "wt.fv.fvResource", invalidMountKey ( status ), null );
            }
             
          /**************Update fvMount*********************************************/
          QueryResult folders = PersistenceHelper.manager.navigate ( rootFolderMounted, 
                                                                     "fileFolder", 
                                                                     RootFolderFileFolderLink.class );
          // A null navigate result is treated as a folder with no file folders.
          int size = 0;
          if(folders !=null){
              size= folders.size ();
          }
          if ( size == 0 ) {
                // Unlike mountRootFolder, this count includes every host of the site, default
                // nodes too. The auto folder is only added when the mount count equals it.
                Enumeration allType= getAllHosts(hostOld.getSite());
                int maxSlaveNode=0;
                int totalMounts=0;
                while (allType.hasMoreElements()) {
                    allType.nextElement();
                    maxSlaveNode++;
                }
                Vector allRootMoutOfGivenType= getMountsToRootFolder(rootFolderMounted);
            
                            try {
                                if(maxSlaveNode ==allRootMoutOfGivenType.size()){
                                    Vault vault = rootFolderMounted.getVault ();
                                    if ( vault.getSite ().isLocalMaster () ) {
                                    
                                        addLocalAutoFolder ( rootFolderMounted );
                                        }// end if localMaster
                                    else {
                                        // When this site is not the local master, only a
                                        // ReplicaVault gets a remote auto folder. Other vaults get
                                        // none here.
                                        if ( vault instanceof ReplicaVault ) {
                                    
                                            //Need to first broadcast the config changes since there may be new 
                                            //storage vaults and folder created locally (due to the mount operation)
                                            //which will be managed by the master, and hence need to be populated 
                                            //locally to be able to add the local auto folder
                                            logger.debug("Broadcasting Config..." );
                                            MasterHelper.service.broadcastConfig ( vault.getSite () );
                                            logger.debug("Broadcasting Config...Done." );
                                            addRemoteAutoFolder ( vault, rootFolderMounted );        
                                        }
                                    }//end else !local master
                                }//end if
                            }//end try
                            catch ( WTException te ) {
                                throw new WTException ( "wt.fv.fvResource", 
                                                    "55",
                                                    new Object[] {
                                                        path
                                                    } ); 
                            }                    
        }
        else 
        {
          Enumeration e = folders;
          WTSet updatedFvMounts = new WTHashSet ();
          // Cluster mounts of the file folders are looked up on the local site, not on the site of
          // hostOld.
          Site localSite = InterSvrComHelper.service.getLocalSite ();
          
          while ( e.hasMoreElements () ) {
              FileFolder folder = (FileFolder)e.nextElement ();
              WTHashSet mounts = null;
              
              if ( FvClusterServerHelper.isDefaultNode ( hostOld ) ) {
                  mounts = FvClusterServerHelper.getAllClusterMounts ( localSite, folder, true );
                  }
              else {
                  FvMount mount = FvClusterServerHelper.getFvMount ( folder, hostOld );
                  if ( mount != null ) {
                      mounts = new WTHashSet ();
                      mounts.add ( mount );
                      } 
                  else {
                      logger.debug ( "No mount present for " + folder + " on host " + hostOld );
                      }
                  }            
              if ( mounts != null ) 
              {
                for ( Iterator iterator = mounts.persistableIterator (); iterator.hasNext (); ) 
                { 
                    FvMount mount = (FvMount)iterator.next ();           
                    //Check for the separators which are being used by the user to give mount path
                    //as there is no validation
                    String tempPathSep = "\\"; 
                    for (int i=0; i<fileSeperators.size() ; i++)
                    {
                        if(path.lastIndexOf(fileSeperators.get(i))!=-1){   
                            tempPathSep = fileSeperators.get(i).toString();
                        break;}
                        
                    } 
                    String serverProtSepWWW = folder.getName().toString();
                    // The folder's mount path is derived from the new root path, the folder name
                    // and the separator found above.
                    BackupedPath backupedPath= new BackupedPath (path,serverProtSepWWW,tempPathSep);                                
                    mount.setPath ( backupedPath.getAbsolutePath());
                    // Mounts found through a default node are marked VALID here. Other mounts stay
                    // UNKNOWN until validateRelatedFvMounts runs.
                    if ( FvClusterServerHelper.isDefaultNode ( hostOld ) ) {
                        mount.setStatus ( FvMountStatus.VALID );
                        }
                    else {
                        //Status is unknown until the mount is validated
                        mount.setStatus ( FvMountStatus.UNKNOWN );
                    }
                    updatedFvMounts.add ( mount );
                }//end for
                }//end if mount != null            
              }//end while
          
          PersistenceHelper.manager.save ( updatedFvMounts );
          
          validateRelatedFvMounts ( rootFolderMounted );
    	}    	    	
        tx.commit();
        tx=null;
      }//end try
      catch (WTException e) {
            logger.error(e.getLocalizedMessage());
            WTMessage wm = new WTMessage("wt.fv.fvResource", "51",
                                 new Object[] {rootFolderMounted.getName ()}); 
            throw new WTException(e, wm);       
      }
      finally {
          if(tx !=null){
              tx.rollback();
            }
      }
    }
  
  
  public void unmountRootFolder ( FvHost host, RootFolder folder ) throws WTException {
      unmountRootFolder ( host, folder, false );
  }
  

  /**
   * Unmounts the root folder and all its child folders from the given host. When the
   * host is the default node of a cluster, the mounts on all cluster nodes are deleted too.
   */   
  private void unmountRootFolder ( FvHost host, RootFolder folder, boolean isInternalCall ) 
      throws WTException {
        if ( logger.isDebugEnabled () ) {
            logger.debug ( "Unmounting folder " + folder + " from host " + host + "." );
            logger.debug ( "isInternalCall: " + isInternalCall );
            }
        
        if ( FvClusterServerHelper.isClusterNode ( host ) ) {
                if ( !isInternalCall ) {
                    throw new WTException ( "Invalid Operation. Cannot mount on individual node in a cluster" );
                    }
            }

        Transaction tx = new Transaction ();
        try 
        {
            tx.start();
            
            PersistenceServerHelper.manager.lock ( folder );
            PersistenceServerHelper.manager.lock ( host);
            
            // A host with no mount for this folder raises key 10, and the transaction is rolled
            // back.
            RootMount mount = getMountForRootFolder ( folder, host );
            if ( mount == null ) {
                throw new WTException ( "wt.fv.fvResource", "10", null);
                }

            Enumeration allFileFolders = getFvService ().getAllFoldersForRootFolder ( folder );
            
            //Unmount the children if the folder is not childless.
              if ( allFileFolders != null ) {
                while ( allFileFolders.hasMoreElements () ) {
                    FileFolder child = (FileFolder)allFileFolders.nextElement ();
                    unmountFolder ( host, child, isInternalCall );            
                  }
              }                    
              
            // All cluster hosts of the local site are locked before their mounts are deleted. The
            // default mount is then deleted in the same call as the node mounts.
            if ( FvClusterServerHelper.isDefaultNode ( host ) ) {
                Site localSite = InterSvrComHelper.service.getLocalSite ();
                
                WTCollection qrClusterNodes = FvClusterServerHelper.getAllClusterHosts ( 
                                                                            localSite.getPersistInfo ().getObjectIdentifier () );
                for ( Iterator iterator = qrClusterNodes.persistableIterator (); iterator.hasNext (); ) {
                    FvHost tmpHost = (FvHost)iterator.next ();
                    PersistenceServerHelper.manager.lock ( tmpHost );
                    }

                //Delete the mounts on the cluster nodes together with the default node's mount
                WTHashSet clusterMounts = FvClusterServerHelper.getAllClusterMounts ( localSite, 
                                                                                      folder );
                logger.info ( "Deleting mounts on cluster nodes " + clusterMounts.size () );
                clusterMounts.add ( mount );

                PersistenceHelper.manager.delete ( clusterMounts );
                }
            else {
                PersistenceHelper.manager.delete ( mount );
                }
            
            tx.commit();
            tx = null;
        }
        finally 
        {
            if (tx != null) 
            {
                tx.rollback();
            }        
        }
    }

  public RootFolder updateRootFolder ( RootFolder folder, boolean enabled, boolean readOnly ) throws WTException {
      logger.trace ( "In updateRootFolder " + folder.getName () );
      Transaction tx = new Transaction ();
      try 
      {
          tx.start ();
          // The folder is locked before it is re-read, so the state restored below cannot change
          // before the save in this transaction.
          PersistenceServerHelper.manager.lock ( folder, FvProperties.REVAULTING_LOCK_TIME, 1 );
          // The update works on a freshly restored copy, so only enabled and readOnly change.
          // Other fields of the caller's object are not written back.
          RootFolder restoredFolder = (RootFolder)PersistenceServerHelper.manager.restore ( folder );
          try {
              restoredFolder.setEnabled ( enabled );
              restoredFolder.setReadOnly ( readOnly );
              }
          catch ( WTPropertyVetoException pve ) {
              throw new WTException ( pve );
              }
          PersistenceHelper.manager.save ( restoredFolder );
          logger.trace ( "Updating RootFolder [" + restoredFolder.getName () + "] ReadOnly = " + readOnly + ", Enabled = " + enabled );
          tx.commit ();
          tx = null;
          return restoredFolder;
      }
      finally 
      {
          if (tx != null) 
          {
              tx.rollback();
          }        
      }
  }

  /**
   * Separator strings that updateRootMount checks in list order against a new mount path.
   */
  private static final Vector<String> fileSeperators;
}
