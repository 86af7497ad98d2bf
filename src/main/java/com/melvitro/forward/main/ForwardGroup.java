/*
 * Runs one forward group as its own thread: it reads that group's active forward orders from the
 * database in packages and hands each package to a new ForwardOrderSender. The constructor
 * resolves the group config, builds the ForwardGroupHandle, creates an optional thread pool and
 * then starts the thread. run() asks searchNextOrders for a new package whenever the handle has no
 * queued orders, and it stops when getNextOrders returns nothing. One connection and fetcher are
 * kept across packages, so each search continues the same result set until selectFinished is set.
 * When it ends, run() may ask the manager to search the group again, removes itself from the
 * running groups and records throughput on the transaction timer.
 */
package com.melvitro.forward.main;

import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;
import com.melvitro.archive.config.device.DcmDeviceCfg;
import com.melvitro.archive.config.forward.BaseForwardCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.archive.log.NanoTimer;
import com.melvitro.archive.log.NanoTimerMap;
import com.melvitro.archive.log.TimerException;
import com.melvitro.archive.log.transaction.TransactionTimer;
import com.melvitro.cfg.ConfigProps;
import com.melvitro.cfg.db.MySqlSpecializer;
import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.base.connect.DtoSqlFetcher;
import com.melvitro.dto.filelocation.FileLocationDto;
import com.melvitro.dto.filelocation.FileLocationDtoHandle;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;
import com.melvitro.dto.filter.FilterGroup;
import com.melvitro.dto.filter.FilterValue;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.forward.ForwardDtoHandle;
import com.melvitro.dto.series.SeriesDto;
import com.melvitro.dto.series.SeriesDtoHandle;
import com.melvitro.dto.study.StudyDto;
import com.melvitro.dto.study.StudyDtoHandle;
import com.melvitro.forward.send.ForwardOrderSender;
import com.melvitro.log.base.Action;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * One instance serves one group string for its whole life; the counters and the open fetcher are
 * instance state that only this thread's run() loop advances.
 */
public class ForwardGroup extends Thread {

	/**
	 * The full group key, which may carry a "|-|" suffix; that full key is used for the database
	 * filter, the handle and the manager calls.
	 */
	private String group = "";
	private ForwardGroupHandle orderGroup = null;

	private boolean isStopped = false;
	private ArchiveLogMessage log = null;

	private FileLocationDtoHandle fileLocationDtoHandle = new FileLocationDtoHandle();

	private SeriesDtoHandle seriesDtoHandle = new SeriesDtoHandle();
	private StudyDtoHandle studyDtoHandle = new StudyDtoHandle();

	/**
	 * Kept open across searchNextOrders calls so the fetcher's cursor resumes where the previous
	 * package stopped; it is removed once the select is finished and again in run()'s cleanup.
	 */
	private DtoConnect connect = null;
	private DtoSqlFetcher fetcher = null;

	/**
	 * Once true, searchNextOrders reads no more rows. It is set on an empty package, an error
	 * order, a search exception or any setStopped call.
	 */
	private boolean selectFinished = false;
	private int retryCnt = 0;
	/**
	 * Only when this is true does isErrorOrder check a FAILED first order against the manager's
	 * error-group rules.
	 */
	private boolean isFirstSearch = true;

	private long start = System.currentTimeMillis();

	/**
	 * packageNr counts non-empty packages. allOrdCnt counts orders after duplicates are dropped by
	 * the handle, while fetchedOrdCnt counts raw rows and is what run() compares with the row cap.
	 */
	private int packageNr = 0;
	private int allOrdCnt = 0;
	private int fetchedOrdCnt = 0;
	/**
	 * Snapshot of allOrdCnt taken just before the latest package is added.
	 */
	private int lastPackageAllOrdCnt = 0;
	private int lastPackageOrdCnt = 0;
	private TransactionTimer transTimer = null;

	public static final String TimerName_FetchNextpackageFromDB = "[ fetch orders from DB & upd to 'PREPARED' ]";

	/**
	 * Stays null unless the manager reports more than one thread for the group; null means
	 * synchronous mode.
	 */
	private ThreadPoolExecutor executers = null;

	private boolean persistFinshed = false;

	private ForwardOrderSender sender = null;

