/*
 * Holds one forward order's DTO together with its own log, timeline, timer and error state, and
 * turns a processing failure into retry, status and database-handling decisions for that order.
 * The log is built lazily from DTO fields by getLog(), so the DTO must be set before any logging,
 * timeline or timer call. addError picks a handling type, either given by the caller or found by
 * isBlockingError, which matches the exception message against configured non-blocking error texts
 * and otherwise uses the group's default. It then updates retry count, error and order status, and
 * sets dbErrorHandling. For ERROR_BLOCKING* types it may also record the order and stop its
 * forward group.
 */
package com.melvitro.forward.main;

import com.lanbelor.adapter.util.FQTimeLine;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.xds.codes.mapping.ArchiveCodeMapper;
import com.lanbelor.xds.codes.mapping.CodeMap;
import com.melvitro.archive.config.ArchiveSharedDeviceCfg;
import com.melvitro.archive.config.device.DcmDeviceCfg;
import com.melvitro.archive.config.forward.NonBlockingForwardError;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.archive.log.transaction.TransactionTimer;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.log.base.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ForwardObj {
    /**
     * Values reported by getDbErrorHandling: addErrorInt sets ERROR_UPDATE on every error and
     * switches to ERROR_DELETE only for the remove-from-DB cases.
     */
    public static final int DBHandling_NORMAL = 0;
    public static final int DBHandling_ERROR_UPDATE = 1;
    public static final int DBHandling_ERROR_DELETE = 2;

    /**
     * Stays NORMAL until addError is called; no code path resets it.
     */
    private int dbErrorHandling = DBHandling_NORMAL;

    private ForwardDto dto = null;
    private StringBuffer sb = new StringBuffer();

    private ArrayList listInstances = null;

    /**
     * Supplies the group name for the default error behaviour and is stopped when a blocking error
     * still has stopGroup set.
     */
    private ForwardGroupHandle orderGroup;

    private ArchiveLogMessage log; // used TO create one log PER Order/Object
									// --> parallel handling

    private FQTimeLine timeLine = null;

    /**
     * -1 until setOrderIndex is called.
     */
    private int orderIndex = -1;

    private long startTime = 0;

    /**
     * Set true by an error whose handling type does not start with ERROR_BLOCKING, and set false
     * again by a blocking one, so it reflects the latest error.
     */
    private boolean hasIgnoreError = false;

    public boolean isHasIgnoreError() {
        return hasIgnoreError;
    }

    public ArchiveLogMessage getLog() {
        // Built once and reused, so every message for this order ends up in one log; dto must
        // already be non-null here.
        if (log == null) {
            String type = dto.getForwardType();
            // A type such as "HANDLER:Copy" becomes "Copy"; replaceAll removes every occurrence of
            // the text, not only the prefix.
            if (type.startsWith("HANDLER:"))
                type = type.replaceAll("HANDLER:", "");

            String stlAction = null;
            // A "stlAction" property, when present, replaces the forward type as the action name;
            // a failing lookup is only printed and the type is used instead.
            try {
                stlAction = dto.getPropStr("stlAction");
            } catch (Exception e) {
                e.printStackTrace();
            }
            log = new ArchiveLogMessage(STLType.Daemon.name(), STLDevice.SpiritQueue.name(),
                    STLActor.ForwardQueue.name(), dto.getForwardGroup(), new Action(
                            stlAction != null ? stlAction : type),
                    "LP:" + dto.getPatUid() + ", MC:" + dto.getTransactionID() + ", sndInf(" + dto.getCalled()
                            + ", " + dto.getCalling() + ", " + dto.getDestination() + "), FG: " + dto.getForwardGroup());
            // The transaction ID is the context ID, and it is also added below with patient,
            // called, calling, destination and group IDs as index IDs, so the log can be searched
            // by any of them.
            log.stl().contextID(dto.getTransactionID());
            log.addIndexID(dto.getPatUid());
            log.addIndexID(dto.getTransactionID());
            log.addIndexID(dto.getCalled());
            log.addIndexID(dto.getCalling());
            log.addIndexID(dto.getDestination());
            log.addIndexID(dto.getForwardGroup());
        }
        return log;
    }

    // when set, error handling is synchronized on this object
    private Object synchObj = null;

    public Object getSynchObj() {
        return synchObj;
    }

    public void setSynchObj(Object synchObj) {
        this.synchObj = synchObj;
    }

    public ForwardDto getDto() {
        return dto;
    }

    public void setDto(ForwardDto dto) {
        this.dto = dto;
    }

    public ArrayList getListInstances() {
        return listInstances;
    }

    public void setListInstances(ArrayList listInstances) {
        this.listInstances = listInstances;
    }

    /**
     * Remains null until setStartTime creates it.
     */
    private TransactionTimer timer = null;

    public TransactionTimer getTimer() {
        return timer;
    }

    /**
     * Builds no log here; the first getLog() call does that from the stored DTO.
     */
    public ForwardObj(ForwardDto dto, ForwardGroupHandle orderGroup) throws Exception {
        this.dto = dto;
        this.orderGroup = orderGroup;
    }

    /**
     * Goes through getLog(), so the first message also creates the order's log.
     */
    public void addToInfoBuffer(String s) {
        getLog().addInfo(s);
    }

    public void addWarnToInfoBuffer(String s) {
        getLog().addWarn(s);
    }

    /**
     * Set by every addError and never cleared.
     */
    private boolean hasError = false;

    public void addError(Throwable e) {
        addError(e, null);
    }

    /**
     * With a lock object set, the whole handling, including stopping the group, runs under that
     * monitor, so orders sharing the lock handle errors one at a time.
     */
    public void addError(Throwable e, String errorType) {
        if (synchObj != null) {
            synchronized (synchObj) {
                addErrorInt(e, errorType);
            }
        } else {
            addErrorInt(e, errorType);
        }
    }

    private void addErrorInt(Throwable e, String errorType) {
        dbErrorHandling = DBHandling_ERROR_UPDATE;
        hasError = true;
        // The "err: " prefix counts toward the limit: a 600-character message becomes the first
        // 512 characters of "err: " plus message when the code map lookup fails and 512 stays in
        // force.
        String err = "err: " + e.getMessage();
        int maxErrorLength = 512;
        try {
            // 512 is passed as the fallback to the code map value; any failure in the lookup is
            // logged and keeps 512.
            CodeMap cm = ArchiveCodeMapper.getCodeMapper().getCodeMap("FQ_DEFAULT_CFG");
            maxErrorLength = cm.getCIValueInt("maxErrorLength", maxErrorLength);
        } catch (Exception e2) {
            getLog().error("Error accessing FQ_DEFAULT_CFG CodeMap ", e2);
        }

        if (err.length() > maxErrorLength) {
            err = err.substring(0, maxErrorLength);
        }
        dto.setLastErr(err);
        getLog().addError("ForwardObj error : " + err, e);

        String errorHandlingType = null;

        // An explicit errorType skips message matching; checked exceptions from the lookup are
        // rethrown unchecked to the addError caller.
        if (errorType == null) {

            try {
                // The log field is non-null here because getLog() was already called a few lines
                // above.
                errorHandlingType = isBlockingError(e, log, orderGroup.getGr().getGroup());
            } catch (Exception e1) {
                throw new RuntimeException(e1);
            }
        } else {
            errorHandlingType = errorType;
        }

        // Integer.MAX_VALUE is treated as 1 so the retry + 1 below cannot wrap to
        // Integer.MIN_VALUE.
        int retry = dto.getRetry();
        if (retry == Integer.MAX_VALUE)
            retry = 1;

        // DEFAULT --> stop group
        boolean stopGroup = true;

        getLog().warn("ForwardManag handle ERROR with type '" + errorHandlingType + "'");
        // order specific (specified by CCO-> type & group & retry)behavior
        if (errorHandlingType.equals("ERROR_IGNORE")) {
            // The retry is pushed past the configured count, so the general check below always
            // sets FAILED, overwriting FAILED_NO_RETRY; with a count of 3 the retry becomes 4.
            getLog().warn("ForwardManag handle ERROR_IGNORE -->> SET TO MAX RETRY - STATUS_FAILED_NO_RETRY [PK:"
                    + dto.getPk() + "]");
            // set to maximum retry --> is ignored for next retries as well.
            dto.setErrorStatus("IGNORE");
            dto.setOrderStatus("FAILED_NO_RETRY");
            dto.setRetry(ArchiveSharedDeviceCfg.getInstance().getForwardManagerRetryCnt() + 1);
        } else if (errorHandlingType.equals("ERROR_IGNORE_INCREASE_RETRY")) {
            // Retry grows by one while the group keeps running, because this type does not start
            // with ERROR_BLOCKING.
            dto.setErrorStatus("IGNORE_INCREASE_RETRY");
            getLog().warn("ForwardManag handle ERROR_IGNORE_INCREASE_RETRY -->> SET RETRY to retry +1 (" + (retry + 1)
                    + ") - STATUS_FAILED_TEMPORARILY [PK:" + dto.getPk() + "]");
            dto.setOrderStatus("FAILED_TEMPORARILY");
            dto.setRetry(retry + 1);

        } else if (errorHandlingType.equals("ERROR_IGNORE_MAX_RETRY_REMOVE_FROM_DB")) {
            // INCREASE RETRY to X anyway (fall into next if)
            getLog().warn("ForwardManag handle ERROR_IGNORE_MAX_RETRY_REMOVE_FROM_DB -->> SET RETRY to retry +1 ("
                    + (retry + 1) + ") - STATUS_FAILED_TEMPORARILY [PK:" + dto.getPk() + "]");
            // Only the retry grows now; once it exceeds the configured count, the general check
            // below marks the order for deletion.
            dto.setErrorStatus("IGNORE_MAX_RETRY_REMOVE");
            dto.setOrderStatus("FAILED_TEMPORARILY");
            dto.setRetry(retry + 1);

        } else if (errorHandlingType.equals("ERROR_IGNORE_REMOVE_FROM_DB")) {
            // Marks the order for deletion at once without touching retry or order status.
            getLog().warn("ForwardManag handle ERROR_IGNORE_REMOVE_FROM_DB -->> remove order from DB [PK:"
                    + dto.getPk() + "]");
            // continue processing even when error screed !!
            dto.setErrorStatus("IGNORE_REMOVE");
            dbErrorHandling = DBHandling_ERROR_DELETE;
            stopGroup = false;

        } else if (errorHandlingType.equals("ERROR_BLOCKING")) {
            // With a count of 3, retry 2 becomes 3 and stays FAILED_TEMPORARILY; retry 3 becomes
            // FAILED without increment, and both stop the group.
            if (retry < ArchiveSharedDeviceCfg.getInstance().getForwardManagerRetryCnt()) {
                // still retries left -->> increase retry counter and try again
                getLog().warn("ForwardManag handle ERROR_BLOCKING -->> INCREASE retry to '" + (retry + 1)
                        + "' max retry not reached - STATUS_FAILED_TEMPORARILY [PK:" + dto.getPk() + "]");
                dto.setErrorStatus("BLOCKING");
                dto.setOrderStatus("FAILED_TEMPORARILY");
                dto.setRetry(retry + 1);
            } else {

                getLog().warn("ForwardManag handle ERROR_BLOCKING -->> max retry '" + retry
                        + "' reached - STATUS_FAILED [PK:" + dto.getPk() + "]");
                // MAX retries reached for BLOCKING error
                dto.setOrderStatus("FAILED");

            }
        } else if (errorHandlingType.equals("ERROR_BLOCKING_MAX_RETRY_REMOVE_FROM_DB")) {
            // max retry for this blocking ERROR that it is removed from DB after
            // number of retries
            getLog().warn(
                    "ForwardManag handle ERROR_BLOCKING_MAX_RETRY_REMOVE_FROM_DB -->> SET RETRY to retry +1 ("
                            + (retry + 1) + ") - STATUS_FAILED_TEMPORARILY [PK:" + dto.getPk() + "]");

            // Like ERROR_BLOCKING, but because of its REMOVE_FROM_DB suffix the general check
            // deletes the order, and leaves the group running, once the retry exceeds the count.
            dto.setErrorStatus("BLOCKING_MAX_RETRY_REMOVE");
            dto.setOrderStatus("FAILED_TEMPORARILY");

            dto.setRetry(retry + 1);

        } else if (errorHandlingType.equals("ERROR_BLOCKING_MAX_RETRY_IGNORE")) {

            // max retry for this blocking ERROR that it is ignored (and not
            // processed again)
            getLog().warn(
                    "ForwardManag handle ERROR_BLOCKING_MAX_RETRY_IGNORE -->> SET RETRY to retry +1 ("
                            + (retry + 1) + ") - STATUS_FAILED_TEMPORARILY [PK:" + dto.getPk() + "]");

            // Past the count the order fails for good and the group is left running; below it the
            // order stays temporary and the group is stopped.
            dto.setErrorStatus("BLOCKING_MAX_RETRY_IGNORE");
            dto.setRetry(retry + 1);

            if (dto.getRetry() > ArchiveSharedDeviceCfg.getInstance().getForwardManagerRetryCnt()) {
                dto.setOrderStatus("FAILED");
                stopGroup = false;
            } else {

                dto.setOrderStatus("FAILED_TEMPORARILY");

            }

        }

        // *************************************************
        // CHECK general behavior (specified when all retries are exceeded and
        // retry is not max reached)
        // *************************************************
        if (dto.getRetry() > ArchiveSharedDeviceCfg.getInstance().getForwardManagerRetryCnt()) {
            // Applies to every type whose retry now exceeds the configured count, including the
            // ones that did not set a status themselves.
            dto.setOrderStatus("FAILED");
            getLog().warn(
                    "ForwardManag handle '" + errorHandlingType + "' - MAX RETRY reached ('" + dto.getRetry()
                            + "') - last time seeing this order ! [PK:" + dto.getPk() + "]");

            // Matches ERROR_IGNORE_REMOVE_FROM_DB, ERROR_IGNORE_MAX_RETRY_REMOVE_FROM_DB and
            // ERROR_BLOCKING_MAX_RETRY_REMOVE_FROM_DB.
            if (errorHandlingType.endsWith("REMOVE_FROM_DB")) {
                getLog().warn(
                        "ForwardManag handle '" + errorHandlingType + "' - MAX RETRY reached ('"
                                + dto.getRetry() + "') - REMOVE FROM DB - MARKER FOUND ! [PK:" + dto.getPk()
                                + "]");
                // mark for deleting from db
                dbErrorHandling = DBHandling_ERROR_DELETE;
                stopGroup = false;

            }
        }

        // stop group for blocking errors / mark which error ! (behavior has been
        // set before, which STATUS is set for order)
        if (errorHandlingType.startsWith("ERROR_BLOCKING")) {
            hasIgnoreError = false;
            if (stopGroup) {
                // LAST SOLUTION --> quit Group (next round will start with this
                // issue )
                getLog()
                        .warn("ForwardManag handle ERROR - IS BlockingError (ERROR_BLOCKING*) stopOrder.... STOP Group - STATUS_FAILED ...");

                // retry still holds the value read before the branches, so this writes the same
                // number a branch may already have set; retry 1 gives 2 either way.
                if (retry < ArchiveSharedDeviceCfg.getInstance().getForwardManagerRetryCnt()) {
                    // INCREASE RETRY ONLY IF MAX RETRY NOT REACHED !!!!!!
                    dto.setRetry(retry + 1);
                }

                // The order is recorded with the current time before its group is stopped.
                ForwardManag.getInstance().addErrorGroups(dto, System.currentTimeMillis());
                orderGroup.stopForwardGroup();
            }

        } else
            hasIgnoreError = true;

        // propagate the changes made to the dto
        dto.setRetry(dto.getRetry());

    }

    /**
     * Uses no group name for the default behaviour lookup.
     */
    public static String isBlockingError(Throwable e, ArchiveLogMessage log) throws Exception {
        return isBlockingError(e, log, null);
    }

    /**
     * Returns a handling-type string such as "ERROR_BLOCKING", and never null unless the
     * configured values are null.
     */
    public static String isBlockingError(Throwable e, ArchiveLogMessage log, String group)
            throws Exception {

        // "ERROR_IGNORE"
        // "ERROR_IGNORE_INCREASE_RETRY"
        // "ERROR_IGNORE_REMOVE_FROM_DB"
        // "ERROR_IGNORE_MAX_RETRY_REMOVE_FROM_DB"
        //
        // //INCREASE RETRY --> in case that the order has not been modified in DB
        // with dates --> OLD order will be handled again and again
        // "ERROR_BLOCKING" --> stops always current FG and stops group
        // of forward, continues with next group according to PRIO.

        // "ERROR_BLOCKING_MAX_RETRY_REMOVE_FROM_DB"
        // "ERROR_BLOCKING_MAX_RETRY_IGNORE"

        // retrieve which error has happen
        // match errors with all configured non blocking errors
        // search for msg.find ("msg")
        String msg = e.getMessage();

        // The group default is looked up before matching, even when a configured text later
        // matches.
        String defaultBehavior = ForwardManag.getInstance().defaultErrorBehavior(group);

        // A null message cannot be matched, so the group default is returned.
        if (msg == null) {
            log.addError("unable to handle is BlockingError  (Exception.getMessage == null) - return defaultBehavior "
                    + defaultBehavior);
            return defaultBehavior;
        }

        HashMap<String, NonBlockingForwardError> map = DcmDeviceCfg.getInstance()
                .getListNonBlockingForwardErrors();
        log.warn("ForwardObj check if isBlockingError,  found '" + map.size()
                + "' NonBlockingForwardErrors .... start to check ");
        Iterator it = map.keySet().iterator();

        NonBlockingForwardError nonBlockingError = null;

        // The first configured text found anywhere in the message wins; e.g. a text "refused"
        // matches "Connection refused by host". HashMap order is unspecified, so when several
        // texts match, which one wins is not fixed.
        while (it.hasNext()) {
            String errorName = it.next().toString();
            if (msg.indexOf(map.get(errorName).getNonBlockingErrorTxt()) != -1) {
                nonBlockingError = map.get(errorName);
                log.warn("ForwardObj check if isBlockingError, found NON BLOCKING ERROR '"+nonBlockingError+"'");
                break;
            } else {
                log.warn("ForwardObj check if isBlockingError, NO MATCH for NonBlocking ERRROR '"+errorName+"' continue searching ....");
                
            }
        }
        // Otherwise every configured text was tried and none matched.
        if (nonBlockingError != null)
            return nonBlockingError.getErrorHandlingType();

        log.addError("NO ignore ERROR found - return defaultBehavior " + defaultBehavior);
        return defaultBehavior;

    }

    public FQTimeLine getTimeLine() throws Exception {
        // Created once from the DTO and the order's log, which getLog() builds if needed.
        if (timeLine == null) {
            timeLine = new FQTimeLine(dto, getLog());
        }
        return timeLine;
    }

    /**
     * Replaces any lazily created timeline.
     */
    public void setTimeLine(FQTimeLine timeLine) {
        this.timeLine = timeLine;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public int getDbErrorHandling() {
        return dbErrorHandling;
    }

    public boolean isHasError() {
        return hasError;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        // The timer is looked up or created under a name made of group and type, and getTimer()
        // returns null until this runs; the start time also becomes the log's creation date.
        this.timer = getLog().addOrCreateTransactionTimer(
                "[SpiritFQ] handleOrder " + dto.getForwardGroup() + " / " + dto.getForwardType());
        this.startTime = startTime;
        getLog().stl().getCreaDate().setValue(startTime);
    }

}
