/*
 * Management view of a count statistic: the standard count plus reset, reset to a given count,
 * rates with a smoothing time constant, and a threshold.
 */
package com.adobe.jmx.statistics;

/**
 * Management interface of CountStatistic.
 */
public interface CountStatisticAttributes
        extends javax.management.j2ee.statistics.CountStatistic, StatisticAttributes {
    void reset();

    void reset(long n);

    double getRate();

    double getCurrentRate();

    double getCurrentRateSmoothing();

    void setCurrentRateSmoothing(double timeConstant);

    long getThreshold();

    void setThreshold(long countThreshold);
}