	public ForwardGroup(String group, int retryCnt, boolean isFirstSearch)
			throws Exception {
		try {

			this.retryCnt = retryCnt;
			this.isFirstSearch = isFirstSearch;

			this.log = new ArchiveLogMessage(STLType.Daemon.name(),
					STLDevice.SpiritQueue.name(),
					STLActor.ForwardQueue.name(), group, new Action(
							"process group"), "run forward group :" + group);

			transTimer = log.addOrCreateTransactionTimer("[ ForwardGroup ] "
					+ group);

			TransactionTimer trans = transTimer
					.addChild("[ init and start thread for ForwardGroup ]");

			fileLocationDtoHandle.setOutPutListener(log);

			seriesDtoHandle.setOutPutListener(log);
			studyDtoHandle.setOutPutListener(log);

			BaseForwardCfg grCfg = null;

			String groupInt = null;

			// Only the text before the first delimiter selects the config. For example, "CT|-|2"
			// looks up "CT", while "CT|-|2" itself stays the group name everywhere else.
			if (group.indexOf("|-|") > -1) {

				groupInt = group.substring(0,
						group.indexOf("|-|"));

				log.finest("having " + "DEFAULT_GROUP_DELIM - start to handle group :"
						+ groupInt);

				grCfg = DcmDeviceCfg.getInstance().getStoreForwardGroupCfg(
						groupInt);

			} else {

				log.finest("having configured storeForwardGroup :" + group);

				grCfg = DcmDeviceCfg.getInstance().getStoreForwardGroupCfg(
						group);

			}

			// With no stored config, a default BaseForwardCfg is built from the full group string.
			if (grCfg == null) {

				log.addFine("#SpiritFQ-ForwardGroup# no StoreForwardGroupCfg found use "
						+ "BaseForwardCfg for GR: " + group);

				grCfg = new BaseForwardCfg(group);
			}

			this.orderGroup = new ForwardGroupHandle(grCfg, this, group, log);

			this.group = group;

			int threadCnt = ForwardManag.getInstance()
					.groupThreadCount(group);

			// The pool is fixed-size (core equals max) with an unbounded queue, so extra tasks
			// wait instead of being rejected. A count of 0 or 1 leaves executers null.
			if (threadCnt > 1) {

				log.info("#SpiritFQ-ForwardGroup# use ThreadPoolExecutor " + "with COUNT :"
						+ threadCnt);

				executers = new ThreadPoolExecutor(threadCnt, threadCnt,
						120000L, TimeUnit.MILLISECONDS,
						new LinkedBlockingQueue());

			}

			if (executers == null) {
				log.info("#SpiritFQ-ForwardGroup# found NO ThreadPoolExecutor - "
						+ "working in synch mode ");
			}

			persistFinshed = ForwardManag.getInstance()
					.isGroupPersistFinshedOrders(group);

			log.addInfo("#SpiritFQ-ForwardGroup# run new ForwardGroupThread :" + group + " / FG.hash: " + this.hashCode() + ", "
					+ Calendar.getInstance().getTime() + ", threadCnt :"
					+ threadCnt + ", persistFinshed :" + persistFinshed);

			// Every field that run() reads is assigned above, so the thread is started last. run()
			// may already be executing when the init timer stops below.
			start();

			trans.stopTimer();

		} catch (Exception e) {

			// The error is logged and rethrown. If it happens before start(), the thread never
			// runs.
			log.addError("error run forward group :" + group, e);

			throw e;

		}

	}

