/*
 * Queries every file location in the patient's studies whose SOP class matches the given UID. For
 * each row it inserts a KOS_TO_SUB_SET order carrying that file's bytes and the patch order's
 * group, service and destination. The group is notified once at the end.
 */
package com.melvitro.forward.send.patch;

import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.forward.ForwardDtoHandle;
import com.melvitro.forward.main.ForwardManag;
import com.melvitro.forward.main.ForwardObj;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Patch order PATCH_RESEND_XDS_DOCS: each Key Object Selection document that the archive holds for
 * the order's patient is submitted to XDS again, by a KOS_TO_SUB_SET order in the patch order's
 * group, with its service and destination.
 */
public class ResendXdsDocsForPatient {

	public ResendXdsDocsForPatient(ForwardObj obj) throws Exception {
		ForwardDto patch = obj.getDto();
		Vector handles = new Vector();
		handles.add(new ForwardDtoHandle());
		int n = 0;
		try (DtoConnect c = new DtoConnect()) {
			c.create();
			// Each matching file location row makes one order, so an instance stored in two
			// locations yields two orders.
			try (PreparedStatement ps = c.getConnection().prepareStatement("SELECT study.study_iuid, series.series_iuid, file_location.file_path"
					+ " FROM study JOIN series ON series.study_fk = study.pk JOIN file_location ON file_location.series_fk = series.pk"
					+ " WHERE study.pat_uid = ? AND file_location.sop_cuid = ?")) {
				// A null patient UID compares as unknown in SQL, so no row matches and n stays 0.
				ps.setString(1, patch.getPatUid());
				ps.setString(2, "1.2.840.10008.5.1.4.1.1.88.59");
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						ForwardDto dto = new ForwardDto();
						dto.set(ForwardDto.FORWARD_TYPE, "KOS_TO_SUB_SET");
						dto.set(ForwardDto.FORWARD_GROUP, patch.getForwardGroup());
						dto.set(ForwardDto.PAT_UID, patch.getPatUid());
						dto.set(ForwardDto.STY_UID, rs.getString(1));
						dto.set(ForwardDto.SER_UID, rs.getString(2));
						dto.set(ForwardDto.SERVICE_CFG_NAME, patch.getServiceCfgName());
						dto.set(ForwardDto.DESTINATION, patch.getDestination());
						// A missing or unreadable file throws and stops the loop after the orders
						// already inserted.
						dto.set(ForwardDto.DATA_FILE, Files.readAllBytes(new File(rs.getString(3)).toPath()));
						dto.setMappedExecHost();
						c.insert(dto, handles);
						n++;
					}
				}
			}
		}
		obj.addToInfoBuffer("PATCH_RESEND_XDS_DOCS: " + n + " KOS_TO_SUB_SET orders for " + patch.getPatUid());
		// Nothing is notified when no order was created.
		if (n > 0)
			ForwardManag.getInstance().notify(patch.getForwardGroup());
	}
}
