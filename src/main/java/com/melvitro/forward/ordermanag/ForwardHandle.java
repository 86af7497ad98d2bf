package com.melvitro.forward.ordermanag;

import java.util.ArrayList;

/**
 * Forward orders to be stored together.
 */
public class ForwardHandle {

	private final ArrayList dtos;

	public ForwardHandle(ArrayList dtos, String type) {
		this.dtos = dtos;
	}

	public ArrayList getDtos() {
		return dtos;
	}
}
