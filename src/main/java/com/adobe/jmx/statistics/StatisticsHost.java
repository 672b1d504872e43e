package com.adobe.jmx.statistics;

/**
 * Anything that statistics can be created on: it names the provider
 * that holds them.
 */
public interface StatisticsHost {
    StatisticsProvider getStatisticsProvider();
}
