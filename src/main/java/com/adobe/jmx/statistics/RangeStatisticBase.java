package com.adobe.jmx.statistics;

/**
 * The current value of a range statistic and its low and high water
 * marks since the last reset.
 */

public abstract class RangeStatisticBase extends Statistic {
    long current = 0;
    long lowWaterMark = 0;
    long highWaterMark = 0;

    RangeStatisticBase(StatisticsHost host, String name) {
        super(host, name);
    }

    public synchronized long getCurrent() {
        return current;
    }

    public synchronized long getLowWaterMark() {
        return lowWaterMark;
    }

    public synchronized long getHighWaterMark() {
        return highWaterMark;
    }

    /**
     * Sets the value; a value past a water mark moves that mark.
     */
    public synchronized void setCurrent(long current) {
        this.current = current;
        if (lowWaterMark > current) {
            lowWaterMark = current;
        }
        if (highWaterMark < current) {
            highWaterMark = current;
        }
        lastSampleTime = currentTime();
    }

    /**
     * Starts a new epoch with both water marks at the current value.
     */
    public synchronized void reset() {
        startTime = currentTime();
        lastSampleTime = 0;
        lowWaterMark = current;
        highWaterMark = current;
    }
}
