// Stand-in for the platform's WTPart master: the number and name its iterations share.
package wt.part;

import wt.enterprise.Master;
import wt.util.WTException;

public class WTPartMaster extends Master {
	private static final long serialVersionUID = 1L;

	public static WTPartMaster newWTPartMaster(String number, String name) throws WTException {
		WTPartMaster master = new WTPartMaster();
		master.setNumber(number);
		master.setName(name);
		return master;
	}
}
