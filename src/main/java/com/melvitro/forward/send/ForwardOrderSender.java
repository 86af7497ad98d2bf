/*
 * Runs one package of forward orders for a forward group. Each order is checked against its retry
 * back-off and then routed by its forward type string to a DICOM, HL7, proxy, XDS, system, patch
 * or registry handler sender. The constructor does all of this at once: orders run inline on the
 * calling thread, or are wrapped in OrderRunnable and submitted to the group's thread pool, after
 * which the caller blocks on a lock until the running-order counter reaches zero. mapChecked holds
 * patient UIDs already covered by a multi storage commitment answer, and it is also the monitor
 * that guards the counter, the timers and the group's start, finish and stop callbacks. Started
 * orders are reported back through finished or cstoreOrderFinished, and a CStore association
 * cached across IMG_FORWARD orders is closed at the end of the package.
 */
package com.melvitro.forward.send;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.GenericParser;

import com.lanbelor.adapter.config.SpiritHl7Forward;
import com.lanbelor.adapter.forward.FwExceptionNonBlocking;
import com.lanbelor.adapter.forward.SpiritHl7AdapterFwNew;
import com.melvitro.adapter.xds.XdsRepAdapterHandler;
import com.melvitro.archive.config.device.DcmDeviceCfg;
import com.melvitro.archive.config.forward.StoreForwardGroupCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.archive.log.NanoTimerMap;
import com.melvitro.archive.log.TimerException;
import com.melvitro.archive.log.transaction.TransactionTimer;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.forward.handler.FwHandlerRegistry;
import com.melvitro.forward.main.ForwardGroupHandle;
import com.melvitro.forward.main.ForwardObj;
import com.melvitro.forward.main.ForwardOrderInfo;
import com.melvitro.forward.send.patch.AddXdsIDToAllPats;
import com.melvitro.forward.send.patch.CreateResendOrdersPatch;
import com.melvitro.forward.send.patch.ResendXdsDocsForPatient;
import com.melvitro.forward.send.proxy.ProxyForward;
import com.melvitro.forward.send.xds.KosToSS;
import com.melvitro.hl7.util.forwardQ.Hl7FQUtil;
import com.melvitro.hl7.util.forwardQ.SpiritHL7ConnectionCfg;
import com.melvitro.util.LockObject;
import com.melvitro.util.Util;

import config.AEData;
import config.AeDataMap;
import config.UnkownAETException;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

import org.dcm4che.data.Dataset;

public class ForwardOrderSender {

	/**
	 * Handed to the CStore senders built in sendCStore; it is not read anywhere else here.
	 */
	private ForwardOrderInfo forwardOrderInfo = null;
	/**
	 * Raw list whose elements are cast to ForwardObj; its size feeds the progress logs and the
	 * throughput figure.
	 */
	private ArrayList listOrders = null;
	/**
	 * Supplies the log, thread pool, group config and stop flag, and receives the orderStart,
	 * orderFinished, orderStopped and removeUnusedOrder callbacks.
	 */
	private ForwardGroupHandle orderGroup = null;
	/**
	 * Association reused by consecutive IMG_FORWARD orders; sendCStore and closeCStore both
	 * synchronize on this instance, so only one thread touches it at a time.
	 */
	private CStoreOrderSend cstore = null;
	private ArchiveLogMessage log = null;
	
	/**
	 * Keys and values are the same id string; it is also the lock object for all shared counters
	 * and group callbacks, and each pooled order receives it through setSynchObj.
	 */
	private Hashtable mapChecked = new Hashtable();
	/**
	 * Null means orders run inline in send; otherwise they run on this pool.
	 */
	private ThreadPoolExecutor executers = null;
	
    /**
     * The constructor thread waits here in pool mode until decreaseRunningOrders sees the counter
     * reach zero.
     */
    private LockObject lock = new LockObject("ForwardOrderSender Lock");
    /**
     * Incremented when an order is dispatched and decremented in processOneEntry's finally block;
     * it is read and written only under mapChecked, apart from the wait-time log lines.
     */
    private int runningOrders = 0;
	
	
	/**
	 * The whole package is processed inside construction, so a caller gets the object back only
	 * after send has returned.
	 */
	public ForwardOrderSender(ForwardOrderInfo forwardOrderInfo, ArrayList listOrders, ForwardGroupHandle orderGroup) throws Exception {
		this.log = orderGroup.getLog();
		this.forwardOrderInfo = forwardOrderInfo;
		this.listOrders = listOrders;
		this.orderGroup = orderGroup;
		log.addInfo("#SpiritFQ-ForwardOrderSender# created , orderSize: "+listOrders.size());
		// The pool must be known before send runs, because send uses it to choose between inline
		// and pooled processing.
		executers = orderGroup.getGr().getExecuters();
			// Both catch blocks wrap the Throwable, including linkage errors, in a checked
			// Exception, so callers only ever see Exception.
			try {
				send();
			} catch( NoClassDefFoundError e ) {
				throw new Exception ( e );
			} catch( Throwable e ) {
				throw new Exception ( e );
			}

	}
	
	/**
	 * Registers an id so that a later M_CMT_FORW_ANSW order with the same patient UID in this
	 * package is finished without sending; a duplicate id simply overwrites itself.
	 */
	public void addCheckedMultiStgCmt( String id ) {

		mapChecked.put( id, id );

	}

