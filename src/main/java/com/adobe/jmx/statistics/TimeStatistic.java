package com.adobe.jmx.statistics;

import com.adobe.util.Peer;

/**
 * Monitor a task or event that takes a non-zero amount of time.
 *
 * This is a Statistic not a CountStatistic because the derived
 * quantities like mean and duty cycle have different units (time,
 * dimensionless) than the count (dimensionless, or requests/sec).
 * Hence, they have to be separated.
 *
 * @jmx:object
 */

public abstract class TimeStatistic extends Statistic
                                    implements TimeStatisticAttributes {
    interface Factory {
        TimeStatistic create(StatisticsHost host, String name);
    }

    private static final Factory factory = (Factory)Peer.getFactory(TimeStatistic.class);

    long count = 0;
    long maxTime = 0;
    /**
     * The start value makes the first sample always become the minimum. Until then getMinTime
     * returns Long.MAX_VALUE.
     */
    long minTime = Long.MAX_VALUE;
    long totalTime = 0; // total milliseconds

    TimeStatistic(StatisticsHost host, String name) {
        super(host, name);
        addReflectionTarget(this, TimeStatisticAttributes.class);
    }

    public static final TimeStatistic create(StatisticsHost host, String name) {
        return factory.create(host, name);
    }

    public synchronized String getUnit() {
        return "MILLISECOND";
    }

    /** @jmx:managed-attribute */
    public synchronized long getCount() {
        return count;
    }

    /** @jmx:managed-attribute */
    public synchronized long getMaxTime() {
        return maxTime;
    }

    /** @jmx:managed-attribute */
    public synchronized long getMinTime() {
        return minTime;
    }

    /** @jmx:managed-attribute */
    public synchronized double getMean() {
        // No samples gives 0. E.g. totalTime 900 over a count of 3 gives 300 ms.
        if (count <= 0) {
            return 0;
        }
        return (double)totalTime / count;
    }

    /** @jmx:managed-attribute */
    public synchronized double getDutyCycle() {
        // Fraction of wall time since startTime spent in the task. E.g. 1500 ms total over 6000 ms
        // gives 0.25. It can exceed 1 when timed tasks overlap. It returns 0 until the first
        // sample after a reset.
        final long elapse = lastSampleTime - startTime; // ms
        if (elapse <= 0) {
            return 0;
        }
        return (double)totalTime / elapse;
    }

    /** @jmx:managed-attribute */
    public synchronized long getTotalTime() {
        return totalTime;
    }

    /** @jmx:managed-operation */
    public long begin() {
        // Pass the value returned here to end; both are in milliseconds.
        return currentTime();
    }

    /** @jmx:managed-operation */
    public void end(long start) {
        accumulate(currentTime() - start);
    }

    /** @jmx:managed-operation */
    public synchronized void accumulate(long time) {
        // The sample time moves to now, so the duty-cycle window ends at the latest sample.
        lastSampleTime = currentTime();
        ++count;
        totalTime += time;
        if (minTime > time) {
            minTime = time;
        }
        if (maxTime < time) {
            maxTime = time;
        }
    }

    /**
     * Bulk updates work like calling accumulate several times except
     * that only one statistic is updated.
     * If you're only updating from a single source these are as
     * correct as calling accumulate repeatedly.  If you're updating
     * from multiple concurrent sources there may be a little
     * sample-count loss.
     */
    public synchronized void bulkUpdate(long samples, long totalTime, long minTime, long maxTime) {
        // The caller's minTime and maxTime replace the stored ones only when they widen the range.
        lastSampleTime = currentTime();
        count += samples;
        this.totalTime += totalTime;
        if (this.minTime > minTime) {
            this.minTime = minTime;
        }
        if (this.maxTime < maxTime) {
            this.maxTime = maxTime;
        }
    }

    /** @jmx:managed-operation */
    public synchronized void reset() {
        // Restores the same starting values as the field initializers.
        count = 0;
        lastSampleTime = 0;
        startTime = currentTime();
        maxTime = 0;
        totalTime = 0;
        minTime = Long.MAX_VALUE;
    }

    /**
     * Output shape is name:min<max=total#count, e.g. "TimeStatistic(t:5<40=300#12)".
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("TimeStatistic(");
        buf.append(name);
        buf.append(':');
        buf.append(minTime);
        buf.append('<');
        buf.append(maxTime);
        buf.append('=');
        buf.append(totalTime);
        buf.append('#');
        buf.append(count);
        if (description != null && description.length() != 0) {
            buf.append(", ");
            buf.append(description);
        }
        buf.append(')');
        return buf.toString();
    }
}
