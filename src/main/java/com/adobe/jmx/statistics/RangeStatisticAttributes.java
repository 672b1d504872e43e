package com.adobe.jmx.statistics;

/**
 * Management interface of RangeStatistic.
 */
public interface RangeStatisticAttributes
        extends javax.management.j2ee.statistics.RangeStatistic, StatisticAttributes {
}
