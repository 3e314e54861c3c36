package wt.fv.replica;

import wt.method.RemoteInterface;

/**
 * The replica side of file vault replication, as clients see it through ReplicaHelper.service.
 * Downloads and stores from other sites reach it over the HTTP gateway (StandardReplicaService's
 * static doDownload, doIndirectDownLoad, storeStreamOnReplica, ...).
 */
@RemoteInterface
public interface ReplicaService {
}
