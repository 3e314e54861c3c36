// Stand-in for the maker's integration engine certificate lookup interface.
package com.infoengine.procunit;

import java.security.cert.Certificate;

import com.infoengine.util.IEException;

public interface IeCertificateRetriever {
	Certificate retrieveCertificate(String principal) throws IEException;
}