	/**
	 * Walks the orders in list order, skips retried orders whose back-off has not elapsed, and
	 * dispatches the rest; the finally block waits for pooled orders, logs throughput and drops
	 * the cached association.
	 */
	private void send() throws Throwable {

		final long start = System.currentTimeMillis();
		try {

			final NanoTimerMap nTimerMap = orderGroup.getnTimerMap();
			final ArrayList<OrderRunnable> runnables = new ArrayList<OrderRunnable>();
			int i=0;
			// The index passed on is the position in listOrders, so skipped orders leave gaps in
			// the ordCnt numbers shown in the logs.
			while( i<listOrders.size() ) {
				ForwardObj obj = (ForwardObj) listOrders.get(i);
				
				// Back-off applies only to orders that have already been retried. With a timeline
				// of {10, 60, 300} seconds, retry 2 uses entry 1 and waits 60000 ms. Retry 5 is
				// past the end, so it uses the last entry and waits 300000 ms. With no timeline
				// configured it waits 30000 ms.
				if ( obj.getDto().getRetry().intValue() > 0 ) {
					
					int[] retryTimeLine = DcmDeviceCfg.getInstance().getForwardManagerErrorTimeLine();
					int waitTime = 30*1000;
					if ( retryTimeLine != null && retryTimeLine.length > 0 ) {
						
						if ( (obj.getDto().getRetry().intValue() - 1) < retryTimeLine.length )
							waitTime = retryTimeLine[ obj.getDto().getRetry().intValue()-1 ] * 1000;
						else
							waitTime = retryTimeLine[retryTimeLine.length-1 ] * 1000;
						
					}

					// An order with no touched time always runs; one touched less than waitTime
					// ago is handed back through removeUnusedOrder and never counted in
					// runningOrders.
					if ( obj.getDto().getTouchedDateTime() != null && ( ( System.currentTimeMillis() - obj.getDto().getTouchedDateTime().getTime() ) < waitTime ) ) {

						i++;
						
						log.info("do NOT run ORDER :"+obj.getDto().getPk()+", waitTime :"+waitTime/1000+".sec, lastTouched ago :"+((System.currentTimeMillis()-obj.getDto().getTouchedDateTime().getTime())/1000)+".sec - retry :"+obj.getDto().getRetry());
						this.orderGroup.removeUnusedOrder(obj);
						continue;

					} else {
					
						log.info("run ORDER :"+obj.getDto().getPk()+", waitTime :"+waitTime/1000+".sec, lastTouched ago :"+((obj.getDto().getTouchedDateTime() != null ) ? (System.currentTimeMillis()-obj.getDto().getTouchedDateTime().getTime())/1000 : -1)+".sec - retry :"+obj.getDto().getRetry());

					}

				}


				// Inline path: the increment is balanced by the decrement in processOneEntry's
				// finally, so the counter returns to zero after each order.
				if ( executers == null ) {
					
					increaseRunningOrders();
					
					processOneEntry( obj, i, nTimerMap );

				}
				else {
					
					// Every pooled order is counted before any runnable is submitted, so early
					// completions cannot drive the counter to zero and release the lock while
					// later orders are still waiting to be queued.
					increaseRunningOrders();
					obj.setSynchObj(mapChecked);
					runnables.add( new OrderRunnable( obj, i, nTimerMap ) );
					
				}

				i=i+1;

			}
			
			// Submission happens only after the loop, once runningOrders already holds the full
			// count of dispatched orders.
			if ( executers != null ) {


				for ( int ii=0; ii<runnables.size(); ii=ii+1) {

					executers.execute( runnables.get(ii) );

				}
				

			}

		} finally {

			// The caller waits only in pool mode, and only if orders are still outstanding when
			// the counter is read; if the last one has already finished, the count is zero and no
			// wait happens.
			if ( executers != null ) {

					
					boolean wait = false;
					synchronized( mapChecked ) {

						if ( runningOrders > 0 ) {

							wait = true;

						}


					}

					if ( wait ) {
						
						log.info("#SpiritFQ-ForwardOrderSender# - executers used - lockAndWait for all orders executed - runningOrders :"+runningOrders );
						lock.lockAndWait();
						log.info("#SpiritFQ-ForwardOrderSender# - executers used - lockAndWait released - runningOrders :"+runningOrders );

					}


			}

			// For example, 50 orders done in 2000 ms give 50 / 2.0 = 25 msg/sec and 1500 msg/min;
			// skipped orders are included in the count.
			long doneIn = (System.currentTimeMillis()-start);
			double msgInSec = listOrders.size() / ((double)doneIn / 1000);
			log.info("#SpiritFQ-ForwardOrderSender# finised all orders for packageNr "+orderGroup.getGr().getPackageNr()+", GR: "+orderGroup.getForwardGrCfg().getGroupName()+", lastPackageSize: "+listOrders.size()+", allDone :"+orderGroup.getGr().getAllOrdCnt()+", all of package done in :"+doneIn+", throughput -> msg/sec: "+(float)msgInSec+", msg/min: "+(float)(msgInSec*60));
			
			// Runs after every package, even after an exception, so a cached CStore association is
			// not kept beyond this sender.
			closeCStore();

		}

	}
	
