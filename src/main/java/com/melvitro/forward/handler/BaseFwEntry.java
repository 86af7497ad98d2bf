package com.melvitro.forward.handler;

import com.melvitro.dto.base.DtoOutputListner;

/**
 * An entry for a forward handler: its data, its log and the extension of its forward type.
 */
public class BaseFwEntry<A> {

  private final A data;
  private final DtoOutputListner log;
  private final String fwTypeExt;

  public BaseFwEntry(A data, DtoOutputListner log, String fwTypeExt) {
    this.data = data;
    this.log = log;
    this.fwTypeExt = fwTypeExt;
  }

  public A getData() {
    return data;
  }

  public DtoOutputListner getLog() {
    return log;
  }

  public String getFwTypeExt() {
    return fwTypeExt;
  }
}
