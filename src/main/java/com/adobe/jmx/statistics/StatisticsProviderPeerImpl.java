/*
 * Supplies the peer that exposes a provider's statistics as a J2EE Stats object. The Factory is
 * what StatisticsProviderPeer obtains to build one peer per provider.
 */
package com.adobe.jmx.statistics;

import javax.management.j2ee.statistics.Stats;

class StatisticsProviderPeerImpl extends StatisticsProviderPeer
                                 implements StatisticsProviderPeerImplMgmt {
    static public class Factory implements StatisticsProviderPeer.Factory {
        public StatisticsProviderPeer create(StatisticsProvider provider) {
            return new StatisticsProviderPeerImpl(provider);
        }
    }

    StatisticsProviderPeerImpl(StatisticsProvider provider) {
        super(provider);
    }

    public Stats getStats() {
        return stats;
    }

    /**
     * A live view over the provider's map; later additions show up. It reads statsBeans under
     * the provider's lock.
     */
    Stats stats = new Stats() {
            // Returns null for an unknown name; a found statistic must also implement the J2EE
            // Statistic interface or the cast fails.
            public javax.management.j2ee.statistics.Statistic getStatistic(String name) {
                return (javax.management.j2ee.statistics.Statistic)provider.findStatistic(name);
            }

            public String[] getStatisticNames() {
                synchronized (provider) {
                    // The zero-length array only fixes the element type; toArray allocates a new
                    // array sized to the map, so callers get a snapshot copy.
                    return (String[])provider.statsBeans.keySet().toArray(emptyStringArray);
                }
            }

            public javax.management.j2ee.statistics.Statistic[] getStatistics() {
                synchronized (provider) {
                    return (javax.management.j2ee.statistics.Statistic[])provider.statsBeans.values().toArray(emptyStatisticArray);
                }
            }

            public String toString() {
                StringBuffer buf = new StringBuffer("Stats{");
                // Works on the copied array, so the lock is not held while each statistic formats
                // itself; two statistics A and B give "Stats{A, B}".
                final javax.management.j2ee.statistics.Statistic[] statistics = getStatistics();
                for (int i=0; i<statistics.length; i++) {
                    if (i!=0) {
                        buf.append(", ");
                    }
                    buf.append(statistics[i]);
                }
                buf.append('}');
                return buf.toString();
            }
        };

    static String[] emptyStringArray = new String[0];
    static javax.management.j2ee.statistics.Statistic[] emptyStatisticArray = new javax.management.j2ee.statistics.Statistic[0];
    static Class[] emptyClassArray = new Class[0];
}