	/**
	 * Processes one order: it logs progress, tells the group the order has started, and dispatches
	 * on the forward type. Anything thrown is recorded on the order, which is then finished. The
	 * finally block adds the elapsed nanoseconds to the per-type timers and decrements
	 * runningOrders, so the counter falls even on failure.
	 */
	private void processOneEntry( ForwardObj obj, int i, NanoTimerMap nTimerMap ) throws Throwable {
		
		final long stopOneOrder = System.currentTimeMillis();

		// Timer name is per type, for example "FQ.process.IMG_FORWARD".
		TransactionTimer tm = obj.getLog().addOrCreateTransactionTimer("FQ.process."+obj.getDto().getForwardType() );


		long stopOrder = System.nanoTime();
		try {

		obj.setStartTime(stopOneOrder);
		obj.setOrderIndex(i);
		if ( log.shouldLog(Level.FINE) ) log.addFine("#SpiritFQ-ForwardOrderSender# nextOrder : , FT: "+obj.getDto().getForwardType()+", PK :"+obj.getDto().getPk()+", packageNr :"+orderGroup.getGr().getPackageNr()+", ordCnt :"+(i+1)+" / "+listOrders.size()+", allOrdCnt :"+(orderGroup.getGr().getLastPackageAllOrdCnt()+(i+1))+" / "+ orderGroup.getGr().getAllOrdCnt()+", isStopped :"+orderGroup.isStopped() );
		
		// In a stopped group the order is not sent; the group is told through orderStopped instead
		// of orderStart.
		if ( !orderGroup.isStopped() ) {

			obj.addToInfoBuffer("\n");
			obj.addToInfoBuffer("#SpiritFQ-ForwardOrderSender# ForwardOrder start -> FG: "+obj.getDto().getForwardGroup()+", FG.hash:"+orderGroup.getGr().hashCode()+", FT: "+obj.getDto().getForwardType()+", PK :"+obj.getDto().getPk() + ", retry: "+(obj.getDto().getRetry() != null ? obj.getDto().getRetry().intValue() : 0)+", creaTime: "+obj.getDto().getCreationDateTime().longValue()+", packageNr :"+orderGroup.getGr().getPackageNr()+", ordCnt :"+(i+1)+" / "+listOrders.size()+", allOrdCnt :"+(orderGroup.getGr().getLastPackageAllOrdCnt()+(i+1))+" / "+ orderGroup.getGr().getAllOrdCnt()+", isStopped :"+orderGroup.isStopped() );
			// Group bookkeeping is serialized on mapChecked because pool threads and commitment
			// threads call it concurrently.
			synchronized( mapChecked ) {
				orderGroup.orderStart(obj);
			}

			// Types tested with startsWith accept any suffix, for example "SPROX_x" or
			// "PATCH_ADD_XDS_IDS"; the others must match exactly.
			if ( obj.getDto().getForwardType().startsWith("SIMPLE_HL7_FW") ) {

				simpleHl7Forward( obj );

			} else if ( obj.getDto().getForwardType().startsWith("HANDLER:") ) {

				final long stop = System.currentTimeMillis();
				try {
					
					// Extracts the registry key: "HANDLER:abc:xyz" loses every "HANDLER:"
					// occurrence to become "abc:xyz", then is cut at the first colon to give
					// "abc".
					String handler = obj.getDto().getForwardType().replaceAll("HANDLER:", "");
					int colon = handler.indexOf(":");
					if ( colon != -1 ) handler = handler.substring(0, colon);
					
					FwHandlerRegistry.instance()
						.getHandler(handler)
						.processEntry(obj.getLog(), obj.getDto(), obj.getTimeLine() );
					
				
				}
				catch ( Throwable e ) {

					// Handler failures are recorded on the order and logged here, so they do not
					// reach the outer catch; finished runs in the finally block either way.
					e.printStackTrace();
					obj.addError( e );
					obj.getLog().addError("failed to forward :"+obj.getDto().getForwardType());

				} finally {

					obj.addToInfoBuffer("ForwardOrder "+obj.getDto().getForwardType()+" done in:"+(System.currentTimeMillis()-stop));
					finished(obj);

				}

			} else if ( obj.getDto().getForwardType().startsWith("SPROX_") ) {

				proxyForward( obj );

			} else if ( obj.getDto().getForwardType().startsWith("HL7_FW") ) {

				hl7Forward( obj );

			} else if ( obj.getDto().getForwardType().equals("IMG_FORWARD") ) {

				sendCStore( obj );

			} else if ( obj.getDto().getForwardType().equals("IMG_FILE_FORWARD") ) {

				sendFileCStore( obj );

			} else if ( obj.getDto().getForwardType().equals("CMT_FORWARD") ||
					obj.getDto().getForwardType().equals("MULTI_CMT_FORW") ) {

				obj.addToInfoBuffer("#SpiritFQ-ForwardOrderSender# StgCmt ForwardType = "+obj.getDto().getForwardType() );
				
				// When the store group config asks to release the CStore association on
				// commitment, the cached association is closed and the commitment is sent on this
				// thread. Otherwise CMT_FORWARD goes to a new thread, while MULTI_CMT_FORW stays
				// inline.
				if ( orderGroup.getForwardGrCfg() instanceof StoreForwardGroupCfg && ((StoreForwardGroupCfg)orderGroup.getForwardGrCfg()).isReleaseCStoreBySendingStgCmt() ) {
					
					obj.addToInfoBuffer("#SpiritFQ-ForwardOrderSender# "+" isReleaseCStoreBySendingStgCmt is true ..." );
					closeCStore();
					new StgCmtScuSendThread(obj, false );

				} else {
					// In threaded mode this method returns before the commitment completes, so the
					// timer and counter updates in the finally block come before the finished call
					// made by that thread.
					new StgCmtScuSendThread(obj, obj.getDto().getForwardType().equals("MULTI_CMT_FORW") ? false : true);
				}

			} else if ( obj.getDto().getForwardType().equals("MPPS_FORWARD") ) {

				obj.addToInfoBuffer("#SpiritFQ-ForwardOrderSender# isMpps order close CStore assoc ..." );
				// Closes the cached image association before MPPS is sent with its own sender.
				closeCStore();
				sendMpps( obj );

			} else if ( obj.getDto().getForwardType().equals("SCNIAN_FORWARD") ) {

				obj.addToInfoBuffer("#SpiritFQ-ForwardOrderSender# "+" isScnIan order close CStore assoc ..." );
				closeCStore();
				sendScnIan( obj );

			} else if ( obj.getDto().getForwardType().equals("CMT_SCP") ) {

				// The boolean selects the SCP path: CMT_SCP resolves the destination AE, while
				// CMT_FORW_ANSWER resolves the calling AE and forwards the result.
				new StgCmtScpResultSendThread(obj, true );

			} else if ( obj.getDto().getForwardType().equals("CMT_FORW_ANSWER")  ) {

				new StgCmtScpResultSendThread(obj, false );

			} else if ( obj.getDto().getForwardType().equals("M_CMT_FORW_ANSW")  ) {

				// A patient UID already registered through addCheckedMultiStgCmt means another
				// order covered this answer, so it is finished without a send.
				if ( mapChecked.containsKey( obj.getDto().getPatUid() ) ) {

					log.addInfo("#SpiritFQ-ForwardOrderSender#  MUlTI_STGCMT_FORWARD_ANSWER is checked in a other order remove it from mem !!"+obj.getDto() );
					
					finished(obj);

				} else {

					new StgCmtScpResultSendThread(obj, false );

				}

			} else if ( obj.getDto().getForwardType().equals("CSTORE_IMG_TO_KOS")  ) {

				closeCStore();
				// Key Object Selection Document Storage
				sendNormalDcmObj( obj, "1.2.840.10008.5.1.4.1.1.88.59" );				

			} else if ( obj.getDto().getForwardType().equals("KOS_TO_SUB_SET") ) {

				// Imports the key object through KosToSS; failures are recorded on the order, and
				// finished runs in the finally block either way.
				final long stop = System.currentTimeMillis();
				try {
					
					new KosToSS(obj.getDto(), obj.getTimeLine(), obj.getLog() ).importKeyObject();
					
				} catch ( Throwable ee ) {

					obj.addError( ee );
			
				} finally {

					obj.addToInfoBuffer("#SpiritFQ-ForwardOrderSender#  KOS_TO_SUB_SET orderFinished ...in >"+(System.currentTimeMillis()-stop));
					finished(obj);

				}
				
			} else if ( obj.getDto().getForwardType().equals("CSTORE_IMG_TO_IAN") ) {

				// Closes the cached image association before the IAN object is sent with a
				// separate sender.
				closeCStore();
				sendIanObj( obj );

			} else if ( obj.getDto().getForwardType().equals("XDS_APDAPTER-FW") ) {

				sendXdsRep( obj );

			} else if ( obj.getDto().getForwardType().equals("SYS_REPORT_FW") ) {

				sendSysRep( obj );

			} else if ( obj.getDto().getForwardType().equals("SYS_CFG_FW_TO_PARENT") || 
					obj.getDto().getForwardType().equals("SYS_CFG_FW_FROM_PARENT") || 
					obj.getDto().getForwardType().equals("SYS_CFG_FW_FROM_MASTER") ) {

				sendSysCfg( obj );


			} else if ( obj.getDto().getForwardType().equals("EADC_FW_ENTRY") ) {

				sendEADCEntry( obj );


			} else if ( obj.getDto().getForwardType().startsWith("PATCH_")) {

				handlePatch( obj );

			} else {
				// An unrecognised type is thrown here and caught below, where it is recorded as an
				// error and the order is finished.
				throw new Throwable("ForwardOrderSender unknown ForwardType >"+obj.getDto().getForwardType());
			}
			
			// Stops the per-type transaction timer on the normal path; the catch block stops it
			// when something is thrown.
			tm.stopTimer();
		

		} else {
			synchronized( mapChecked ) {
				orderGroup.orderStopped(obj);
			}

		}
		
		} catch( Throwable e ) {

			// Also catches anything thrown out of a branch's own finally block, for example from
			// finished, so the order is always marked with an error.
			obj.addError( e );
			tm.stopTimer();
			finished(obj);

		} finally {

            // Runs for stopped and failed orders too; stopTimer must not throw, or the decrement
            // that follows would be skipped.
            stopTimer( ( System.nanoTime() - stopOrder ), nTimerMap, obj );
			decreaseRunningOrders();
		}

		if ( log.shouldLog(Level.FINE) ) log.addFine("#SpiritFQ-ForwardOrderSender# orderDone : , PK :"+obj.getDto().getPk()+", packageNr :"+orderGroup.getGr().getPackageNr()+", ordCnt :"+(i+1)+" / "+listOrders.size()+", Error :"+obj.isHasError()+", isIgnoreError :"+obj.isHasIgnoreError()+", allOrdCnt :"+(orderGroup.getGr().getLastPackageAllOrdCnt()+(i+1))+" / "+ orderGroup.getGr().getAllOrdCnt()+", in "+(System.currentTimeMillis()-stopOneOrder)+".ms" );

	}
	
