/*
 * Tests the forward queue from end to end. Each test builds forward orders, stores them in
 * forward_order (either directly or through ProxySoapFwHandler.addEntry), and lets ForwardManag
 * work through the order's group. It then polls the database row until the row reaches a status or
 * is deleted. The system properties set once in setUp tune polling, the retry time line, the retry
 * count and per-group behaviour before anything reads them. Every test group name starts with "T_"
 * so that setup and teardown can clear exactly those rows. The proxy service records each request
 * it receives, and the tests inspect these through received().
 */
package com.melvitro.forward;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvitro.BackEnd;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.forward.ForwardDtoHandle;
import com.melvitro.forward.handler.BaseFwEntry;
import com.melvitro.forward.handler.proxy.ProxySoapFwHandler;
import com.melvitro.forward.main.ForwardManag;
import com.melvitro.log.base.Action;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.ejb.embeddable.EJBContainer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.DirectoryStandIn;
import standin.FQReviewStandIn;
import standin.ProxyServiceStandIn;

/**
 * The forward queue on MariaDB with the SOAP proxy service and FQReview stand-ins. The back end's
 * start is tested first, before any test starts the queue itself.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ForwardQueueTest {

	/**
	 * Service URL given to every order built by the short order(). Its port matches the proxy
	 * service started in setUp.
	 */
	private static final String PROXY = "http://127.0.0.1:18081/fq";
	private static ProxyServiceStandIn proxy;
	private static FQReviewStandIn review;

	@BeforeClass
	public static void setUp() throws Exception {
		// These must be set before the manager first reads them. The failing-order test depends on
		// ErrorTimeLine "1,1" and RetryCnt 2: it expects at least 2000 ms, retry 2 and three
		// requests in total.
		System.setProperty("ForwardManagerPollSeconds", "1");
		System.setProperty("ForwardManagerErrorTimeLine", "1,1");
		System.setProperty("ForwardManagerRetryCnt", "2");
		System.setProperty("FQReviewUrl", "http://127.0.0.1:18082/fqreview");
		// With finished orders kept for T_KEEP, the asynch test can still read its row as DONE
		// instead of waiting for the row to be deleted.
		System.setProperty("ForwardGroupPersistFinished.T_KEEP", "true");
		// Three threads for T_POOL, while its test queues seven orders, so the threads must take
		// on more orders than there are threads.
		System.setProperty("ForwardGroupThreadCount.T_POOL", "3");
		// Used by the non-blocking test, whose first order points at port 18089 where nothing
		// listens, so the connection is refused.
		System.setProperty("ForwardNonBlockingError.refused", "ERROR_IGNORE_REMOVE_FROM_DB:Connection refused");
		// The Java literal "T\\_%" reaches SQL as 'T\_%'. The escaped underscore means only groups
		// starting with a literal "T_" match. sql() splits on ';', so the schema statements and
		// this delete run on one connection.
		sql(schema() + ";DELETE FROM forward_order WHERE forward_group LIKE 'T\\_%'");
		proxy = new ProxyServiceStandIn(18081);
		review = new FQReviewStandIn(18082);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Stops both servers before the cleanup, so no request arrives while the rows are being
		// deleted.
		proxy.stop();
		review.stop();
		sql("DELETE FROM forward_order WHERE forward_group LIKE 'T\\_%'");
	}

	/** The statements of forward_schema.sql, without its comments. */
	public static String schema() throws Exception {
		// The (?m) flag makes ^ and $ match at each line, so every line starting with "--" is
		// blanked. Comments that trail code on the same line stay.
		return new String(ForwardQueueTest.class.getResourceAsStream("/forward_schema.sql").readAllBytes(), StandardCharsets.UTF_8)
				.replaceAll("(?m)^--.*$", "");
	}

	/** Runs the statements (separated by ";"), each taking its parameters from params in turn. */
	public static void sql(String statements, Object... params) throws Exception {
		// One connection serves all the statements. Blank fragments, such as the one after a
		// trailing ';', are skipped.
		try (DtoConnect c = new DtoConnect()) {
			c.create();
			int p = 0;
			for (String s : statements.split(";"))
				if (!s.isBlank())
					try (PreparedStatement ps = c.getConnection().prepareStatement(s)) {
						// The number of '?' in each statement decides how many params it takes,
						// and p carries on across statements. For example, "DELETE .. ?;INSERT ..
						// (?, ?)" with a, b, c binds a to the delete and b, c to the insert. Fewer
						// params than '?' throws ArrayIndexOutOfBoundsException.
						for (int i = 1; i <= s.chars().filter(ch -> ch == '?').count(); i++)
							ps.setObject(i, params[p++]);
						ps.execute();
					}
		}
	}

	/**
	 * The id is put into the attribute unescaped. received("id", ...) later finds the request by
	 * this attribute on the body element.
	 */
	private static byte[] envelope(String id) {
		return ("<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Header/><env:Body>"
				+ "<q:query xmlns:q=\"urn:test\" id=\"" + id + "\"/></env:Body></env:Envelope>").getBytes();
	}

	private static ArchiveLogMessage log() {
		return new ArchiveLogMessage("test", "test", "test", "test", new Action("test"), "ForwardQueueTest");
	}

	/**
	 * Sets only these seven fields; all others keep ForwardDto's defaults.
	 */
	public static ForwardDto order(String group, String type, String service, String destination, String called, String calling, byte[] data) {
		ForwardDto dto = new ForwardDto();
		dto.set(ForwardDto.FORWARD_GROUP, group);
		dto.set(ForwardDto.FORWARD_TYPE, type);
		dto.set(ForwardDto.SERVICE_CFG_NAME, service);
		dto.set(ForwardDto.DESTINATION, destination);
		dto.set(ForwardDto.CALLED, called);
		dto.set(ForwardDto.CALLING, calling);
		dto.set(ForwardDto.DATA_FILE, data);
		return dto;
	}

	/**
	 * The tests find each order's request through received("fqHandler", value) using the value set
	 * in STY_UID. The "store" rqAction comes back to the proxy as the "type" attribute, which the
	 * asynch test checks.
	 */
	private static ForwardDto order(String group, String type, String fqHandler, byte[] data) {
		ForwardDto dto = order(group, type, PROXY, "DEST", "CALLED", "CALLING", data);
		dto.set(ForwardDto.STY_UID, fqHandler);
		dto.set(ForwardDto.PROPS, "rqAction=store");
		return dto;
	}

	/**
	 * Inserted through DtoConnect with a ForwardDtoHandle. The rows are later looked up by
	 * dto.getPk().
	 */
	public static void insert(ForwardDto dto) throws Exception {
		Vector v = new Vector();
		v.add(new ForwardDtoHandle());
		try (DtoConnect c = new DtoConnect()) {
			c.create();
			c.insert(dto, v);
		}
	}

	/** Puts the orders in the forward table, then starts each of their groups once. */
	public static void start(ForwardDto... dtos) throws Exception {
		for (ForwardDto dto : dtos)
			insert(dto);
		// distinct() notifies a group only once even when several orders share it. The notify
		// comes only after every insert, so the group sees all of them. For example,
		// start(refused, next) notifies T_IGN once.
		Arrays.stream(dtos).map(ForwardDto::getForwardGroup).distinct().forEach(ForwardManag.getInstance()::notify);
	}

	/** The first row the query finds for the parameter, as column name to value; null when there is none. */
	public static HashMap<String, Object> select(String query, Object param) throws Exception {
		// Binds exactly one parameter and reads only the first row. Keys are column labels, so
		// aliases in the query become the map keys.
		try (DtoConnect c = new DtoConnect()) {
			c.create();
			try (PreparedStatement ps = c.getConnection().prepareStatement(query)) {
				ps.setObject(1, param);
				try (ResultSet rs = ps.executeQuery()) {
					if (!rs.next())
						return null;
					HashMap<String, Object> m = new HashMap<>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
						m.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
					return m;
				}
			}
		}
	}

	/** The order's row, or null when it is gone. */
	public static HashMap<String, Object> row(Object pk) throws Exception {
		return select("SELECT * FROM forward_order WHERE pk = ?", pk);
	}

	public static void await(String what, Callable<Boolean> done) throws Exception {
		// Polls every 100 ms for at most 30 seconds. An exception thrown by done ends the wait at
		// once; for example, row(pk).get(...) on a deleted row throws NullPointerException.
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	/** Waits until the row of each order is gone or, when a status is given, has that order status. */
	public static void awaitOrders(String status, ForwardDto... dtos) throws Exception {
		for (ForwardDto dto : dtos)
			await(dto.getPk() + " " + status, () -> {
				HashMap<String, Object> r = row(dto.getPk());
				// With a status given, a missing row counts as not done yet and the wait goes on.
				return status == null ? r == null : r != null && status.equals(r.get("order_status"));
			});
	}

	private static List<ProxyServiceStandIn.Received> received(String attribute, String value) {
		// Holds the received list's lock while filtering, so a request recorded at the same time
		// cannot disturb the stream. The result is a separate list.
		synchronized (proxy.received) {
			return proxy.received.stream().filter(r -> r.body != null && value.equals(r.body.getAttribute(attribute))).collect(Collectors.toList());
		}
	}

	@Test
	public void asynchEntryIsSentByItsGroupAndKeptAsDone() throws Exception {
		// Asynchronous add: null means the entry was accepted. The T_KEEP group then sends the
		// order and keeps its row.
		ForwardDto dto = order("T_KEEP", null, "fq-keep", envelope("keep"));
		assertNull(new ProxySoapFwHandler().addEntry(new BaseFwEntry<>(dto, log(), "ext"), true));
		awaitOrders("DONE", dto);
		ProxyServiceStandIn.Received r = received("fqHandler", "fq-keep").get(0);
		assertEquals("T_KEEP", r.body.getAttribute("group"));
		assertEquals("store", r.body.getAttribute("type"));
		// The entry's "ext" argument ends up in the stored forward_type after the handler prefix.
		assertEquals("HANDLER:ProxySoap:ext", row(dto.getPk()).get("forward_type"));
		assertEquals(0, row(dto.getPk()).get("active"));
	}

	@Test
	public void failingOrderIsRetriedAlongTheTimeLineThenFailedAndReported() throws Exception {
		// The manager is started before the entry is added, so the time measured from start covers
		// the whole retry sequence.
		ForwardManag.getInstance().start();
		ForwardDto dto = order("T_ERR", null, "fq-err", "not a SOAP message".getBytes());
		// CLEARING_TABLE_PK is the id that the FQReview PUT reports once the order has failed.
		dto.set(ForwardDto.PROPS, "rqAction=store\nCLEARING_TABLE_PK=4711");
		long start = System.currentTimeMillis();
		new ProxySoapFwHandler().addEntry(new BaseFwEntry<>(dto, log(), null), true);
		await("the order to fail", () -> "FAILED".equals(row(dto.getPk()).get("order_status")));
		// The time line "1,1" puts one second before each of the two retries, so the order cannot
		// fail sooner than 2000 ms.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		HashMap<String, Object> r = row(dto.getPk());
		// The row stays active and keeps its retry count of 2: the first attempt plus two retries
		// gives the three requests checked below.
		assertEquals(2, r.get("retry"));
		assertEquals(1, r.get("active"));
		assertTrue((String) r.get("last_err"), ((String) r.get("last_err")).contains("NO SUCCESS status"));
		assertEquals(3, received("fqHandler", "fq-err").size());
		await("the FQReview PUT", () -> review.puts.contains("{\"id\":\"4711\",\"state\":8}"));
		// Waits longer than the whole time line. Still only three requests means the group stopped
		// behind the failed order.
		Thread.sleep(2500);
		assertEquals("a failed order blocks its group", 3, received("fqHandler", "fq-err").size());
	}

	@Test
	public void aBackEndStartPicksUpWaitingOrders() throws Exception {
		// Only inserted, with no notify, so nothing but the back end's start can pick this order
		// up.
		ForwardDto dto = order("T_WAIT", "HANDLER:ProxySoap", "fq-wait", envelope("wait"));
		insert(dto);
		// A default directory URL is set only when none is given, and the directory server starts
		// before the back end. Closing the container in the try block shuts the back end down
		// again.
		if (System.getProperty("ldap.url") == null)
			System.setProperty("ldap.url", "ldap://127.0.0.1:10392");
		DirectoryStandIn.start();
		try (EJBContainer container = BackEnd.start()) {
			awaitOrders(null, dto);
		}
	}

	@Test
	public void groupWithThreadsRunsEveryOrderOfItsPackage() throws Exception {
		// Seven orders for the three threads configured for T_POOL. Every row must be deleted, and
		// then the group must report that it is no longer running.
		ForwardDto[] dtos = new ForwardDto[7];
		for (int i = 0; i < dtos.length; i++)
			dtos[i] = order("T_POOL", "HANDLER:ProxySoap", "fq-pool" + i, envelope("pool"));
		start(dtos);
		awaitOrders(null, dtos);
		await("the group to end", () -> !ForwardManag.getInstance().isRunning("T_POOL"));
	}

	@Test
	public void nonBlockingErrorRemovesTheOrderAndTheGroupGoesOn() throws Exception {
		ForwardDto refused = order("T_IGN", "HANDLER:ProxySoap", "fq-refused", envelope("ign"));
		// This order targets a port with no listener, so the refused connection matches the
		// ERROR_IGNORE_REMOVE_FROM_DB rule set in setUp.
		refused.set(ForwardDto.SERVICE_CFG_NAME, "http://127.0.0.1:18089/none");
		ForwardDto next = order("T_IGN", "HANDLER:ProxySoap", "fq-next", envelope("ign"));
		// One millisecond later makes next follow refused within the group. Exactly one request
		// for next shows the group carried on after the removal.
		next.set(ForwardDto.CREATION_DATE_TIME, refused.getCreationDateTime() + 1);
		start(refused, next);
		awaitOrders(null, refused, next);
		assertEquals(1, received("fqHandler", "fq-next").size());
	}

	@Test
	public void ignoredErrorLeavesTheGroupToSendLaterOrders() throws Exception {
		// Set here, before the group first starts. Unparsable data makes the order fail, and its
		// error is marked IGNORE.
		System.setProperty("ForwardDefaultErrorBehavior.T_IGNGO", "ERROR_IGNORE");
		ForwardDto ignored = order("T_IGNGO", "HANDLER:ProxySoap", "fq-ignored", "not a SOAP message".getBytes());
		start(ignored);
		await("the order's error to be ignored", () -> "IGNORE".equals(row(ignored.getPk()).get("error_status")));
		await("the group to end", () -> !ForwardManag.getInstance().isRunning("T_IGNGO"));
		// The row is kept but inactive. A later order in the same group is still sent exactly
		// once.
		assertEquals("an ignored order is not sent again", 0, row(ignored.getPk()).get("active"));
		ForwardDto later = order("T_IGNGO", "HANDLER:ProxySoap", "fq-later", envelope("later"));
		start(later);
		awaitOrders(null, later);
		assertEquals(1, received("fqHandler", "fq-later").size());
	}

	@Test
	public void otherTypesAreDispatched() throws Exception {
		// Three orders, each in its own group. sprox and eadc must end with their rows deleted,
		// while the unknown type stays with an error. The sprox request must carry the envelope
		// bytes unchanged as its attachment.
		ForwardDto sprox = order("T_SPROX", "SPROX_STORE", "fq-sprox", envelope("sprox"));
		ForwardDto eadc = order("T_EADC", "EADC_FW_ENTRY", null, null);
		eadc.set(ForwardDto.SERVICE_CFG_NAME, "a,b,c");
		ForwardDto unknown = order("T_UNKNOWN", "NO_SUCH_TYPE", null, null);
		start(sprox, eadc, unknown);
		await("the orders to finish", () -> row(sprox.getPk()) == null && row(eadc.getPk()) == null
				&& row(unknown.getPk()).get("last_err") != null);
		assertArrayEquals(envelope("sprox"), received("fqHandler", "fq-sprox").get(0).attachment);
		assertTrue(((String) row(unknown.getPk()).get("last_err")).contains("unknown ForwardType >NO_SUCH_TYPE"));
	}

	@Test
	public void synchronousDirectEntryIsForwardedToItsDestination() throws Exception {
		// Synchronous add (false) with a direct destination. The order is never stored, so its pk
		// stays null, and the proxy sees the request at the destination's path and address.
		ForwardDto dto = order("T_DIRECT", null, "fq-direct", envelope("direct-1"));
		dto.set(ForwardDto.SERVICE_CFG_NAME, "FQ_DIRECT");
		dto.set(ForwardDto.DESTINATION, "http://127.0.0.1:18081/direct");
		assertNull(new ProxySoapFwHandler().addEntry(new BaseFwEntry<>(dto, log(), null), false));
		assertNull(dto.getPk());
		ProxyServiceStandIn.Received r = received("id", "direct-1").get(0);
		assertEquals("/direct", r.path);
		assertEquals("http://127.0.0.1:18081/direct", r.to);
	}
}
