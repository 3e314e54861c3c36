// Stand-in for the platform's WTPart master: the number and name its iterations share.
package wt.part;

import wt.enterprise.Master;
import wt.util.WTException;

public class WTPartMaster extends Master implements wt.generic.GenericizableMaster {
	private static final long serialVersionUID = 1L;

	private wt.generic.GenericType genericType = wt.generic.GenericType.STANDARD;

	@Override
	public wt.generic.GenericType getGenericType() {
		return genericType;
	}

	@Override
	public void setGenericType(wt.generic.GenericType genericType) {
		this.genericType = genericType;
	}

	public static WTPartMaster newWTPartMaster(String number, String name) throws WTException {
		WTPartMaster master = new WTPartMaster();
		master.setNumber(number);
		master.setName(name);
		return master;
	}
}