	/**
	 * Serializes the group's orderFinished on mapChecked, because pool threads and commitment
	 * threads call it concurrently.
	 */
	public void finished( ForwardObj obj ) throws Throwable {

		synchronized( mapChecked ) {

			orderGroup.orderFinished(obj);

		}

	}

	/**
	 * Same as finished, but passes stopTimer through; sendXdsRep calls it with false.
	 */
	public void finished( ForwardObj obj, boolean stopTimer ) throws Throwable {

		synchronized( mapChecked ) {

			orderGroup.orderFinished(obj, stopTimer);

		}

	}


	/**
	 * Closes and forgets the cached association; it does nothing when none is cached, and it
	 * shares this instance's monitor with sendCStore.
	 */
	private synchronized void closeCStore() {
		
		if ( cstore != null ) {
			cstore.closeAssoc();
			cstore = null;
		}
	}
	
	/**
	 * Checks that ServiceCfgName is present and splits into exactly three comma-separated values:
	 * "a,b,c" passes, while "a,b" or null records an error. The order is finished in both cases.
	 */
	private void sendEADCEntry( ForwardObj obj ) throws Throwable {
		
		final long stop = System.currentTimeMillis();
		obj.addToInfoBuffer("sendEADCEntry :"+obj.getDto().getForwardType());
		try {

			if ( obj.getDto().getServiceCfgName() == null ) {
				
				throw new Exception("ServiceCfgName == null");
				
			}
			
			String[] args = obj.getDto().getServiceCfgName().split(",");
			
			if ( args.length != 3 ) {
				
				throw new Exception("need 3 values in ServiceCfgName");
				
			}
			
		}
		catch ( Throwable ee ) {
			
			obj.addError( ee );
			
		} finally {
			
			obj.addToInfoBuffer("ForwardOrder "+obj.getDto().getForwardType()+" orderFinished in >"+(System.currentTimeMillis()-stop));
			finished(obj);
			
		}
		
		
	}

	
	/**
	 * Failures from AddXdsIDToAllPats and CreateResendOrdersPatch are recorded as ERROR_IGNORE.
	 * ResendXdsDocsForPatient failures and unknown patch names fall to the outer catch and are
	 * recorded as normal errors.
	 */
	private void handlePatch( ForwardObj obj ) throws Throwable {

		final long stop = System.currentTimeMillis();
		try {
			
			obj.addToInfoBuffer("handlePatch :"+obj.getDto().getForwardType());
			

			if ( obj.getDto().getForwardType().equals("PATCH_ADD_XDS_IDS") ) {

				try {
					
					new AddXdsIDToAllPats(obj );

				} catch (Throwable e ) { 

					obj.addError( e, "ERROR_IGNORE" );
					
				}

			} else if ( obj.getDto().getForwardType().equals("PATCH_CREA_RESEND_XDS_ORDERS") ||
					obj.getDto().getForwardType().equals("PATCH_CREA_RESEND_PIX_ORDERS") ||
					obj.getDto().getForwardType().equals("PATCH_CREA_RESEND_ORDERS") ) {

				try {
					
					new CreateResendOrdersPatch( obj.getLog(), obj.getDto() );
					
				} catch (Throwable e ) { 

					obj.addError( e, "ERROR_IGNORE" );
					
				}

			} else if ( obj.getDto().getForwardType().equals("PATCH_RESEND_XDS_DOCS") ) {

				new ResendXdsDocsForPatient( obj );

			} else {
				throw new Exception("#SpiritFQ-ForwardOrderSender# unknown PATCH : "+obj.getDto().getForwardType() );
			}
			
		} catch ( Throwable ee ) {

			obj.addError( ee );
			
		} finally {

			obj.addToInfoBuffer("ForwardOrder "+obj.getDto().getForwardType()+" orderFinished in >"+(System.currentTimeMillis()-stop));
			finished(obj);

		}

	}


	/**
	 * Opens one association per order to the destination AE for the given SOP class, decodes the
	 * order's data bytes into a Dataset and sends it. The association is closed in the finally
	 * block whenever the sender was built, and the group config must be a StoreForwardGroupCfg or
	 * the cast fails and is recorded.
	 */
	private void sendNormalDcmObj( ForwardObj obj, String CUid ) throws Throwable {

		final long stop = System.currentTimeMillis();
		obj.addToInfoBuffer("ForwardOrder sendNormalDcmObj start ...");


		NormalDcmSnd send = null;
		AEData aeData  = null;
		try {
			
			try {

				aeData = AeDataMap.getAeData(obj.getDto().getDestination());
				StoreForwardGroupCfg fgrcfg = (StoreForwardGroupCfg)orderGroup.getForwardGrCfg();

				send = new NormalDcmSnd(fgrcfg, aeData, obj.getLog(), CUid );
				
				send.openForwardAssociation(aeData, fgrcfg.getConnectSettings(), obj, obj.getDto().getCalled() );
				
				Util u = new Util();
				Dataset ds = u.byteAToDataset( obj.getDto().getDataFile() );
				
				send.sendDcmObj( ds );
				


			} catch (UnkownAETException e) {

				obj.addError(e);
				
			} 
			
		} 
	
		catch ( Throwable ee ) {

			obj.addError( ee );
			
		} finally {

			if ( send != null ) send.closeAssoc();
			obj.addToInfoBuffer("ForwardOrder sendNormalDcmObj closeAssoc ...");
			obj.addToInfoBuffer("ForwardOrder orderFinished ...");
			obj.addToInfoBuffer("ForwardOrder sendNormalDcmObj done in:"+(System.currentTimeMillis()-stop));
			finished(obj);


		}
	

	}

