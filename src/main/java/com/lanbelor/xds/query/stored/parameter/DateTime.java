package com.lanbelor.xds.query.stored.parameter;

import com.lanbelor.xds.metadata.DocumentMetadataIntegrated;

import java.util.Calendar;

/**
 * Time bound parameter, sent unquoted as HL7 date-time (UTC, yyyyMMddHHmmss).
 */
public class DateTime extends StoredQueryArgument
{
	public DateTime(String name, Calendar time)
	{
		super(name, DocumentMetadataIntegrated.toHl7(time));
	}
}
