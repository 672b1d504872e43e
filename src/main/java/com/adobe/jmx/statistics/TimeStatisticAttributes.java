/*
 * Management view of a time statistic: standard members plus mean, duty cycle, begin/end timing,
 * accumulate and reset.
 */
package com.adobe.jmx.statistics;

/**
 * Management interface of TimeStatistic.
 */
public interface TimeStatisticAttributes
        extends javax.management.j2ee.statistics.TimeStatistic, StatisticAttributes {
    double getMean();

    double getDutyCycle();

    long begin();

    void end(long start);

    void accumulate(long time);

    void reset();
}