	@Override
	public void run() {

		try {

			while (true) {

				// A new package is read only after the handle's queue is empty. Once
				// selectFinished is set, the search adds nothing and the empty result below ends
				// the loop.
				if (!orderGroup.hasNextOrder()) {

					searchNextOrders();
				}

				ArrayList list = orderGroup.getNextOrders();

				if (list != null && list.size() != 0) {
					
					prepareSendOrders(list);
					
				} else {

					log.addInfo("#SpiritFQ-ForwardGroup# -> run no more orders ( F I N I S H E D ) :"
							+ group);

					break;
				}

			}

		} catch (Exception e) {

			// Any failure stops the whole group through the handle; the cleanup below still runs.
			log.addError("Error ForwardGroup run: " + e.getMessage(), e);

			orderGroup.stopForwardGroup();

		} finally {

			try {

				try {

					// The select is capped at MaxDTORowsInOneConnection, both by setStopJdbcRow
					// and, on MySQL, by LIMIT. A total of fetched rows (duplicates included) equal
					// to that cap means more orders may be waiting, so the manager is notified to
					// search this group again. For example, with a cap of 5000, exactly 5000 rows
					// trigger a re-search and 4999 do not.
					if (fetchedOrdCnt == DcmDeviceCfg.getInstance()
							.getForwardMaxDTORowsInOneConnection()) {

						log.addInfo("#SpiritFQ-ForwardGroup# -> last fetched OrderCount '" + fetchedOrdCnt
								+ "' << EQUALS >> MaxDTORowsInOneConnection '" + DcmDeviceCfg.getInstance()
								.getForwardMaxDTORowsInOneConnection()
								+ "' - perform AutoResearch... ");

						ForwardManag.getInstance()
								.notify(orderGroup.getGr().getGroup());
					} else {

						log.addInfo("#SpiritFQ-ForwardGroup# -> last fetched OrderCount '" + fetchedOrdCnt
								+ "'  << NOT EQUALS >> MaxDTORowsInOneConnection '" + DcmDeviceCfg.getInstance()
								.getForwardMaxDTORowsInOneConnection()
								+ "' - NO AutoResearch... ");

					}

					// The group is deregistered only after the re-search notification has been
					// sent.
					ForwardManag.getInstance().removeFromTableRunningGroups(
							this);

				} catch (Exception e) {

					log.addError("ForwardGroup " + "removeFromTableRunningGroups :", e);

				}

				// Releases the shared connection if it is still held after the search loop.
				if (connect != null) {
					try {
						connect.remove();
					} catch (Exception e) {
						log.addError("Error closing DtoConnect", e);
					}
				}

				String stat;

				long doneIn = System.currentTimeMillis() - getStart();

				// Overall rate, for example 3000 orders in 60000 ms gives 50 msg/sec and 3000
				// msg/min. A zero duration gives Infinity or NaN in double arithmetic rather than
				// an exception.
				double msgInSec = getAllOrdCnt() / (doneIn / (double) 1000);

				stat = ", packages-done :" + getPackageNr()
						+ ", ord's-done :" + getAllOrdCnt() + ", msg/sec: "
						+ (float) msgInSec + ", msg/min: "
						+ (float) (msgInSec * 60);

				transTimer.changeID("[ FQGrThread '" + group + "' ], " + stat);

				NanoTimerMap nt = orderGroup.getnTimerMap();

				// A second rate uses only the time spent in the fetch timer. For example, 3000
				// orders over 1500 ms of fetching gives 2000 DbOrd/sec, which is written into the
				// timer's name before the timer map is attached to transTimer.
				if (nt.nanoTimerExists(TimerName_FetchNextpackageFromDB)) {

					try {

						NanoTimer nanoT = nt
								.getNanoTimer(TimerName_FetchNextpackageFromDB);

						msgInSec = getAllOrdCnt() / ((double) nanoT.getMilliTime() / 1000);

						nt.renameNanoTimer(TimerName_FetchNextpackageFromDB,
								TimerName_FetchNextpackageFromDB + ", '"
										+ getAllOrdCnt()
										+ "' orders fetched from DB in '"
										+ getPackageNr() + "' packages, "
										+ "DbOrd/sec '" + (float) msgInSec + "'");

					} catch (TimerException e) {
						log.addError("Error renameNanoTimer ", e);
					}

				}

				nt.setNanoTimerMapToTransactionTimer(transTimer);

				transTimer.stopTimer();

			} finally {

				// Placed in an inner finally so the log is written even if the statistics step
				// throws.
				log.log();

			}

		}

	}

	public boolean isStopped() {
		return isStopped;
	}

	/**
	 * Every call also marks the select finished, whatever the argument, so the read loop in
	 * searchNextOrders ends and the next search returns no orders.
	 */
	public void setStopped(boolean isStopped) {
		this.isStopped = isStopped;
		log.addInfo("#SpiritFQ-ForwardGroup# ->  stopped " + getGroup() + " set select finished to true !! isStop: " + isStopped + " / FG.hash: " + this.hashCode());
		selectFinished = true;
	}

	public ArchiveLogMessage getLog() {
		return log;
	}

