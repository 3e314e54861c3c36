// Stand-in for the platform's multi-object attribute value store: the transaction key under which
// objects whose attribute values are not copied forward are put.
package wt.iba.value.service;

public class MultiObjIBAValueDBService {
	public static final String DO_NOT_COPY_FORWARD_IBAS_KEY = MultiObjIBAValueDBService.class.getName() + ".DO_NOT_COPY_FORWARD_IBAS";
}
