package com.melvitro.forward.main;

import com.melvitro.archive.config.ArchiveSharedDeviceCfg;
import com.melvitro.archive.config.device.DcmDeviceCfg;
import com.melvitro.cfg.ConfigProps;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the forward queue: one ForwardGroup thread per group with orders, started by notify(group)
 * and, once start() ran, for every group with orders waiting in the table, every
 * "ForwardManagerPollSeconds" (default 10). It keeps the running groups and the error groups.
 */
public class ForwardManag {

	private static final Logger logger = Logger.getLogger("archive");

	private static final ForwardManag instance = new ForwardManag();

	private final HashMap<String, ForwardGroup> runningGroups = new HashMap<>();
	private final HashSet<String> notifiedWhileRunning = new HashSet<>();
	private final HashSet<String> errorGroups = new HashSet<>();
	private Thread poller = null;

	public static ForwardManag getInstance() {
		return instance;
	}

	/**
	 * Starts the groups with orders waiting now and, on a daemon thread, again each poll interval.
	 */
	public synchronized void start() {
		if (poller != null)
			return;
		poller = new Thread("ForwardManag") {
			public void run() {
				while (true) {
					try {
						notifyWaitingGroups();
					} catch (Exception e) {
						logger.log(Level.WARNING, "ForwardManag poll", e);
					}
					try {
						Thread.sleep(ConfigProps.getInt("ForwardManagerPollSeconds", 10) * 1000L);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	private void notifyWaitingGroups() throws Exception {
		ArrayList<String> groups = new ArrayList<>();
		try (DtoConnect connect = new DtoConnect()) {
			connect.create(1);
			boolean local = DcmDeviceCfg.getInstance().isForwardManagerUseLocalHostName();
			try (PreparedStatement ps = connect.getConnection().prepareStatement(
					"SELECT DISTINCT forward_group FROM forward_order WHERE active = ?" + (local ? " AND exec_host = ?" : ""))) {
				ps.setInt(1, 1);
				if (local)
					ps.setString(2, java.net.InetAddress.getLocalHost().getHostName());
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next())
						groups.add(rs.getString(1));
				}
			}
		}
		for (String g : groups)
			notify(g);
	}

	/**
	 * Starts the group's thread unless it runs; a running group is started again when it ends.
	 */
	public synchronized void notify(String group) {
		if (runningGroups.containsKey(group)) {
			notifiedWhileRunning.add(group);
			return;
		}
		try {
			runningGroups.put(group, new ForwardGroup(group, ArchiveSharedDeviceCfg.getInstance().getForwardManagerRetryCnt(), true));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "ForwardManag can't start group " + group, e);
		}
	}

	public synchronized void removeFromTableRunningGroups(ForwardGroup gr) {
		if (runningGroups.get(gr.getGroup()) == gr)
			runningGroups.remove(gr.getGroup());
		if (notifiedWhileRunning.remove(gr.getGroup()))
			notify(gr.getGroup());
	}

	public synchronized boolean isRunning(String group) {
		return runningGroups.containsKey(group);
	}

	public int groupThreadCount(String group) {
		return ConfigProps.getInt("ForwardGroupThreadCount." + group, ConfigProps.getInt("ForwardGroupThreadCount", 1));
	}

	public boolean isGroupPersistFinshedOrders(String group) {
		return ConfigProps.getBoolean("ForwardGroupPersistFinished." + group,
				ConfigProps.getBoolean("ForwardGroupPersistFinished", false));
	}

	/**
	 * The error handling type of an error that no non-blocking error matches.
	 */
	public String defaultErrorBehavior(String group) {
		return ConfigProps.get("ForwardDefaultErrorBehavior." + group,
				ConfigProps.get("ForwardDefaultErrorBehavior", "ERROR_BLOCKING"));
	}

	/**
	 * A group is an error group while a blocking error stopped it, or when its failed order used up
	 * its retries on a blocking error (retry = ForwardManagerRetryCnt; an ignored error leaves retry past it).
	 */
	public synchronized boolean isErrorGroup(String group, boolean tableOnly, ErrorGroupInfo info) {
		return errorGroups.contains(group)
				|| (!tableOnly && info.getRetry() != null && info.getRetry() == ArchiveSharedDeviceCfg.getInstance().getForwardManagerRetryCnt());
	}

	public synchronized void addErrorGroups(ForwardDto dto, long time) {
		errorGroups.add(dto.getForwardGroup());
	}

	public synchronized void removeErrorGroup(String group) {
		errorGroups.remove(group);
	}

	/**
	 * The FQReview notifier for the URL of the setting "FQReviewUrl"; null when it is not set.
	 */
	public ForwardOrderNotifier getNotifier() throws Exception {
		String url = ConfigProps.get("FQReviewUrl", null);
		return url == null ? null : new ForwardOrderNotifier(new URL(url));
	}
}
