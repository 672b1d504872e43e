/*
 * Concrete time statistic; its nested Factory creates one for a host and name, and TimeStatistic
 * supplies all behavior.
 */
package com.adobe.jmx.statistics;

class TimeStatisticImpl extends TimeStatistic {
    static public class Factory implements TimeStatistic.Factory {
        public TimeStatistic create(StatisticsHost host, String name) {
            return new TimeStatisticImpl(host, name);
        }
    }

    TimeStatisticImpl(StatisticsHost host, String name) {
        super(host, name);
    }
}
