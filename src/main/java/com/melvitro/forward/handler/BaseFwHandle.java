package com.melvitro.forward.handler;

import com.lanbelor.adapter.util.FQTimeLine;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.archive.dicom.service.storescp.holders.DbFlushHolder;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.base.DtoOutputListner;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.forward.ForwardDtoHandle;
import com.melvitro.forward.main.ForwardManag;
import com.melvitro.forward.ordermanag.ForwardHandle;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Base for forward handlers, typed by entry data A and handler result B. Subclasses supply the
 * name, how an entry becomes a ForwardDto, and how a queued ForwardDto is processed.
 */
public abstract class BaseFwHandle<A,B> {
  
  private void insertDto(ForwardDto dto, DtoOutputListner log) throws Exception {
    long stop = System.currentTimeMillis();
    DtoConnect connect = null;
    try {
      String mustType = "HANDLER:"+getName();
      // A type that already starts with "HANDLER:<name>" is kept, so an extension set by addEntry
      // survives. With name "ProxySoap", "HANDLER:ProxySoap:X" stays, while null or any other type
      // becomes "HANDLER:ProxySoap".
      if ( dto.getForwardType()==null || !dto.getForwardType().startsWith(mustType) ) {
        dto.setForwardType(mustType);
      }
      connect = new DtoConnect();
      Vector vec = new Vector();
      ForwardDtoHandle handle = new ForwardDtoHandle();
      handle.setOutPutListener(log);
      vec.add(handle);
      connect.create();
      // The exec host is mapped before the insert, so the stored row and the log line below carry
      // it.
      dto.setMappedExecHost();
      connect.insert(dto, vec);
      log.info("BaseFwHandle insertForwardDto for '"+getName()+"/"+dto.getForwardGroup()
              +"' done in :"+(System.currentTimeMillis()-stop)+" execHost :"+dto.getCreationNode());
    } finally {
      // The connection is removed even when create or insert throws.
      if ( connect != null ) connect.remove();
    }
  }
  
  public abstract String getName();
    
  /**
   * Hook run before an asynchronous entry's props are saved; empty by default.
   */
  protected void prepareAsynch(BaseFwEntry<A> data)  {
    
  }

  /**
   * Hook run before a synchronous entry is processed; empty by default.
   */
  protected void prepareSynch(BaseFwEntry<A> data)  {
    
  }

  /**
   * add a forward entry and process it
   * @param data the forward Data Entry
   * @param asynch if false, processEntry will be called otherwise the entry is created and inserted but not processed
   * @return the result object of the Handle
   * @throws Exception if fails
   */  
  public B addEntry(BaseFwEntry<A> data, boolean asynch) throws Exception {
    return addEntry(data,asynch,false);
  }
  

  /**
   * add a forward entry and process it
   * @param data the forward Data Entry
   * @param asynch if false, processEntry will be called otherwise the entry is created and inserted but not processed
   * @param addToFlusher async forwards are added to flusher insetad of db
   * @return the result object of the Handle
   * @throws Exception if fails
   */
  public B addEntry(BaseFwEntry<A> data, boolean asynch, boolean addToFlusher) throws Exception {
    STL stl = null;
    B b = null;
    // Timeline tracking is only done when the log is an ArchiveLogMessage.
    if ( data.getLog() instanceof ArchiveLogMessage ) {
      stl = ((ArchiveLogMessage) data.getLog()).stl();
      stl.startPart(getClass(), "addEntry");
    }
    if ( data.getLog().shouldLogFine() )
      data.getLog().fine("BaseFwHandle addEntry - call createqueueEntry for :"+getName()+", asynch :"+asynch);
    ForwardDto dto = createqueueEntry(data);
    if ( asynch ) {
      data.getLog().info("BaseFwHandle addEntry - is ASYNCH - call save DTOProps and call insert of queue entry :"+getName());
      // The forward group is needed for both the insert and the notify below.
      if ( dto.getForwardGroup()==null )
        throw new Exception("ForwardGroup is null in DTO :"+dto);
      prepareAsynch(data);
      // Props are saved after prepareAsynch, so changes made by the hook are included.
      dto.saveProps();
      dto.setForwardType("HANDLER:"+getName()+(data.getFwTypeExt()!=null?":"+data.getFwTypeExt():""));
      data.getLog().fine("did setForwardType to :"+dto.getForwardType());
      // add only if asynch
      if ( addToFlusher ) {
        data.getLog().info("BaseFwHandle addEntry - is ASYNCH - add to flusher is true");
        // On the flusher path the log must be an ArchiveLogMessage, otherwise the cast fails.
        DbFlushHolder.increaseFLCount(1,(ArchiveLogMessage) data.getLog(), null);
        ArrayList list = new ArrayList();
        list.add(dto);
        DbFlushHolder.addForwardDto(new ForwardHandle(list,"KOS_TO_SUB_SET"), null);
      }
      else {
        insertDto(dto,data.getLog());
        // Notify only after the insert has committed, so the woken group finds the new row.
        ForwardManag.getInstance().notify(dto.getForwardGroup());
      }
    } else {      
      data.getLog().info("BaseFwHandle addEntry - is SYNCH - call processEntry for entry :"+getName());
      prepareSynch(data);
      // Only the synchronous path yields a handler result; asynchronous calls return null.
      b = processEntry(data.getLog(), dto,null);

    }      
    if ( stl!=null ) stl.stopActPart();
    return b;
  } 
  

  /**
   * create the queued entry from the orignial data
   * @param data the forward Data Entry
   * @return the forwarddto in the status to be inserted
   * @throws Exception if fails
   */
  protected abstract ForwardDto createqueueEntry(BaseFwEntry<A> data) throws Exception;

  /**
   * process the forward entry, throw an exception if the entry cannot be handled at the moment
   * or if it handles it,  fails
   * @param log the logging interface
   * @param dto a queued entry to be handled
   * @param timeLine the time line
   * @return the handler result object
   * @throws Exception if fails
   */
  public abstract B processEntry(DtoOutputListner log, ForwardDto dto, FQTimeLine timeLine) throws Exception;
}