	/**
	 * The forward type is passed through, so one sender serves the three SYS_CFG directions routed
	 * here.
	 */
	private void sendSysCfg( ForwardObj obj ) throws Throwable {
		
		final long stop = System.currentTimeMillis();
		try {
			obj.getLog().addInfo("ForwardOrder start sendSysCfg , type :"+obj.getDto().getForwardType());
			new SysReportSender().sendSysCfg(obj,obj.getDto().getForwardType() );
			
		} catch (Throwable e ) { 
			
			obj.addError( e );
			
		} finally {

			obj.addToInfoBuffer("ForwardOrder orderFinished sendSysCfg done in:"+(System.currentTimeMillis()-stop));
			finished(obj);

		}

	}

	
	/**
	 * Failures are recorded on the order, and the order is always finished with the elapsed time.
	 */
	private void sendSysRep( ForwardObj obj ) throws Throwable {

		final long stop = System.currentTimeMillis();
		try {
			obj.getLog().addInfo("ForwardOrder start sendSysRep ...");
			new SysReportSender().sendSysReport(obj);
			
		} catch ( Throwable ee ) { 
			
			obj.addError( ee );
			
		} finally {

			obj.addToInfoBuffer("ForwardOrder orderFinished sendSysRep done in:"+(System.currentTimeMillis()-stop));
			finished(obj);

		}

	}

	/**
	 * The order's data bytes hold a directory path. That directory is imported, and it is deleted
	 * only after a successful import and after the order has been finished; on failure it stays on
	 * disk.
	 */
	private void sendXdsRep( ForwardObj obj ) throws Throwable {

		final long stop = System.currentTimeMillis();
		XdsRepAdapterHandler xdmHandler = new XdsRepAdapterHandler();
		// The path is decoded with the platform default charset.
		File dir = new File( new String( obj.getDto().getDataFile()) );
		boolean success = false;

		try {
			obj.getLog().addInfo("ForwardOrder sendXdsRep try importFromFQ "+dir.getAbsolutePath());
			xdmHandler.importFromFQ( dir, obj.getLog(), DcmDeviceCfg.getInstance().getXdsRepAdapter(obj.getDto().getServiceCfgName()), obj.getTimeLine(), obj.getDto() );
			success = true;

		} catch ( Throwable ee ) {

			obj.addError( ee );

		} finally {

			obj.addToInfoBuffer("ForwardOrder orderFinished sendXdsRep done in:"+(System.currentTimeMillis()-stop)+", success :"+success+", start update order in DB");
			// The inner finally flushes the order log even if finishing the order or deleting the
			// directory throws.
			try {
				
				// update order in DB
				this.finished( obj, false );
				if ( success ) {
					
					obj.addToInfoBuffer("ForwardOrder orderFinished sendXdsRep !! SUCCESS !! -> DELETE XdmDir NOW ");
					xdmHandler.deleteXmdDir(dir, obj.getLog());
					
				} else {
					
					obj.addToInfoBuffer("ForwardOrder orderFinished sendXdsRep !! FAILED !! -> DO NOT DELETE XdmDir :"+dir );

				}
				
			} finally {

				obj.getLog().log();

			}
		}

	}


	/**
	 * Decodes the data bytes into a Dataset and sends it as an IAN using the store group config;
	 * this method opens and closes no association itself.
	 */
	private void sendIanObj( ForwardObj obj ) throws Throwable {

		final long stop = System.currentTimeMillis();
		obj.addToInfoBuffer("ForwardOrder sendIanObj start ...");


		ScnIanSend send = null;
		try {
			
			try {

				StoreForwardGroupCfg fgrcfg = (StoreForwardGroupCfg) orderGroup.getForwardGrCfg();

				send = new ScnIanSend( fgrcfg, obj.getLog() );
				
				Util u = new Util();
				Dataset ds = u.byteAToDataset( obj.getDto().getDataFile() );
				
				send.sendScnIan( ds, obj, obj.getDto().getCalled(), obj.getDto().getCalled(), null, null );
				


			} catch (UnkownAETException e) {

				obj.addError(e);
				
			} 
			
		} 
	
		catch ( Throwable ee ) {

			obj.addError( ee );
			
		} finally {

			obj.addToInfoBuffer("ForwardOrder orderFinished ...");
			obj.addToInfoBuffer("ForwardOrder sendIanObj done in:"+(System.currentTimeMillis()-stop));
			finished(obj);


		}
	

	}

	/**
	 * Reads the stored HL7 message, trims it and parses it with the HAPI GenericParser. It then
	 * finds a connection config and sends the message, and any failure is recorded with the data
	 * file content logged.
	 */
	private void simpleHl7Forward( ForwardObj obj ) throws Throwable {
		
		final long stop = System.currentTimeMillis();
		obj.addToInfoBuffer("ForwardOrder start simpleHl7Forward ...");
		try {

			obj.getLog().addInfo("simpleHl7Forward.. try to handle destination >" + obj.getDto().getDestination());
			Hl7FQUtil hl7FQUtil = new Hl7FQUtil();
			GenericParser parser = new GenericParser();

			String mes = hl7FQUtil.getSend().readMessage(obj.getDto().getDataFile());
			mes = mes.trim();
			Message msg = parser.parse(mes);
 
			// Called must be "sendApp,recApp". For "APP_A,APP_B", APP_B goes into the connection
			// config name together with the service config name and destination, and APP_A is
			// passed to sendMsg as the sending application.
			String[] apps = obj.getDto().getCalled().split(",");
			
			if ( apps == null  || apps.length != 2 ) throw new Exception("ForwardOrderSender.simpleHl7Forward -> unable to find sndApp and recApp: "+obj.getDto().getCalled());	
			
			String conCfgName = SpiritHL7ConnectionCfg.buildCfgString(obj.getDto().getServiceCfgName(), obj.getDto().getDestination(), apps[1]);
			
			log.addInfo("try to get Hl7ConnCfg :"+conCfgName );
			SpiritHL7ConnectionCfg connectCfg = DcmDeviceCfg.getInstance().getHl7ConnectCfg(conCfgName);
			
			// A missing connection config is thrown and ends in the catch block as an ordinary
			// order error.
			if ( (connectCfg == null) ) {
				throw new Exception("ForwardOrderSender.simpleHl7Forward -> unable to find Hl7ConnCfg: "+conCfgName );				
			}

			hl7FQUtil.sendMsg(msg, connectCfg, obj.getDto().getCalling(), apps[0], obj.getLog());

		}
		catch ( Throwable e ) {

			obj.addError( e );
			obj.getLog().addError("failed to forward >" + new String(obj.getDto().getDataFile()));

		} finally {

			obj.addToInfoBuffer("ForwardOrder simpleHl7Forward finished ...");
			obj.addToInfoBuffer("ForwardOrder simpleHl7Forward done in:"+(System.currentTimeMillis()-stop));
			finished(obj);

		}

	}

