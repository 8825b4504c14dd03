/*
 * Keeps per-request-class statistics from completed request and response pairs. process records
 * the response's timing values under the request's simple class name. The summary and transit
 * methods read all histories under the same lock on the map to compute minimum, maximum and
 * average processing and transit times in milliseconds.
 */
package com.melrotia.abob.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talbetor.mbeans.statistics.TrafficStatisticsData;
import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.abob.msgs.GenericResponse;
import com.melrotia.util.RollingQueue;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class RequestStatistics {

	public static class Summary implements Serializable {

		private static final long serialVersionUID = 6610185726587136876L;

		public long processMinMillis = 0;
		public long processMaxMillis = 0;
		public long processAvgMillis = 0;

		public final TrafficStatisticsData.Source source;
		public final String name;
		public final long count;

		public Summary(final History history) {
			this.source = history.getRequestSource();
			this.name = history.getRequestName();
			// count comes from the counter, which each add increments, so it can differ from the
			// number of timing samples averaged below.
			this.count = history.getCounter().get();

			// A minimum of zero or less is replaced by the next value rather than kept: times 0,
			// 5, 3 give minimum 3, maximum 5 and average (0+5+3)/3 = 2 by integer division.
			for (final RequestTimingValues val : history.getTimingValues()) {
				final long processTimeMillis = val.getResponseProcessTimeMillis();
				if (this.processMinMillis <= 0) {
					this.processMinMillis = processTimeMillis;
				}
				else {
					this.processMinMillis = Math.min(this.processMinMillis, processTimeMillis);
				}
				this.processMaxMillis = Math.max(this.processMaxMillis, processTimeMillis);
				this.processAvgMillis += processTimeMillis;
			}
			if (history.timingValues.size() > 0) {
				this.processAvgMillis /= (long) history.timingValues.size();
			}
		}
	}

	private static class History {
		private final AtomicLong counter = new AtomicLong(0);
		/**
		 * Holds the timing samples the averages are drawn from, created with a size of 25.
		 */
		private final RollingQueue<RequestTimingValues> timingValues = RollingQueue.newQueue(25);

		private final TrafficStatisticsData.Source requestSource;
		private final String requestName;

		private History(final TrafficStatisticsData.Source requestSource, final String requestName) {
			this.requestSource = requestSource;
			this.requestName = requestName;
		}

		public TrafficStatisticsData.Source getRequestSource() {
			return this.requestSource;
		}

		public String getRequestName() {
			return this.requestName;
		}

		public AtomicLong getCounter() {
			return this.counter;
		}

		public List<RequestTimingValues> getTimingValues() {
			return this.timingValues.asList();
		}

		public void addTimingValues(final RequestTimingValues timingValues) {
			this.getCounter().incrementAndGet();
			this.timingValues.add(timingValues);
		}
	}

	private final Map<String, History> historyMap = Maps.newConcurrentMap();

	public void clear() {
		this.getHistoryMap().clear();
	}

	public Map<String, History> getHistoryMap() {
		return this.historyMap;
	}

	public void process(final TrafficStatisticsData.Source requestSource, final GenericRequest request,
	                    final GenericResponse response) {
		// A null response is ignored entirely, so it adds neither a sample nor a count.
		if (response == null) {
			return;
		}

		final String className = request.getClass().getSimpleName();
		final RequestTimingValues timingValues = response.getTimingValues();

		// Locking the map keeps the get-then-put and the add together, so concurrent first
		// requests of one class share one history.
		synchronized (this.getHistoryMap()) {
			History history = this.getHistoryMap().get(className);
			if (history == null) {
				history = new History(requestSource, className);
				this.getHistoryMap().put(className, history);
			}
			history.addTimingValues(timingValues);
		}
	}

	public static class TransitValues {
		public long transitMinMillis = 0;
		public long transitMaxMillis = 0;
		public long transitAvgMillis = 0;
	}

	/**
	 * Pools the samples of every class into one set of figures; the average divides by the total
	 * sample count across classes, so a class with more samples weighs more.
	 */
	public TransitValues getTransitValues() {
		final TransitValues vals = new TransitValues();
		synchronized (this.getHistoryMap()) {
			long cnt = 0L;
			for (final History history : this.getHistoryMap().values()) {
				for (final RequestTimingValues val : history.getTimingValues()) {
					final long transitMillis = val.getTransitMillis();
					// Same reseeding rule as in Summary: a minimum of zero or less is overwritten
					// by the next sample.
					if (vals.transitMinMillis <= 0) {
						vals.transitMinMillis = transitMillis;
					}
					else {
						vals.transitMinMillis = Math.min(vals.transitMinMillis, transitMillis);
					}
					vals.transitMaxMillis = Math.max(vals.transitMaxMillis, transitMillis);
					vals.transitAvgMillis += transitMillis;
				}
				cnt += history.timingValues.size();
			}

			if (cnt > 0) {
				vals.transitAvgMillis /= cnt;
			}
		}

		return vals;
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
