/*
 * Counts posts by the simple class name of the request. process adds one per call under a lock on
 * the map, and getSummaryList copies each history into a serializable Summary holding the count at
 * that moment.
 */
package com.melrotia.abob.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talbetor.mbeans.statistics.TrafficStatisticsData;
import com.melrotia.abob.msgs.GenericRequest;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class PostStatistics {

	public static class Summary implements Serializable {

		private static final long serialVersionUID = 188690077516369235L;

		public final TrafficStatisticsData.Source source;
		public final String name;
		public final long count;

		/**
		 * Reads the counter once, so later posts do not change a summary already built.
		 */
		public Summary(final History history) {
			this.source = history.getPostSource();
			this.name = history.getPostName();
			this.count = history.getCounter().get();
		}
	}

	private static class History {
		private final AtomicLong counter = new AtomicLong(0);

		private final TrafficStatisticsData.Source postSource;
		private final String postName;

		private History(final TrafficStatisticsData.Source postSource, final String postName) {
			this.postSource = postSource;
			this.postName = postName;
		}

		public TrafficStatisticsData.Source getPostSource() {
			return this.postSource;
		}

		public String getPostName() {
			return this.postName;
		}

		public AtomicLong getCounter() {
			return this.counter;
		}

		public void incrementCounter() {
			this.getCounter().incrementAndGet();
		}
	}

	private final Map<String, History> historyMap = Maps.newConcurrentMap();

	public void clear() {
		this.getHistoryMap().clear();
	}

	public Map<String, History> getHistoryMap() {
		return historyMap;
	}

	public void process(final TrafficStatisticsData.Source postSource, final GenericRequest request) {
		final String className = request.getClass().getSimpleName();

		// The lock makes the get-then-put atomic, so two first posts of one class cannot each
		// create a history and lose a count.
		synchronized (this.getHistoryMap()) {
			History history = this.getHistoryMap().get(className);
			if (history == null) {
				// The source is fixed by the first post of a class; later posts with another
				// source only add to the count. Classes with the same simple name in different
				// packages share one entry.
				history = new History(postSource, className);
				this.getHistoryMap().put(className, history);
			}
			history.incrementCounter();
		}
	}

	public List<Summary> getSummaryList() {
		final List<Summary> summaryList = Lists.newArrayList();
		synchronized (this.getHistoryMap()) {
			for (final History val : this.getHistoryMap().values()) {
				summaryList.add(new Summary(val));
			}
		}
		return summaryList;
	}
}