	/**
	 * Delegates to ProxyForward; the info string built first is reused in the buffer and in the
	 * failure log.
	 */
	private void proxyForward( ForwardObj obj ) throws Throwable {

		final long stop = System.currentTimeMillis();
		ForwardDto dto = obj.getDto();
		String info  = "proxyForward '" +dto.getForwardType() + "', processingService '" + dto.getServiceCfgName() + "', called '" + dto.getCalled() + "', destinatoin '" + dto.getDestination() + "' ";
		obj.addToInfoBuffer("ForwardOrder start "+ info );
		try {
			new ProxyForward(dto, obj.getLog() ).process();

		} catch ( Throwable e ) {

			obj.addError( e );
			obj.getLog().addError("failed to forward :"+info );

		} finally {

			obj.addToInfoBuffer("ForwardOrder proxyForward finished ...");
			obj.addToInfoBuffer("ForwardOrder proxyForward done in:"+(System.currentTimeMillis()-stop));
			finished(obj);

		}

	}

	/**
	 * Looks up the HL7 forward config by destination in the device's HL7 forward list;
	 * constructing SpiritHl7AdapterFwNew does the send.
	 */
	private void hl7Forward( ForwardObj obj ) throws Throwable {

		final long stop = System.currentTimeMillis();
		obj.addToInfoBuffer("ForwardOrder start hl7Forward ...");
		try {

			obj.getLog().addInfo("hl7Forward.. try to handle destination >" + obj.getDto().getDestination());

			SpiritHl7Forward fw = (SpiritHl7Forward) DcmDeviceCfg.getInstance().getListHl7Forward().get(obj.getDto().getDestination());
			new SpiritHl7AdapterFwNew(fw, obj.getLog(), obj.getTimeLine(), obj.getDto());

		}  catch ( FwExceptionNonBlocking e ) {
			// Non-blocking failures are recorded with the error type the exception carries; any
			// other Throwable is recorded plainly.
			obj.addError( e, e.getErrorType() );
			obj.getLog().addError("FwExceptionNonBlocking failed to forward >" + new String(obj.getDto().getDataFile()));
		}catch ( Throwable e ) {

			obj.addError( e );
			obj.getLog().addError("failed to forward >" + new String(obj.getDto().getDataFile()));

		} finally {

			obj.addToInfoBuffer("ForwardOrder hl7Forward finished ...");
			obj.addToInfoBuffer("ForwardOrder hl7Forward done in:"+(System.currentTimeMillis()-stop));
			finished(obj);

		}

	}
	
	/**
	 * Synchronized with closeCStore, so the pool threads of a group take turns on the cached sender.
	 */
	private synchronized void sendCStore( ForwardObj obj ) throws Throwable {
		
		// An http host gets a fresh HTTP sender that is opened and closed per order. Otherwise the
		// first order opens the cached association, and later orders reuse it; their own
		// destination is looked up but only used when a new association has to be opened.
		final long stop = System.currentTimeMillis();
		obj.addToInfoBuffer("ForwardOrder start sendCStore ...");
		
		obj.addToInfoBuffer("ForwardOrder start sendCStore ...cstore == null");
		try {

			AEData aeData = null;
			try {

				aeData =AeDataMap.getAeData( obj.getDto().getDestination() );
				obj.addToInfoBuffer("ForwardOrder start sendCStore - dst: "+aeData.getAet()+", host :"+aeData.getHostName() );

				StoreForwardGroupCfg fgrcfg = (StoreForwardGroupCfg) orderGroup.getForwardGrCfg();

				// The host name prefix alone decides between the HTTP sender and DICOM C-STORE.
				if ( aeData.getHostName().startsWith("http") ) {

					HttpCStoreOrderSender httpCStore = new HttpCStoreOrderSender( forwardOrderInfo, orderGroup, obj.getLog() );
					httpCStore.openForwardAssociation(aeData, fgrcfg.getConnectSettings(), obj, obj.getDto().getCalled() );
					httpCStore.sendCStoreOrder(obj);
					httpCStore.closeAssoc();

				} else {

					// Opens with this order's destination, group connect settings and called AE,
					// then sends the order over it.
					if ( cstore == null ) {

						cstore = new CStoreOrderSend( forwardOrderInfo,  orderGroup, obj.getLog() );
						cstore.openForwardAssociation(aeData, fgrcfg.getConnectSettings(), obj, obj.getDto().getCalled() );
						cstore.sendCStoreOrder(obj);

					} else {
						cstore.sendCStoreOrder(obj);
					}
				}
			} catch (UnkownAETException e) {
				obj.addError(e);
			} 

		} catch ( Throwable e ) {
			// After any failure other than an unknown AET, the cached sender is closed and
			// dropped, so the next IMG_FORWARD order opens a new association. An unknown AET
			// keeps the current one.
			closeCStore();
			obj.addError( e );

		} finally {
			
			obj.addToInfoBuffer("ForwardOrder cstoreOrderFinished ...");
			obj.addToInfoBuffer("ForwardOrder sendCStore done in:"+(System.currentTimeMillis()-stop));
			// Image orders report through cstoreOrderFinished rather than finished, then trigger
			// the cached sender's store-info notifier if one exists.
			orderGroup.cstoreOrderFinished(obj);
			if ( cstore != null && cstore.getStoreInfoHandler() != null ) {
				
				cstore.getStoreInfoHandler().startNotify();
			}

		}
	}

	/**
	 * Unlike sendCStore, a new CStoreFileOrderSend is opened for every order and closed in the
	 * finally block after its notifier is triggered.
	 */
	private void sendFileCStore( ForwardObj obj ) throws Throwable {

		final long stop = System.currentTimeMillis();
		obj.addToInfoBuffer("ForwardOrder start sendFileCStore ...");
		
		obj.addToInfoBuffer("ForwardOrder start sendFileCStore ...cstore == null");
		CStoreFileOrderSend store = null;
		try {

			AEData aeData = null;
			try {

				aeData =AeDataMap.getAeData( obj.getDto().getDestination() );
				obj.addToInfoBuffer("ForwardOrder start sendFileCStore - dst: "+aeData.getAet()+", host :"+aeData.getHostName() );

				// Hosts starting with "http" go through VisuAppHttpCStoreSender, and no
				// association object is kept in that case.
				if ( aeData.getHostName().startsWith("http") ) {
					
					obj.addToInfoBuffer("ForwardOrder using httpStoreForward" );

					new VisuAppHttpCStoreSender(obj, orderGroup).sendViaHttp(aeData);
					
				}
				else {
					StoreForwardGroupCfg fgrcfg = (StoreForwardGroupCfg) orderGroup.getForwardGrCfg();

					store = new CStoreFileOrderSend( obj, orderGroup );
					store.openForwardAssociation(aeData, fgrcfg.getConnectSettings(), obj, obj.getDto().getCalled() );
					store.sendCStoreOrder();
				}

			} catch (UnkownAETException e) {
				obj.addError(e);
			} 

		} catch ( Throwable e ) {
			obj.addError( e );

		} finally {
			
			obj.addToInfoBuffer("ForwardOrder fileCstoreOrderFinished ...");
			obj.addToInfoBuffer("ForwardOrder sendFileCStore done in:"+(System.currentTimeMillis()-stop));
			orderGroup.cstoreOrderFinished(obj);
			
			if ( store != null ) {

				if ( store.getStoreInfoHandler() != null ) {
					
					store.getStoreInfoHandler().startNotify();
					
				}
				
				store.closeAssoc();

			}

		}
	}