	public String getGroup() {
		return group;
	}

	public boolean isSelectFinished() {
		return selectFinished;
	}

	public long getStart() {
		return start;
	}

	/**
	 * File locations are resolved first, and the sender is built from them, the package and the
	 * shared handle; the sender object is not kept here.
	 */
	private void prepareSendOrders(ArrayList list) throws Exception {

		ForwardOrderInfo forwardOrderInfo = getFileLocations(list);

		new ForwardOrderSender(forwardOrderInfo,
				list, this.orderGroup);

	}

	public ThreadPoolExecutor getExecuters() {
		return executers;
	}

	/**
	 * Builds one query over study, file location and series for the IMG_FORWARD orders in the
	 * package. The result maps each study UID plus series UID to its file locations and also lists
	 * the studies found. Orders of other types add nothing.
	 */
	private ForwardOrderInfo getFileLocations(ArrayList list)  throws Exception {

		DtoConnect connect = new DtoConnect();


		log.addFine("getFileLocations ....");

		Filter f = null;

		FilterElement feFileLoc = null;
		FilterElement feSer = null;
		FilterElement feSty = null;


		FilterGroup stGr = null;
		FilterGroup seGr = null;

		// Records UIDs already placed in an OR group, so each study or series UID is added once.
		// Study and series UIDs share this one key set.
		HashMap mapCon = new HashMap();

		HashMap<String,ArrayList<FileLocationDto>> mapFileLoc = new HashMap();

		ArrayList<StudyDto> listSty = new ArrayList<>();

		ForwardObj forObj = null;

		for (int i = 0; i < list.size(); i++) {

			forObj = (ForwardObj) list.get(i);

			if (forObj.getDto().getForwardType()
					.equals("IMG_FORWARD")) {

				// The first image order creates the filter and both OR groups. Only that order's
				// service config name filters file locations, on field 21.
				if (f == null) {

					f = new Filter();

					f.setOutPutListener(log);

					feSty = f.createFetchResultAndRelation(studyDtoHandle);
					feFileLoc = f.createFetchResultAndRelation(
							fileLocationDtoHandle);
					feSer = f.createFetchResultAndRelation(seriesDtoHandle);

					// numeric arguments are DTO field indexes
					seriesDtoHandle.addToTmpReturnFields(0);
					seriesDtoHandle.addToTmpReturnFields(4);
					seriesDtoHandle.addToTmpReturnFields(1);

					studyDtoHandle.addToTmpReturnFields(0);
					studyDtoHandle.addToTmpReturnFields(2);

					FilterValue fv;

					fv = new FilterValue(2, "=",
							forObj.getDto().getStyUid());

					stGr = feSty.createORFilterGroup(fv);

					FilterValue fv2 = new FilterValue(4, "=",
							forObj.getDto().getSerUid());

					seGr = feSer.createORFilterGroup(fv2);

					if (forObj.getDto().getServiceCfgName() != null) {
						FilterValue fv1 = new FilterValue(
								21, "=",
								forObj.getDto().getServiceCfgName());
						feFileLoc.createORFilterGroup(fv1);
					}

					mapCon.put(forObj.getDto().getStyUid(), null);
					mapCon.put(forObj.getDto().getSerUid(), null);

				} else {


					// Later orders only extend the OR groups. For example, orders (S1,A), (S1,B)
					// and (S2,C) give study values S1, S2 and series values A, B, C.
					if (!mapCon.containsKey(forObj.getDto().getStyUid())) {
						stGr.setORValue(new FilterValue(2, "=",
								forObj.getDto().getStyUid()));

						mapCon.put(forObj.getDto().getStyUid(), null);
					}

					if (!mapCon.containsKey(forObj.getDto().getSerUid())) {
						seGr.setORValue(new FilterValue(4,
								"=", forObj.getDto().getSerUid()));

						mapCon.put(forObj.getDto().getSerUid(), null);
					}

				}

			}

		}


		try {

			// With no image orders, an empty result is returned without opening a connection.
			if (f == null) {
				return new ForwardOrderInfo(mapFileLoc, listSty);
			}

			connect.create(1);

			DtoSqlFetcher fetcher = new DtoSqlFetcher(connect, f);

			ArrayList listSt = fetcher.all();

			for (int i = 0; i < listSt.size(); i++) {

				StudyDto sty = (StudyDto) listSt.get(i);
				// Every returned study is listed, including studies with no series.
				listSty.add(sty);

				ArrayList listSer = sty.getSeries();

				if (listSer == null || listSer.size() == 0) {
					log.addWarn("getFileLocations ... no series found for sty ....... " + sty);
					continue;
				}

				for (int j = 0; j < listSer.size(); j++) {

					SeriesDto serDto = (SeriesDto) listSer.get(j);

					ArrayList<FileLocationDto> listFL = serDto.getFileLocations();

					if (listFL == null || listFL.size() == 0) {
						log.addWarn("getFileLocations ... no FileLocation found for ser................ " + serDto);
					} else {

						if (listFL.size() != 1) {
							log.addWarn("getFileLocations ... more than"
									+ " one fl found for ser use first one ... " + (serDto.toStringDto(true, true)));
						}

						// The key is a plain concatenation with no separator, e.g. study "1.2" and
						// series "3.4" give "1.23.4". The whole location list is stored even when
						// it has several entries.
						mapFileLoc.put(sty.getStudyUID() + serDto.getSeriesUID(),
								listFL);

					}

				}

			}

		} finally {

			// This local connection is always removed; an error on removal is only logged.
			try {
				if (connect != null) {
					connect.remove();
				}
			} catch (Exception e) {
				log.addError("DtoConnect remove error : ",
						e);
			}

		}

		return new ForwardOrderInfo(mapFileLoc, listSty);

	}

