package com.melvitro.forward.ordermanag;

import java.util.ArrayList;

/**
 * Forward orders to be stored together, with the kind of producer that made them.
 */
public class ForwardHandle {

	private final ArrayList dtos;
	private final String type;

	public ForwardHandle(ArrayList dtos, String type) {
		this.dtos = dtos;
		this.type = type;
	}

	public ArrayList getDtos() {
		return dtos;
	}

	public String getType() {
		return type;
	}
}