	/**
	 * Builds an MppsSend from the store group config, sends the order, and closes its association
	 * in the finally block when the sender was created.
	 */
	private void sendMpps( ForwardObj obj ) throws Throwable {

		final long stop = System.currentTimeMillis();
		obj.addToInfoBuffer("ForwardOrder sendMpps start ...");


		MppsSend send = null;
		try {
			
			try {

				StoreForwardGroupCfg fgrcfg = (StoreForwardGroupCfg) orderGroup.getForwardGrCfg();

				send = new MppsSend(fgrcfg, obj.getLog() );
				
				send.sendMppsOrder( obj ); 

			} catch (UnkownAETException e) {

				obj.addError(e);
				
			}
		} 
	
		catch ( Throwable ee ) {

			obj.addError( ee );
			
		} finally {

			if ( send != null ) send.closeAssoc();
			obj.addToInfoBuffer("ForwardOrder sendMpps closeAssoc ...");
			obj.addToInfoBuffer("ForwardOrder orderFinished ...");
			obj.addToInfoBuffer("ForwardOrder sendMpps done in:"+(System.currentTimeMillis()-stop));
			finished(obj);


		}
	

	}

	/**
	 * Builds a ScnIanSend from the store group config and sends the order; failures are recorded
	 * and the order is always finished.
	 */
	private void sendScnIan( ForwardObj obj ) throws Throwable {

		final long stop = System.currentTimeMillis();
		obj.addToInfoBuffer("ForwardOrder sendScnIan start ...");


		ScnIanSend send = null;
		try {
			
			try {

				StoreForwardGroupCfg fgrcfg = (StoreForwardGroupCfg) orderGroup.getForwardGrCfg();

				send = new ScnIanSend( fgrcfg, obj.getLog() );
				
				send.sendScnIanOrder( obj );


			} catch (UnkownAETException e) {

				obj.addError(e);
				
			}
			
		} 
	
		catch ( Throwable ee ) {

			obj.addError( ee );
			
		} finally {

			obj.addToInfoBuffer("ForwardOrder sendScnIan closeAssoc ...");
			obj.addToInfoBuffer("ForwardOrder orderFinished ...");
			obj.addToInfoBuffer("ForwardOrder sendScnIan done in:"+(System.currentTimeMillis()-stop));
			finished(obj);


		}


	}
	
	/**
	 * Sends a storage commitment request on a new thread or on the caller's thread, as chosen by
	 * the constructor flag; all the work starts in the constructor.
	 */
	class StgCmtScuSendThread {
		
		private ForwardObj obj;
		
		public StgCmtScuSendThread(ForwardObj obj, boolean threaded ) throws Throwable {

			this.obj = obj;

			if ( threaded ) {
				obj.addToInfoBuffer("ForwardOrder StgCmtScuSendThread is used ...");
				// No caller observes the thread, so its failures are logged and recorded on the
				// order here.
				Thread td = new Thread () {

					public void run() {
						try {

							sendStGCmt( obj );

						} catch (Throwable e ) {

							obj.getLog().addError("ForwardOrder StgCmtScuSendThread Error :"+e.getMessage() );
							obj.addError( e );
						}
					}
				};

				td.start();
			} else {

				sendStGCmt( obj );


			}

		}

		/**
		 * Resolves the destination AE and a store group config, opens an association, sends the
		 * commitment request and always closes it and finishes the order. A group without a store
		 * config falls back to "Default-FG-" plus the called AE, for example "Default-FG-CT1", and
		 * fails if that is missing.
		 */
		private void sendStGCmt( ForwardObj obj ) throws Throwable {

			final long stop = System.currentTimeMillis();
			obj.addToInfoBuffer("ForwardOrder sendStGCmt start ...");

			AEData aeData = null;
			StgCmtScuSend send = null;
			try {

				try {

					aeData = AeDataMap.getAeData( obj.getDto().getDestination() );
					StoreForwardGroupCfg fgCfg = null;

					if ( !( orderGroup.getForwardGrCfg() instanceof StoreForwardGroupCfg) ) {
						
						obj.getLog().addFine("forward group not instance of StoreForwardGroupCfg - try to use default group for called :"+obj.getDto().getCalled() );
						fgCfg = DcmDeviceCfg.getInstance().getStoreForwardGroupCfg("Default-FG-"+obj.getDto().getCalled());

						if ( fgCfg == null ) {
							throw new Exception("NO forward group found for :Default-FG-"+obj.getDto().getCalled() );
						}

					} else {

						fgCfg =  (StoreForwardGroupCfg) orderGroup.getForwardGrCfg();

					}

					

					// The sender is built from the config's socket factory, so the fallback config
					// also decides the transport.
					send = new StgCmtScuSend( fgCfg.getDcmSrvSocketFac(), obj.getLog() );

					send.openForwardAssociation(aeData, fgCfg.getConnectSettings(), obj, obj.getDto().getCalled() );

					send.sendStgCmtOrder( obj );

				} catch (UnkownAETException e) {

					obj.addError(e);

				}
			} 

			catch ( Throwable ee ) {

				obj.addError( ee );

			} finally {

				if ( send != null ) send.closeAssoc();
				obj.getLog().addFine("ForwardOrder sendStGCmt closeAssoc ...");
				obj.getLog().addFine("ForwardOrder orderFinished ...");
				obj.getLog().addFine("ForwardOrder sendStgCmtScp done in:"+(System.currentTimeMillis()-stop));
				finished(obj);


			}


		}
	}
	
	
	/**
	 * Sends a commitment result on the caller's thread; the constructor performs the send
	 * immediately.
	 */
	class StgCmtScpResultSendThread {

		private ForwardObj obj;
		private boolean isScp = true;


		public StgCmtScpResultSendThread( ForwardObj obj, boolean isScp ) throws Throwable {

			this.obj = obj;
			this.isScp = isScp;

			sendStGCmtScp( obj );
		}