	/**
	 * Returns one package per call. The first call opens the connection and builds the fetcher,
	 * and later calls reuse both. Results go into the handle through addAll, and the counters are
	 * updated.
	 */
	private void searchNextOrders() throws Exception {

		long stop = System.currentTimeMillis();

		long exectuedSQL = 0;

		// The SQL-execution timer starts only when a new connection is made and stops only after
		// the fetcher is built.
		if (connect == null) {

			orderGroup
					.getnTimerMap()
					.startTimer(
							"[ Execute DtoSqlFetcher ]" + " -> execute sql",
							false);

			connect = new DtoConnect();

		}

		try {

			if (fetcher == null) {

				log.addInfo("#SpiritFQ-ForwardGroup# -> searchNextOrders (initNewFetcher) for group >" + group);

				ForwardDtoHandle handle = new ForwardDtoHandle();

				Filter f = new Filter();

				log.addInfo("searchOrders set FetchDTORows"
						+ " .... to :"
						+ DcmDeviceCfg.getInstance()
								.getForwardFetchDTORows()
						+ ", ForwardMaxDTORowsInOneConnection :"
						+ DcmDeviceCfg.getInstance()
								.getForwardMaxDTORowsInOneConnection());

				f.setFetchDTORows(DcmDeviceCfg.getInstance()
						.getForwardFetchDTORows());

				// Both the JDBC stop row and the MySQL LIMIT use the same maximum. run() depends
				// on this when it compares the total of fetched rows against it.
				f.setStopJdbcRow(DcmDeviceCfg.getInstance()
						.getForwardMaxDTORowsInOneConnection());

				f.setOutPutListener(log);

				handle.setOutPutListener(log);

				FilterElement fe = f.createFetchResultAndRelation(handle);

				// Orders come back sorted by creation time, and the filter keeps only active rows
				// of this group.
				fe.createOrderBy(ForwardDto.CREATION_DATE_TIME, true);

				FilterValue fv1 = new FilterValue(ForwardDto.FORWARD_GROUP, "=",
						group);

				FilterGroup fg = fe.createANDFilterGroup(fv1);

				fg.setANDValue(new FilterValue(
						ForwardDto.ACTIVE, "=", new Integer(1)));

				// When enabled, only orders whose execution host matches this machine's host name
				// are read.
				if (DcmDeviceCfg.getInstance()
						.isForwardManagerUseLocalHostName()) {

					FilterValue ffv = new FilterValue(
							ForwardDto.EXEC_HOST, "=", InetAddress
									.getLocalHost().getHostName());

					fg.setANDValue(ffv);
				}

				if (ConfigProps.specialize(f.getDataSourceCfg()) instanceof MySqlSpecializer) {

					log.fine("found MySqlSpecializer - use LIMIT ......");

					// On MySQL the generated SQL gets a LIMIT equal to the stop row, which keeps
					// the row cap in the query itself.
					f.setExtSql(f.createSQLString()
							+ " LIMIT "
							+ DcmDeviceCfg.getInstance()
									.getForwardMaxDTORowsInOneConnection());

				}

				connect.create(1);

				this.fetcher = new DtoSqlFetcher(connect, f);

				orderGroup.getnTimerMap().stopTimer(
						"[ Execute DtoSqlFetcher ]" + " -> execute sql");

				exectuedSQL = System.currentTimeMillis() - stop;
			}

			orderGroup.getnTimerMap().startTimer(
					TimerName_FetchNextpackageFromDB, false);

			DtoBase dto = null;

			ArrayList<DtoBase> list = new ArrayList<>();

			log.addInfo("#SpiritFQ-ForwardGroup# -> searchNextOrders read nextOrders for >" + group + ", stopped >" + isStopped() + ", " +
					"selectFinished >" + selectFinished);

			// Reading stops when the group is stopped, the select is finished, the fetcher is
			// exhausted or the package reaches FetchDTORows. For example, with 500 per package and
			// 1200 matching rows, calls return 500, 500 and 200, and then an empty read finishes
			// the select.
			while (!isStopped() && !selectFinished && (dto = fetcher.next()) != null) {

				list.add(dto);

				if (log.shouldLog(Level.FINE)) {
					log.addFine("#SpiritFQ-ForwardGroup# -> get entry from" + " SqlFetchter :" + FwToString((ForwardDto) dto));
				}

				if (list.size() >= DcmDeviceCfg.getInstance()
						.getForwardFetchDTORows()) {

					log.addInfo("#SpiritFQ-ForwardGroup# -> searchNextOrders package complete, packageNr :"
							+ (packageNr + 1) + ", packageSize :" + list.size()
							+ ", ... break loop ...");

					break;
				}
			}

			log.addFine("#SpiritFQ-ForwardGroup# -> searchNextOrders read nextOrders done" + " for >" + group + ".... " +
					"found >" + list.size() + " orders ...");

			lastPackageAllOrdCnt = allOrdCnt;

			// Only the first row is checked as an error order. If it is one, the whole package is
			// dropped and the select ends.
			if (list.size() == 0 || isErrorOrder((ForwardDto) list.get(0))) {

				log.addInfo("#SpiritFQ-ForwardGroup# -> searchNextOrders" + " no orders found ...... selectFinished" + " !!! ,  packageNr :" + packageNr + ", allOrdCnt :" + allOrdCnt);

				list.clear();

				selectFinished = true;
			} else {

				packageNr++;
				allOrdCnt += list.size();
				fetchedOrdCnt += list.size();
				
				lastPackageOrdCnt = list.size();

				log.addInfo("#SpiritFQ-ForwardGroup# -> searchNextOrders orders FOUND"
						+ " ... create next package, size :" + list.size() + ", packageNr :" + packageNr
						+ ", " + "allOrdCnt :" + allOrdCnt);

				// addAll reports how many orders it dropped as duplicates. They are subtracted
				// from allOrdCnt and lastPackageOrdCnt but not fetchedOrdCnt. For example, 500
				// rows with 3 dropped add 497 and 500.
				int removedOrders = orderGroup.addAll(list);

				if (removedOrders > 0) {

					allOrdCnt -= removedOrders;
					lastPackageOrdCnt -= removedOrders;

					log.addInfo("#SpiritFQ-ForwardGroup# -> ForwardGroupHandle" + " removed orders on orderGroup.addAll ( C-Store instance duplication ) sizeRemoved :" + removedOrders
							+ "new packageSize : " + lastPackageOrdCnt
							+ ", " + "new allOrdCnt :" + allOrdCnt);
				}
			}

		} catch (Exception e) {

			// The select is marked finished so the finally block removes the connection. The
			// wrapped exception makes run() stop the group.
			selectFinished = true;

			log.addError("Error ForwardGroup searchNextOrders : "
					+ e.getMessage());

			throw new Exception(e);

		} finally {

			try {

				// The connection is removed only once the select is finished; otherwise it stays
				// open for the next package.
				if (selectFinished) {

					log.addInfo("#SpiritFQ-ForwardGroup# -> searchNextOrders !! FINISHED !! packageCnt :"
							+ packageNr
							+ ", allOrdCnt :"
							+ allOrdCnt
							+ " - All done in :"
							+ (System.currentTimeMillis() - stop)
							+ ".ms"
							+ " - exectuedSQL :" + exectuedSQL + ".ms" + ".ms");

					connect.remove();

				} else {
					log.addInfo("#SpiritFQ-ForwardGroup# -> searchNextOrders !! NOT FINISHED"
							+ " !! packageCnt :" + packageNr
							+ ", allOrdCnt :" + allOrdCnt
							+ " - All done in :"
							+ (System.currentTimeMillis() - stop)
							+ ".ms - exectuedSQL :" + exectuedSQL + ".ms"
							+ ".ms");
				}

			} catch (Exception e) {

				log.addError("DtoConnect remove error : ", e);

			}

			orderGroup.getnTimerMap().stopTimer(
					TimerName_FetchNextpackageFromDB);

		}

	}

