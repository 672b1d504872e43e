/*
 * Concrete range statistic; its nested Factory creates one for a host and name, and RangeStatistic
 * supplies all behavior.
 */
package com.adobe.jmx.statistics;

class RangeStatisticImpl extends RangeStatistic {
    static public class Factory implements RangeStatistic.Factory {
        public RangeStatistic create(StatisticsHost host, String name) {
            return new RangeStatisticImpl(host, name);
        }
    }

    RangeStatisticImpl(StatisticsHost host, String name) {
        super(host, name);
    }
}
