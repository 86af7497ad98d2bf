package com.melvitro.log.tables;

/**
 * The kinds of actor that write audit records.
 */
public enum AuditSourceType
{
	IHE_DOCUMENT_REGISTRY
}