	/**
	 * A null retry is printed as 0. The creation time is unboxed, so it must not be null.
	 */
	public static String FwToString(ForwardDto dto) {
		return "#FG: " + dto.getForwardGroup() + ", FT: "
				+ dto.getForwardType() + ", PA: " + dto.getPatUid() + ", St: "
				+ dto.getStyUid() + ", SE: " + dto.getSerUid() + ", retry: "
				+ (dto.getRetry() != null ? dto.getRetry().intValue() : 0)
				+ ", creaTime: " + dto.getCreationDateTime().longValue()
				+ ", PK :" + dto.getPk();
	}

	/**
	 * Applies only on the first search when the order's status is "FAILED". If the manager then
	 * judges the group an error group from the retry count and touched time, the group is stopped,
	 * registered as an error group and true is returned. In every other case it returns false.
	 */
	private boolean isErrorOrder(ForwardDto dto) {

		if (isFirstSearch && "FAILED".equals(dto
				.getOrderStatus())) {

			log.addInfo("#SpiritFQ-ForwardGroup# -> isFirstSearch for " + group + " and " +
					"prefStatus of order is FAILED .. check isErrorGroup");

			if (ForwardManag.getInstance().isErrorGroup(group, false,
					new ErrorGroupInfo(dto.getRetry(), dto.getTouchedDateTime()
							.getTime()))) {

				setStopped(true);

				log.addFine("#SpiritFQ-ForwardGroup# -> isFirstSearch for '"
						+ group + "' IS longer an ERROR group");

				ForwardManag.getInstance().addErrorGroups(dto,
						dto.getTouchedDateTime().getTime());

				return true;
			}

			return false;

		} else {

			log.addFine("#SpiritFQ-ForwardGroup# -> is NOT First search for '"
					+ group + "' IS NOT longer an ERROR group");

			return false;
		}

	}

