/*
 * Provides a process-wide lookup of forward handlers by name, built once when the class loads. The
 * map holds only the ProxySoapFwHandler under its name constant and is not changed after
 * construction.
 */
package com.melvitro.forward.handler;

import com.melvitro.forward.handler.proxy.ProxySoapFwHandler;

import java.util.HashMap;

public class FwHandlerRegistry {

  private static final FwHandlerRegistry instance = new FwHandlerRegistry();

  private final HashMap<String, BaseFwHandle<?, ?>> handlers = new HashMap<>();

  private FwHandlerRegistry() {
    handlers.put(ProxySoapFwHandler.name, new ProxySoapFwHandler());
  }

  public static FwHandlerRegistry instance() {
    return instance;
  }

  /**
   * An unknown name throws a checked Exception with the name in its message instead of returning
   * null.
   */
  public BaseFwHandle<?, ?> getHandler(String name) throws Exception {
    BaseFwHandle<?, ?> h = handlers.get(name);
    if (h == null)
      throw new Exception("no forward handler named '" + name + "'");
    return h;
  }
}
