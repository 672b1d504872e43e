/*
 * Concrete bounded range statistic; its nested Factory builds one for the given host and name, and
 * the base class supplies all behavior.
 */
package com.adobe.jmx.statistics;

class BoundedRangeStatisticImpl extends BoundedRangeStatistic {
    static public class Factory implements BoundedRangeStatistic.Factory {
        public BoundedRangeStatistic create(StatisticsHost host, String name) {
            return new BoundedRangeStatisticImpl(host, name);
        }
    }

    BoundedRangeStatisticImpl(StatisticsHost host, String name) {
        super(host, name);
    }
}
