package com.melvitro.forward.main;

import javax.annotation.PostConstruct;
import javax.ejb.Singleton;
import javax.ejb.Startup;

/**
 * Starts the forward queue with the back end.
 */
@Startup
@Singleton
public class ForwardManagService {

	@PostConstruct
	public void start() {
		ForwardManag.getInstance().start();
	}
}
