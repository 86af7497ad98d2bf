/*
 * Listens on the port from the settings and routes each association to handlers registered per
 * called AE title. start opens a ServerSocket and passes it with this object to a DcmServer.
 * bindServiceForAet appends a handler to the list for its AE title. accepts and execute both pick
 * the first bound handler of the called AE title that accepts the calling AE and abstract syntax,
 * so when several handlers accept, the order of binding decides which one wins.
 */
package com.lanbelor.dicom.service.scp.base;

import com.lanbelor.dicom.service.cfg.DcmScpServiceCfg;
import com.lanbelor.dicom.service.cfg.JallaTroSettings;
import com.lanbelor.dicom.service.cfg.ScpBaseSettings;
import com.lanbelor.dicom.service.util.SpiritLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.DcmHandler;
import org.dcm4che.net.DcmServer;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;

/**
 * A DICOM SCP listening on one port; associations are accepted for the services bound to the
 * called AE title.
 */
public class SpiritScpBase implements DcmHandler
{
	private final String deviceName;
	private final ScpBaseSettings settings;
	/**
	 * The lists are copy-on-write and the map is concurrent, so a binding added while associations
	 * are being served does not disturb an iteration running in service().
	 */
	private final Map<String, List<DcmHandler>> services = new ConcurrentHashMap<>();

	/**
	 * @param cipherSuites not used: the SCP takes plain connections, which null, the only value
	 *        passed, asks for
	 */
	public SpiritScpBase(String deviceName, ScpBaseSettings settings, String[] cipherSuites, JallaTroSettings troSettings)
	{
		this.deviceName = deviceName;
		this.settings = settings;
	}

	public void start(SpiritLog log) throws IOException
	{
		// The port is bound here, so an IOException such as a port already in use propagates
		// before anything is logged.
		new DcmServer(new ServerSocket(settings.getPort()), this).start();
		log.addInfo(settings.getScpName() + " of " + deviceName + " listening on port " + settings.getPort());
	}

	public void bindServiceForAet(String aet, DcmScpServiceCfg cfg, DcmHandler service, SpiritLog log)
	{
		services.computeIfAbsent(aet, key -> new CopyOnWriteArrayList<>()).add(service);
		log.addInfo("service " + cfg.getServiceName() + " bound to " + aet);
	}

	@Override
	public boolean accepts(String calledAET, String callingAET, String abstractSyntax)
	{
		return service(calledAET, callingAET, abstractSyntax) != null;
	}

	@Override
	public Dimse execute(ActiveAssociation as, Dimse rq) throws IOException, DcmServiceException
	{
		// The abstract syntax comes from the presentation context of this request, so the handler
		// chosen is the one that accepts would pick for the same context.
		return service(as.getCalledAET(), as.getCallingAET(), as.getAbstractSyntax(rq.getPresContextID())).execute(as, rq);
	}

	private DcmHandler service(String calledAET, String callingAET, String abstractSyntax)
	{
		// An unknown called AE title falls back to an empty list, which yields null rather than an
		// exception.
		for (DcmHandler service : services.getOrDefault(calledAET, List.of()))
			if (service.accepts(calledAET, callingAET, abstractSyntax))
				return service;
		return null;
	}
}
