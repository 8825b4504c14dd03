/*
 * Counts sent and received messages, keyed by each message's runtime class name, and prints both
 * tallies as a report. The two record methods and toString synchronize on the instance, so a
 * report never sees a count halfway through an update made by them.
 */
package com.melrotia.util;

import com.google.common.collect.MapMaker;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class MessageScoreboard {

	private final Map<String, AtomicLong> sentMessages = new MapMaker().makeMap();
	private final Map<String, AtomicLong> receivedMessages = new MapMaker().makeMap();

	private Map<String, AtomicLong> getSentMessages() {
		return this.sentMessages;
	}

	private Map<String, AtomicLong> getReceivedMessages() {
		return this.receivedMessages;
	}

	public synchronized void recordMessageSent(Object message) {
		// A null message throws here.
		final String className = message.getClass().getName();
		AtomicLong counter;

		// The first message of a class starts a counter at zero. The put after the increment
		// stores that counter, and for a known class it puts back the same counter.
		if (this.getSentMessages().containsKey(className))
			counter = this.getSentMessages().get(className);
		else
			counter = new AtomicLong(0);
		counter.incrementAndGet();
		this.getSentMessages().put(className, counter);
	}

	public synchronized void recordMessageReceived(Object message) {
		final String className = message.getClass().getName();
		AtomicLong counter;

		if (this.getReceivedMessages().containsKey(className))
			counter = this.getReceivedMessages().get(className);
		else
			counter = new AtomicLong(0);
		counter.incrementAndGet();
		this.getReceivedMessages().put(className, counter);
	}

	@Override
	public synchronized String toString() {
		// Two Strings sent give the line "   java.lang.String: 2"; the map's iteration order
		// decides the order of the lines.
		final PrintString ps = new PrintString();
		ps.println("\nSent messages:");
		for (String className : this.getSentMessages().keySet()) {
			ps.println("   " + className + ": " + this.getSentMessages().get(className));
		}
		ps.println("\nReceived messages:");
		for (String className : this.getReceivedMessages().keySet()) {
			ps.println("   " + className + ": " + this.getReceivedMessages().get(className));
		}
		ps.println();

		return ps.toString();
	}

}
