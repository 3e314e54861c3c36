// Stand-in for the command framework's prepare-entity command: reads the filter's attributes of each stored instance into a type instance.
package com.ptc.core.command.common.bean.entity;

import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.ptc.core.command.common.CommandException;
import com.ptc.core.command.server.delegate.ServerCommandDelegateUtility;
import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.common.TypeInstanceIdentifier;
import com.ptc.core.meta.common.impl.WCPersistableInstanceIdentifier;
import com.ptc.core.meta.common.impl.WCTypeInstanceIdentifier;
import com.ptc.core.meta.container.common.AttributeContainerSpec;
import com.ptc.core.meta.type.common.TypeInstance;

import wt.fc.Persistable;
import wt.fc.ReferenceFactory;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class PrepareEntityCommand {
	private TypeInstanceIdentifier[] sources;
	private AttributeContainerSpec filter;
	private Locale locale;
	private TypeInstance[] results;

	public void setSources(TypeInstanceIdentifier[] sources) throws WTPropertyVetoException {
		this.sources = sources;
	}

	public void setFilter(AttributeContainerSpec filter) throws WTPropertyVetoException {
		this.filter = filter;
	}

	public void setLocale(Locale locale) throws WTPropertyVetoException {
		this.locale = locale;
	}

	public TypeInstance[] getResults() {
		return results;
	}

	public PrepareEntityCommand execute() throws WTException {
		results = new TypeInstance[sources.length];
		for (int i = 0; i < sources.length; i++) {
			if (!(sources[i] instanceof WCTypeInstanceIdentifier)
					|| !(((WCTypeInstanceIdentifier) sources[i]).getInstanceIdentifier() instanceof WCPersistableInstanceIdentifier)) {
				throw new CommandException("Not a stored instance: " + sources[i]);
			}
			long oid = ((WCPersistableInstanceIdentifier) ((WCTypeInstanceIdentifier) sources[i]).getInstanceIdentifier()).getOid();
			Persistable p = new ReferenceFactory().getReference("OR:" + sources[i].getTypename() + ":" + oid).getObject();
			Map<AttributeTypeIdentifier, Object> values = new HashMap<>();
			if (filter != null) {
				for (AttributeTypeIdentifier ati : filter.getEntries()) {
					PropertyDescriptor pd = ServerCommandDelegateUtility.getPropertyDescriptor(ati);
					try {
						values.put(ati, pd.getReadMethod().invoke(p));
					} catch (ReflectiveOperationException e) {
						throw new CommandException(e);
					}
				}
			}
			results[i] = values::get;
		}
		return this;
	}
}
