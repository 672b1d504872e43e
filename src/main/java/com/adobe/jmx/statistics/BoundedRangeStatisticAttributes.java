/*
 * Management view of a bounded range statistic: the standard bounded range members plus reset and
 * lower and upper bound setters.
 */
package com.adobe.jmx.statistics;

/**
 * Management interface of BoundedRangeStatistic.
 */
public interface BoundedRangeStatisticAttributes
        extends javax.management.j2ee.statistics.BoundedRangeStatistic, RangeStatisticAttributes {
    void reset();

    void setBounds(long lowerBound, long upperBound);

    void setLowerBound(long lowerBound);

    void setUpperBound(long upperBound);
}
