package com.lanbelor.xds.query.stored.parameter;

import java.util.Calendar;

/**
 * Time range filter; either bound may be null for a range open at that end.
 */
public class DateTimeRange
{
	private final Calendar dateFrom;
	private final Calendar dateTo;

	public DateTimeRange(Calendar dateFrom, Calendar dateTo)
	{
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
	}

	public Calendar getDateFrom()
	{
		return dateFrom;
	}

	public Calendar getDateTo()
	{
		return dateTo;
	}
}
