package com.adobe.jmx.statistics;

import javax.management.j2ee.statistics.Stats;

/**
 * Management interface of StatisticsProviderPeerImpl.
 */
public interface StatisticsProviderPeerImplMgmt {
    Stats getStats();
}
