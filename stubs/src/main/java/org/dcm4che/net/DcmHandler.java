// Stand-in for the service side of dcm4che 1.x's network layer: what an SCP accepts and how it answers.
package org.dcm4che.net;

import java.io.IOException;

public interface DcmHandler
{
	/**
	 * @return whether an association from callingAET to calledAET may use the abstract syntax
	 */
	boolean accepts(String calledAET, String callingAET, String abstractSyntax);

	Dimse execute(ActiveAssociation as, Dimse rq) throws IOException, DcmServiceException;
}
