/*
 * Runs ForwardGroup.main with System.out sent to a buffer. It waits 1.5 seconds, then checks the
 * printed lines: their count, their form, and that the first ten came from ten different pool
 * threads.
 */
package com.melvitro.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvitro.forward.main.ForwardGroup;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * ForwardGroup.main: its demo runs one-second tasks ten at a time.
 */
public class ForwardGroupMainTest {

	@Test
	public void demoRunsTenTasksAtATime() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		String[] lines;
		try {
			System.setOut(new PrintStream(buf, true));
			ForwardGroup.main(new String[0]);
			Thread.sleep(1500);
		} finally {
			System.setOut(out);
		}
		// ByteArrayOutputStream's own methods lock the stream object, so this block cannot read
		// while a task is still writing.
		synchronized (buf) {
			lines = buf.toString().split("\n");
		}
		// In 1.5 seconds the first ten one-second tasks finish and at most ten more start, which
		// gives 10 to 20 lines.
		assertTrue(lines.length >= 10 && lines.length <= 20);
		HashSet<String> threads = new HashSet<>();
		for (String l : Arrays.copyOf(lines, 10)) {
			assertTrue(l, l.matches(".* - Run NOW :pool-\\d+-thread-\\d+"));
			threads.add(l.substring(l.lastIndexOf(':') + 1));
		}
		assertEquals(10, threads.size());
	}
}
