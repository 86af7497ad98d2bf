package com.melvitro.dto.base.connect;

import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;

import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * Runs a filter's select and reads its rows as DTOs: one by one with next(), or all at once,
 * joined rows nested in their parents, with all().
 */
public class DtoSqlFetcher {

	private final Filter filter;
	private final ArrayList<FilterElement> order;
	private final PreparedStatement ps;
	private final ResultSet rs;

	public DtoSqlFetcher(DtoConnect connect, Filter filter) throws Exception {
		this.filter = filter;
		this.order = filter.getJoinOrder();
		ps = connect.getConnection().prepareStatement(filter.getSql(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		if (filter.getFetchDTORows() > 0)
			ps.setFetchSize(filter.getFetchDTORows());
		if (filter.getStopJdbcRow() > 0)
			ps.setMaxRows(filter.getStopJdbcRow());
		ArrayList<Object> params = filter.getParameters();
		for (int i = 0; i < params.size(); i++)
			ps.setObject(i + 1, params.get(i));
		rs = ps.executeQuery();
	}

	private DtoBase read(FilterElement e, int[] col) throws Exception {
		DtoBase dto = e.getHandle().newDto();
		for (int f : filter.getReturnFields(e)) {
			Object v = rs.getObject(++col[0]);
			dto.set(f, v instanceof Blob ? ((Blob) v).getBytes(1, (int) ((Blob) v).length()) : v);
		}
		return dto;
	}

	/**
	 * The next row of the root table, or null at the end (the statement is closed then).
	 */
	public DtoBase next() throws Exception {
		if (ps.isClosed() || !rs.next()) {
			ps.close();
			return null;
		}
		return read(order.get(0), new int[] { 0 });
	}

	/**
	 * All rows: the root DTOs, each joined row added once to its parent.
	 */
	public ArrayList all() throws Exception {
		ArrayList roots = new ArrayList();
		IdentityHashMap<FilterElement, HashMap<Object, DtoBase>> seen = new IdentityHashMap<>();
		for (FilterElement e : order)
			seen.put(e, new HashMap<>());
		try {
			while (rs.next()) {
				int[] col = { 0 };
				IdentityHashMap<FilterElement, DtoBase> row = new IdentityHashMap<>();
				for (FilterElement e : order) {
					DtoBase dto = read(e, col);
					DtoBase known = seen.get(e).get(dto.get(0));
					if (known == null) {
						seen.get(e).put(dto.get(0), dto);
						FilterElement p = filter.parentOf(e);
						if (p == null)
							roots.add(dto);
						else
							row.get(p).addChild(dto);
						known = dto;
					}
					row.put(e, known);
				}
			}
		} finally {
			ps.close();
		}
		return roots;
	}
}