		/**
		 * Sets the log context to the original transaction UID when both are present, resolves the
		 * AE and config, and picks one of three result paths. The association is always closed and
		 * the order finished.
		 */
		private void sendStGCmtScp( ForwardObj obj ) throws Throwable {

			final long stop = System.currentTimeMillis();
			obj.addToInfoBuffer("ForwardOrder StgCmtScpResultSendThread start ...");

			AEData aeData = null;
			StgCmtScpReslutSend send = null;
			try {

				try {

					// open context with the original transaction UID

					if ( (obj.getLog().stl() != null) && ( obj.getDto().getOrigTransactionUIDForStgCmtScp() != null ) ) {

						obj.getLog().stl().trace("set context ID to :"+obj.getDto().getOrigTransactionUIDForStgCmtScp() );
						obj.getLog().stl().addIndexIDs(obj.getDto().getOrigTransactionUIDForStgCmtScp());
						obj.getLog().stl().contextID( obj.getDto().getOrigTransactionUIDForStgCmtScp() );

					}

					// SCP results go to the destination AE; forwarded answers go back to the
					// calling AE.
					if ( isScp ) {
						aeData = AeDataMap.getAeData( obj.getDto().getDestination() );

					} else {

						aeData = AeDataMap.getAeData( obj.getDto().getCalling() );
					}


					StoreForwardGroupCfg fgrcfg = null;

					// Uses the same "Default-FG-" plus called AE fallback as the commitment
					// request path.
					if ( !( orderGroup.getForwardGrCfg() instanceof StoreForwardGroupCfg) ) {

						obj.getLog().addFine("forward group not instance of StoreForwardGroupCfg - try to use default group for called :"+obj.getDto().getCalled() );
						fgrcfg = DcmDeviceCfg.getInstance().getStoreForwardGroupCfg("Default-FG-"+obj.getDto().getCalled());

						if ( fgrcfg == null ) {
							throw new Exception("NO forward group found for :Default-FG-"+obj.getDto().getCalled() );
						}

					} else {
						fgrcfg = (StoreForwardGroupCfg) orderGroup.getForwardGrCfg();
					}

					send = new StgCmtScpReslutSend( obj, fgrcfg.getDcmSrvSocketFac(), obj.getLog() );

					// For multi answers, the association is opened and the answer forwarded only
					// when initMultiStgCmtOrder returns true; otherwise nothing is sent, but the
					// finally block still runs.
					if ( obj.getDto().getForwardType().equals("M_CMT_FORW_ANSW") ) {

						if ( send.initMultiStgCmtOrder( ForwardOrderSender.this ) ) {

							send.openForwardAssociation(aeData, fgrcfg.getConnectSettings(), obj, obj.getDto().getCalled() );
							send.handleForwardedMultiStgCmtOrder( ForwardOrderSender.this );

						}

					} else 	if ( isScp ) {
						obj.addToInfoBuffer("ForwardOrder StgCmtScpResultSendThread handleNormalScpOrder ..." );
						// The normal SCP path opens no association here and hands the store group
						// config to the sender.
						send.handleNormalOrder(fgrcfg);

					} else {
						obj.addToInfoBuffer("ForwardOrder StgCmtScpResultSendThread handleForwardedScpOrder ..." );
						send.openForwardAssociation(aeData, fgrcfg.getConnectSettings(), obj, obj.getDto().getCalled() );

						send.handleForwardedOrder( );
					}

				} catch (UnkownAETException e) {

					obj.addError(e);

				}
			} 

			catch ( Throwable ee ) {

				obj.addError( ee );

			} finally {

				if ( send != null ) send.closeAssoc();
				obj.addToInfoBuffer("ForwardOrder sendStgCmtScp closeAssoc ...");
				obj.addToInfoBuffer("ForwardOrder orderFinished ...");
				obj.addToInfoBuffer("ForwardOrder sendStgCmtScp done in:"+(System.currentTimeMillis()-stop));
				finished(obj);

			}
		}
	}

    /**
     * Guarded by mapChecked like every other access, so increments from send cannot interleave
     * with decrements from pool threads.
     */
    private void increaseRunningOrders() {

        synchronized( mapChecked ) {
            
            runningOrders++;
            
        }

    }
    
    /**
     * The lock is released only in pool mode, when the count reaches zero; in inline mode the
     * counter also returns to zero, but no thread is waiting.
     */
    private void decreaseRunningOrders() {

        synchronized( mapChecked ) {
            
            runningOrders--;
            if ( runningOrders== 0 && executers != null ) {

                log.info("ForwardOrder - decreaseRunningOrders, size == 0 and executers are used - CALL lock.releaseLock... " );
                lock.releaseLock();
                
            }
            
        }
        
    }


    /**
     * Adds the order's count and nanoseconds to the "Success.<type>" timer and then, for an
     * errored order, switches the last sample to "Ignore-Error.<type>" or "Error.<type>". For a
     * stopped group without an error it switches to "Stopped.<type>". An error takes precedence
     * over the stopped state.
     */
    public void stopTimer( long nanos, NanoTimerMap nTimerMap, ForwardObj obj ) throws TimerException {
        synchronized( mapChecked ) {

            String actTimerName = "Success."+ obj.getDto().getForwardType();

            NanoTimerMap.NanoTimerForMap nt = nTimerMap.getNanoTimer(actTimerName);
            if ( nt == null ) {
                // Timers are created lazily, so the first order of each forward type creates its
                // success timer.
                nt = nTimerMap.new NanoTimerForMap(actTimerName, false, true );
                nTimerMap.addTimer(actTimerName, nt );
            }
            nt.increaseCount();
            nt.increaseNanoTime(nanos);
            
            try {
                if ( obj.isHasError() ) {

                    if ( obj.isHasIgnoreError() )
                        nTimerMap.switchLastNanoTimer(actTimerName, "Ignore-Error."+ obj.getDto().getForwardType());
                    else
                        nTimerMap.switchLastNanoTimer(actTimerName, "Error."+ obj.getDto().getForwardType());
    
                } else if ( this.orderGroup.isStopped() ) {
                    nTimerMap.switchLastNanoTimer(actTimerName, "Stopped."+ obj.getDto().getForwardType());
                }
            } catch ( Throwable e ) {
                // Switch failures are printed and swallowed so they do not propagate out of
                // stopTimer to the caller.
                e.printStackTrace();
            }
            
        }

    }
    
	
	/**
	 * Pool task for one order; it keeps the order's package index and the shared timer map for
	 * processOneEntry.
	 */
	class OrderRunnable implements Runnable {
		
		private ForwardObj obj = null;
		private int orderIndex;
        private NanoTimerMap nTimerMap;
		private Throwable err = null;
		
		public OrderRunnable( ForwardObj obj, int orderIndex, NanoTimerMap nTimerMap ) {
			
			this.obj = obj;
			this.orderIndex = orderIndex;
            this.nTimerMap = nTimerMap;
			
		}

		public void run() {
			try {
				// processOneEntry records most failures itself; this catch records anything that
				// still escapes it.
				processOneEntry(obj, orderIndex, nTimerMap );
			} catch (Throwable e) {
				obj.addError( e );
			}

		}

		public Throwable getErr() {
			return err;
		}
		
	}
	

}