	public int getPackageNr() {
		return packageNr;
	}

	public int getAllOrdCnt() {
		return allOrdCnt;
	}

	public int getLastPackageAllOrdCnt() {
		return lastPackageAllOrdCnt;
	}

	public int getLastPackageOrdCnt() {
		return lastPackageOrdCnt;
	}

	public void setLastPackageOrdCnt(int lastPackageOrdCnt) {
		this.lastPackageOrdCnt = lastPackageOrdCnt;
	}

	public boolean isPersistFinshed() {
		return persistFinshed;
	}

	/**
	 * Standalone pool demo: 100 one-second tasks on 10 threads print in about ten waves. The pool
	 * is not shut down, so its core threads stay alive after the tasks finish.
	 */
	public static void main(String args[]) {

		ThreadPoolExecutor executers = new ThreadPoolExecutor(10, 10, 120000L,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue());

		ArrayList<Runnable> list = new ArrayList();

		for (int i = 0; i < 100; i++) {

			list.add(new Runnable() {

				public void run() {
					System.out.println(new Date()
							+ " - Run NOW :"
							+ Thread.currentThread().getName());
					try {
						Thread.currentThread().sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			});

		}

		for (int i = 0; i < list.size(); i++) {

			executers.execute(list.get(i));

		}

	}

	/**
	 * Exposes the same handle that each sender receives and that run() drains.
	 */
	public ForwardGroupHandle orderGroup() {
		return orderGroup;
	}

}
