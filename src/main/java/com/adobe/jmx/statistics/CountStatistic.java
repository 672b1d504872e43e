package com.adobe.jmx.statistics;

import com.adobe.jmx.Notifier;
import com.adobe.statistics.LowPassFilter;
import com.adobe.util.Peer;

/**
 * Monitor an event that changes.
 *
 * Statistics only make sense if they are periodically reset.  With
 * TimeStatistics the reset happens implicitly because the statistics
 * themselves are accumulated over a fixed time interval.  With
 * CountStatistics we have to explicitly reset them.  For instance,
 * TotalCachePuts is only useful if it measures since the beginning of
 * that day.  TotalCachePuts since startup is less useful as it is
 * applies to the mix of the day at startup.
 *
 * @jmx:object
 */

public abstract class CountStatistic extends Statistic
                                     implements CountStatisticAttributes {
    interface Factory {
        CountStatistic create(StatisticsHost host, String name);
    }

    private static final Factory factory = (Factory)Peer.getFactory(CountStatistic.class);

    /**
     * Smooths the recent rate with a 60,000 ms time constant, which getCurrentRateSmoothing
     * reports as 60 seconds.
     */
    private final LowPassFilter rate = new LowPassFilter(60.*1000.);

    long count = 0;
    private long countThreshold = 0;
    private boolean countThresholdExceeded = false;
    long lastNonZeroDeltaTime = 0; // Last non-zero delta increment.  Needed for averaging.

    CountStatistic(StatisticsHost host, String name) {
        super(host, name);
        addReflectionTarget(this, CountStatisticAttributes.class);
        // One threshold notifier is shared by all count statistics of a provider. The first one
        // constructed creates it.
        if (statisticsProvider.countThresholdNotifier==null) {
            statisticsProvider.countThresholdNotifier = new Notifier(statisticsProvider, "adobe.threshold.Count");
        }
    }

    public static CountStatistic create(StatisticsHost host, String name) {
        return factory.create(host, name);
    }

    public synchronized long getCount() {
        return count;
    }

    public void increment() {
        increment(1);
    }

    /**
     * The count is updated and thresholds are checked before the rate work, so a notification sees
     * the new count. The first call after construction or reset only stamps lastSampleTime,
     * because there is no interval yet to measure.
     */
    public synchronized void increment(long n) {
        count += n;
        final long eventTime = currentTime();
        checkThresholds();
        if (lastSampleTime!=0) {
            // E.g. previous sample at 1000 ms, this one at 1250 ms, n = 5: the sample is 5 / 250 =
            // 0.02 events/ms, weighted by 250 ms.
            final long deltaT = eventTime - lastSampleTime;
            if (deltaT > 0) {
                final double dt = deltaT; // time from last sample in ms
                //
                // n is the number of events since the last sample.
                // Generate a fake sample of n events / dt millisec.
                //
                rate.accumulate(n / dt, dt);
                // Keeps the start of this interval, so later events in the same millisecond can
                // measure from it.
                lastNonZeroDeltaTime = lastSampleTime;
            } else if (lastNonZeroDeltaTime!=0) {
                // vigorous flutter
                final long deltaTPrime = eventTime - lastNonZeroDeltaTime;
                // Covers events at the same or an earlier millisecond. It corrects the last sample
                // over the span since lastNonZeroDeltaTime instead of dividing by a zero interval.
                if (deltaTPrime != 0) {
                    final double dt = deltaTPrime;
                    // Blithely poke the extra time into the rate as a correction.
                    rate.fixupLastSample(n / dt, dt);
                }
            }
        }
        // Stamped on every call, including calls that produced no rate sample.
        lastSampleTime = eventTime;
    }

    /**
     * @jmx:managed-operation
     */
    public void reset() {
        reset(0);
    }

    /**
     * @jmx:managed-operation
     */
    public synchronized void reset(long n) {
        // The count restarts at n, which need not be zero.
        count = n;
        rate.reset();
        countThresholdExceeded = false;
        startTime = currentTime();
        lastSampleTime = 0; // Needed to avoid measuring rate since construction.
        lastNonZeroDeltaTime = 0;
    }

    /**
     * Average rate over the whole epoch, in events per second. E.g. a count of 300 with
     * lastSampleTime 60,000 ms after startTime gives 5.0. Before the first increment after a
     * reset, lastSampleTime is 0, elapse is negative and 0 is returned.
     */
    public synchronized double getRate() {
        final long elapse = lastSampleTime - startTime; // ms
        if (elapse <= 0) {
            return 0.;
        } else {
            return (double)count / elapse * 1000; // ms to s
        }
    }

    public synchronized double getCurrentRate() {
        // Converts the smoothed events/ms into events/s.
        return rate.getMean() * 1000.;
    }

    /** @jmx:managed-attribute */
    public synchronized double getCurrentRateSmoothing() {
        return rate.getTimeConstant() / 1000.;
    }

    /** @jmx:managed-attribute */
    public synchronized void setCurrentRateSmoothing(double timeConstant) {
        // The argument is in seconds; the filter keeps milliseconds.
        rate.setTimeConstant(timeConstant * 1000.);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("CountStatistic(");
        buf.append(name);
        buf.append(':');
        buf.append(count);
        if (description != null && description.length() != 0) {
            buf.append(", ");
            buf.append(description);
        }
        buf.append(')');
        return buf.toString();
    }

    /** @jmx:managed-operation */
    public synchronized void setThreshold(long countThreshold) {
        this.countThreshold = countThreshold;
        // Clearing the flag before the recheck means a count already above the new threshold
        // notifies immediately.
        countThresholdExceeded = false;
        checkThresholds();
    }

    public synchronized long getThreshold() {
        return countThreshold;
    }

    /**
     * Fires only on the transition into the exceeded state and stays quiet while the count remains
     * above. It re-arms once the count drops to or below the threshold. A threshold of 0 or less
     * disables it. Callers hold the lock.
     */
    private void checkThresholds() {
        if (countThreshold > 0 && count > countThreshold) {
            if (!countThresholdExceeded) {
                countThresholdExceeded = true;
                statisticsProvider.countThresholdNotifier.fire(name, this);
            }
        } else {
            countThresholdExceeded = false;
        }
    }
}
