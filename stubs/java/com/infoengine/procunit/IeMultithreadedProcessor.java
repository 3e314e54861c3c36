// Stand-in for the maker's integration engine request processor interface.
package com.infoengine.procunit;

import java.util.Properties;

import com.infoengine.log.LogWriter;
import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Request;
import com.infoengine.util.IEException;

public interface IeMultithreadedProcessor {
	void initialize(String serviceClassName, LogWriter writer);

	void initialize(String serviceClassName, Properties props, LogWriter writer);

	IeRequest processRequest(Request request) throws IEException;
}
