/*
 * Concrete count statistic; its nested Factory creates one for a host and name, and CountStatistic
 * supplies all behavior.
 */
package com.adobe.jmx.statistics;

class CountStatisticImpl extends CountStatistic {
    static public class Factory implements CountStatistic.Factory {
        public CountStatistic create(StatisticsHost host, String name) {
            return new CountStatisticImpl(host, name);
        }
    }

    CountStatisticImpl(StatisticsHost host, String name) {
        super(host, name);
    }
}
