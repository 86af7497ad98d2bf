package com.melvitro.forward.send.patch;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.forward.main.ForwardManag;

import java.sql.PreparedStatement;

/**
 * Patch orders PATCH_CREA_RESEND_*: the finished orders (DONE, kept by the group) of the patch
 * order's group, of its patient when it names one, are created again as new orders of the group:
 * _XDS_ORDERS the XDS orders (KOS_TO_SUB_SET, XDS_APDAPTER-FW), _PIX_ORDERS the HL7 orders that
 * feed patient identities (HL7_FW, SIMPLE_HL7_FW), _ORDERS all but patch orders.
 */
public class CreateResendOrdersPatch {

	public CreateResendOrdersPatch(ArchiveLogMessage log, ForwardDto dto) throws Exception {
		String types = dto.getForwardType().equals("PATCH_CREA_RESEND_XDS_ORDERS") ? " AND forward_type IN ('KOS_TO_SUB_SET', 'XDS_APDAPTER-FW')"
				: dto.getForwardType().equals("PATCH_CREA_RESEND_PIX_ORDERS") ? " AND forward_type IN ('HL7_FW', 'SIMPLE_HL7_FW')"
				: " AND forward_type NOT LIKE 'PATCH\\_%'";
		String cols = "forward_type, pat_uid, sty_uid, ser_uid, destination, called, calling, forward_group, service_cfg_name, data_file, props, creation_node, exec_host";
		try (DtoConnect c = new DtoConnect()) {
			c.create();
			try (PreparedStatement ps = c.getConnection().prepareStatement("INSERT INTO forward_order (creation_date_time, " + cols + ") SELECT ?, " + cols
					+ " FROM forward_order WHERE forward_group = ? AND active = 0 AND order_status = 'DONE'" + types
					+ (dto.getPatUid() != null ? " AND pat_uid = ?" : ""))) {
				ps.setLong(1, System.currentTimeMillis());
				ps.setString(2, dto.getForwardGroup());
				if (dto.getPatUid() != null)
					ps.setString(3, dto.getPatUid());
				int n = ps.executeUpdate();
				log.addInfo(dto.getForwardType() + ": " + n + " orders created again in " + dto.getForwardGroup());
				if (n > 0)
					ForwardManag.getInstance().notify(dto.getForwardGroup());
			}
		}
	}
}
