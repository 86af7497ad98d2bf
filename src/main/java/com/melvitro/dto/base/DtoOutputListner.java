package com.melvitro.dto.base;

/**
 * Where the DTO layer and its callers write their log lines.
 */
public interface DtoOutputListner {

	boolean shouldLogFine();

	void fine(String s);

	void info(String s);
}
