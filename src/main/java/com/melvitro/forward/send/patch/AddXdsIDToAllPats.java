package com.melvitro.forward.send.patch;

import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.forward.main.ForwardObj;

import java.sql.PreparedStatement;

/**
 * Patch order PATCH_ADD_XDS_IDS: every patient of the archive's studies that has no XDS patient id
 * gets one, its patient id in the XDS affinity domain whose assigning authority (an OID) is the
 * order's destination: "&lt;patient id&gt;^^^&amp;&lt;OID&gt;&amp;ISO".
 */
public class AddXdsIDToAllPats {

	public AddXdsIDToAllPats(ForwardObj obj) throws Exception {
		String domain = obj.getDto().getDestination();
		if (domain == null)
			throw new Exception("PATCH_ADD_XDS_IDS without an assigning authority (destination)");
		try (DtoConnect c = new DtoConnect()) {
			c.create();
			try (PreparedStatement ps = c.getConnection().prepareStatement(
					"UPDATE study SET xds_pat_id = CONCAT(pat_uid, '^^^&', ?, '&ISO') WHERE pat_uid IS NOT NULL AND xds_pat_id IS NULL")) {
				ps.setString(1, domain);
				obj.addToInfoBuffer("PATCH_ADD_XDS_IDS: " + ps.executeUpdate() + " studies got an XDS patient id");
			}
		}
	}
}
