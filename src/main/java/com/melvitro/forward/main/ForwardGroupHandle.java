package com.melvitro.forward.main;

import com.melvitro.archive.config.ArchiveSharedDeviceCfg;
import com.melvitro.archive.config.forward.BaseForwardCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.archive.log.NanoTimerMap;
import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.forward.ForwardDtoHandle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The orders of one run of a forward group: the queue of fetched orders, and the outcome of each
 * order written to its row. A finished order is deleted, or kept as DONE when the group persists
 * finished orders; a failed one gets its status, error status, retry and last error (and is no
 * longer active once past the retry limit), or is deleted when its error handling says so. FQReview
 * hears of failed and stopped orders.
 */
public class ForwardGroupHandle {

	private final BaseForwardCfg cfg;
	private final ForwardGroup gr;
	private final String group;
	private final ArchiveLogMessage log;
	private final NanoTimerMap nTimerMap = new NanoTimerMap();
	private final ForwardDtoHandle handle = new ForwardDtoHandle();
	private final ArrayList<ForwardObj> queue = new ArrayList<>();
	private final HashSet<Object> seen = new HashSet<>();
	private volatile boolean stopped = false;

	public ForwardGroupHandle(BaseForwardCfg cfg, ForwardGroup gr, String group, ArchiveLogMessage log) {
		this.cfg = cfg;
		this.gr = gr;
		this.group = group;
		this.log = log;
	}

	public synchronized boolean hasNextOrder() {
		return !queue.isEmpty();
	}

	public synchronized ArrayList getNextOrders() {
		ArrayList list = new ArrayList(queue);
		queue.clear();
		return list;
	}

	/**
	 * Queues the fetched orders; an order already fetched in this run is dropped.
	 * @return the number dropped
	 */
	public synchronized int addAll(ArrayList<DtoBase> list) throws Exception {
		int removed = 0;
		for (DtoBase dto : list) {
			if (seen.add(dto.get(0)))
				queue.add(new ForwardObj((ForwardDto) dto, this));
			else
				removed++;
		}
		return removed;
	}

	public void stopForwardGroup() {
		stopped = true;
		gr.setStopped(true);
	}

	public boolean isStopped() {
		return stopped;
	}

	public ForwardGroup getGr() {
		return gr;
	}

	public NanoTimerMap getnTimerMap() {
		return nTimerMap;
	}

	public ArchiveLogMessage getLog() {
		return log;
	}

	public BaseForwardCfg getForwardGrCfg() {
		return cfg;
	}

	/**
	 * An order not run now stays in the table as it is, for a later run of the group.
	 */
	public synchronized void removeUnusedOrder(ForwardObj obj) {
		log.addInfo("order " + obj.getDto().getPk() + " left for a later run of " + group);
	}

	public void orderStart(ForwardObj obj) {
		obj.getDto().setOrderStatus("EXECUTING");
		try {
			ForwardOrderNotifier n = ForwardManag.getInstance().getNotifier();
			if (n != null)
				n.orderStart(obj);
		} catch (Exception e) {
			obj.getLog().addError("FQReview orderStart", e);
		}
	}

	public void orderStopped(ForwardObj obj) {
		obj.addToInfoBuffer("order stopped, group " + group + " is stopped");
		try {
			ForwardOrderNotifier n = ForwardManag.getInstance().getNotifier();
			if (n != null)
				n.orderStopped(obj);
		} catch (Exception e) {
			obj.getLog().addError("FQReview orderStopped", e);
		} finally {
			obj.getLog().log();
		}
	}

	public void orderFinished(ForwardObj obj) {
		orderFinished(obj, true);
	}

	public void orderFinished(ForwardObj obj, boolean stopTimer) {
		ForwardDto dto = obj.getDto();
		try {
			persist(obj);
			if (obj.isHasError() && "FAILED".equals(dto.getOrderStatus())) {
				ForwardOrderNotifier n = ForwardManag.getInstance().getNotifier();
				if (n != null)
					n.orderFailed(obj);
			}
		} catch (Exception e) {
			obj.getLog().addError("ForwardGroupHandle orderFinished " + dto.getPk(), e);
		} finally {
			if (stopTimer && obj.getTimer() != null)
				obj.getTimer().stopTimer();
			obj.getLog().log();
		}
	}

	public synchronized void cstoreOrderFinished(ForwardObj obj) {
		orderFinished(obj);
	}

	private void persist(ForwardObj obj) throws Exception {
		ForwardDto dto = obj.getDto();
		dto.set(ForwardDto.TOUCHED_DATE_TIME, new Timestamp(System.currentTimeMillis()));
		try (DtoConnect connect = new DtoConnect()) {
			connect.create();
			if (obj.isHasError()) {
				if (obj.getDbErrorHandling() == ForwardObj.DBHandling_ERROR_DELETE) {
					connect.delete(dto, handle);
				} else {
					// past the retry limit (an ignored error) is the last time the order is seen
					dto.set(ForwardDto.ACTIVE, dto.getRetry() > ArchiveSharedDeviceCfg.getInstance().getForwardManagerRetryCnt() ? 0 : 1);
					connect.update(dto, handle, ForwardDto.ORDER_STATUS, ForwardDto.ERROR_STATUS, ForwardDto.RETRY,
							ForwardDto.LAST_ERR, ForwardDto.TOUCHED_DATE_TIME, ForwardDto.ACTIVE);
				}
			} else {
				ForwardManag.getInstance().removeErrorGroup(group);
				if (gr.isPersistFinshed()) {
					dto.setOrderStatus("DONE");
					dto.set(ForwardDto.ACTIVE, 0);
					connect.update(dto, handle, ForwardDto.ORDER_STATUS, ForwardDto.ACTIVE, ForwardDto.TOUCHED_DATE_TIME);
				} else {
					connect.delete(dto, handle);
				}
			}
		}
	}
}
