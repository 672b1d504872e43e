package com.adobe.jmx.statistics;

/**
 * Management interface of Statistic.
 */
public interface StatisticAttributes extends javax.management.j2ee.statistics.Statistic {
}
