package com.melvitro.forward.send.proxy;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.forward.handler.proxy.ProxySoapFwHandler;

/**
 * A SPROX_ order: processed as the ProxySoap handler processes its orders.
 */
public class ProxyForward {

	private final ForwardDto dto;
	private final ArchiveLogMessage log;

	public ProxyForward(ForwardDto dto, ArchiveLogMessage log) {
		this.dto = dto;
		this.log = log;
	}

	public void process() throws Exception {
		new ProxySoapFwHandler().processEntry(log, dto, null);
	}
}
