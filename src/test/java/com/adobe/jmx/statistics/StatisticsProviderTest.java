/*
 * Exercises a StatisticsProvider and its four statistic kinds, both directly and through the
 * platform MBeanServer. The first test registers the provider, then reads attributes, invokes
 * operations and sets attributes on each statistic's own MBean, whose name statName derives from
 * the provider's name. It also listens on the provider's name for the threshold notifications a
 * count statistic raises. The other tests call statistics that were never registered, covering
 * count rates and threshold re-arming, time min/max/mean/duty cycle, and range water marks and
 * bounds. Unregistering the provider alone also removes every statistic MBean it published.
 */
package com.adobe.jmx.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.jmx.JmxPortability;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import org.junit.jupiter.api.Test;

class StatisticsProviderTest {
    // the server's part: its MBeanServer exists before JmxPortability is used
    static final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

    /**
     * Builds the same ObjectName the provider registers a statistic under, so the server can
     * address that statistic by name.
     */
    static ObjectName statName(StatisticsProvider p, String name) {
        return JmxPortability.makeName(p.getObjectName(), JmxPortability.ADOBE_STAT_TYPE, name);
    }

    @Test
    void providerRegistersItsStatisticsAndServesThemThroughTheServer() throws Exception {
        StatisticsProvider p = new StatisticsProvider("svc");
        CountStatistic count = CountStatistic.create(p, "requests");
        TimeStatistic time = TimeStatistic.create(p, "work");
        RangeStatistic range = RangeStatistic.create(p, "queue");
        BoundedRangeStatistic bounded = BoundedRangeStatistic.create(p, "pool");
        // Asserted before register, once the provider holds statistics; the notification listener
        // added below relies on the provider's MBean emitting events.
        assertTrue(p.isEventProvider());
        // Publishes the provider and the four statistics created so far; statistics created
        // afterwards are registered at creation, as checked near the end.
        p.register();
        try {
            ObjectName c = statName(p, "requests");
            assertTrue(server.isRegistered(c));
            count.increment(3);
            // The server returns Count boxed as a Long, so the expected value must be Long 3
            // rather than int 3.
            assertEquals(Long.valueOf(3), server.getAttribute(c, "Count"));
            // The operation is matched by its "long" signature; reset with an argument sets the
            // count to 5 instead of zero.
            server.invoke(c, "reset", new Object[] { Long.valueOf(5) }, new String[] { "long" });
            assertEquals(5, count.getCount());
            server.setAttribute(c, new Attribute("CurrentRateSmoothing", Double.valueOf(2)));
            assertEquals(2.0, count.getCurrentRateSmoothing(), 0);

            final List received = new ArrayList();
            // The listener is attached to the provider's name, not the statistic's, so count's
            // threshold events arrive through the provider MBean.
            server.addNotificationListener(p.getObjectName(), new NotificationListener() {
                public void handleNotification(Notification n, Object handback) {
                    received.add(n);
                }
            }, null, null);
            // With the count at 5, reaching 6 raises nothing; the single event comes only after
            // the count passes 6 and does not repeat at 8.
            count.setThreshold(6);
            count.increment();
            assertEquals(0, received.size());
            count.increment();
            count.increment();
            assertEquals(1, received.size());
            Notification n = (Notification) received.get(0);
            assertEquals("adobe.threshold.Count", n.getType());
            // The message carries the statistic's name, and the user data is the statistic object
            // itself.
            assertEquals("requests", n.getMessage());
            assertSame(count, n.getUserData());
            // The provider's MBeanInfo describes exactly one notification kind.
            assertEquals(1, server.getMBeanInfo(p.getObjectName()).getNotifications().length);

            ObjectName t = statName(p, "work");
            server.invoke(t, "accumulate", new Object[] { Long.valueOf(40) }, new String[] { "long" });
            // After one accumulate of 40, it is the only sample, so MaxTime equals 40.
            assertEquals(Long.valueOf(40), server.getAttribute(t, "MaxTime"));

            range.setCurrent(4);
            // Moving the current value from its start to 4 lifts the high water mark to 4.
            assertEquals(Long.valueOf(4), server.getAttribute(statName(p, "queue"), "HighWaterMark"));
            ObjectName b = statName(p, "pool");
            server.invoke(b, "setBounds", new Object[] { Long.valueOf(0), Long.valueOf(10) },
                    new String[] { "long", "long" });
            assertEquals(Long.valueOf(10), server.getAttribute(b, "UpperBound"));

            // The Stats view lists exactly the four statistics registered so far, and getStatistic
            // hands back the same instance as the Java object.
            Stats stats = (Stats) server.getAttribute(p.getObjectName(), "Stats");
            List names = Arrays.asList(stats.getStatisticNames());
            assertEquals(4, names.size());
            assertTrue(names.containsAll(Arrays.asList(new String[] { "requests", "work", "queue", "pool" })));
            assertSame(time, stats.getStatistic("work"));
            // The provider reports that it offers statistics but is not state-manageable.
            assertEquals(Boolean.TRUE, server.getAttribute(p.getObjectName(), "StatisticsProvider"));
            assertEquals(Boolean.FALSE, server.getAttribute(p.getObjectName(), "StateManageable"));

            // a statistic added after registration is registered at once
            CountStatistic.create(p, "late");
            assertTrue(server.isRegistered(statName(p, "late")));
        } finally {
            // Only the provider is unregistered; the checks after the finally block show that its
            // statistics, including "late", go with it.
            server.unregisterMBean(p.getObjectName());
        }
        assertFalse(server.isRegistered(statName(p, "requests")));
        assertFalse(server.isRegistered(statName(p, "late")));
    }

    @Test
    void countRatesAndThresholdRearm() throws Exception {
        StatisticsProvider p = new StatisticsProvider("counts");
        CountStatistic count = CountStatistic.create(p, "c");
        // With no increments, the rate is 0 instead of a division by zero.
        assertEquals(0, count.getRate(), 0);
        count.increment();
        assertEquals(0, count.getCurrentRate(), 0);  // first call only stamps the time
        // The sleep makes the elapsed time nonzero, so both rates come out positive after 1 + 10 =
        // 11 counts.
        Thread.sleep(20);
        count.increment(10);
        assertTrue(count.getRate() > 0);
        assertTrue(count.getCurrentRate() > 0);
        // The default smoothing is 60 when nothing set it.
        assertEquals(60, count.getCurrentRateSmoothing(), 0);

        final List fired = new ArrayList();
        // Listening directly on the unregistered provider shows it delivers notifications without
        // an MBeanServer.
        p.addNotificationListener(new NotificationListener() {
            public void handleNotification(Notification n, Object handback) {
                fired.add(n);
            }
        }, null, null);
        count.setThreshold(5);  // already above: fires at once
        assertEquals(1, fired.size());
        count.reset();
        count.increment(6);  // re-armed by the drop below
        assertEquals(2, fired.size());
        // A threshold of 0 disables firing: going from 6 to 106 raises nothing more.
        count.setThreshold(0);
        count.increment(100);
        assertEquals(2, fired.size());
    }

    @Test
    void timeStatistic() throws Exception {
        TimeStatistic t = TimeStatistic.create(new StatisticsProvider("times"), "t");
        // With no samples the mean is 0, and the minimum starts at Long.MAX_VALUE so the first
        // sample lowers it.
        assertEquals(0, t.getMean(), 0);
        assertEquals(Long.MAX_VALUE, t.getMinTime());
        // begin and end bracket a real interval of at least 5 ms, adding one sample.
        long start = t.begin();
        Thread.sleep(5);
        t.end(start);
        t.accumulate(100);
        // Folds in two samples totalling 50 with minimum 1 and maximum 40, so the count is 1 timed
        // + 1 accumulated + 2 = 4. The total is at least 5 + 100 + 50 = 155.
        t.bulkUpdate(2, 50, 1, 40);
        assertEquals(4, t.getCount());
        assertEquals(1, t.getMinTime());
        assertEquals(100, t.getMaxTime());
        // The mean is the total time divided by the count.
        assertEquals(t.getTotalTime() / 4.0, t.getMean(), 1e-9);
        assertTrue(t.getTotalTime() >= 155);
        assertTrue(t.getDutyCycle() > 0);
        t.reset();
        assertEquals(0, t.getCount());
        // reset clears the count and the duty cycle together.
        assertEquals(0, t.getDutyCycle(), 0);
    }

    @Test
    void rangeWaterMarksAndBounds() {
        StatisticsProvider p = new StatisticsProvider("ranges");
        RangeStatistic r = RangeStatistic.create(p, "r");
        r.setCurrent(5);
        r.setCurrent(-2);
        r.setCurrent(3);
        assertEquals(3, r.getCurrent());
        assertEquals(-2, r.getLowWaterMark());
        assertEquals(5, r.getHighWaterMark());
        // The text form is name:low<current<high.
        assertEquals("RangeStatistic(r:-2<3<5)", r.toString());
        r.reset();
        // reset collapses both water marks onto the current value 3 and zeroes the last sample
        // time.
        assertEquals(3, r.getLowWaterMark());
        assertEquals(3, r.getHighWaterMark());
        assertEquals(0, r.getLastSampleTime());

        BoundedRangeStatistic b = BoundedRangeStatistic.create(p, "b");
        b.setBounds(1, 9);
        b.setCurrent(4);
        b.setUpperBound(8);
        // Here the text form is lower[low<current<high]upper. The low mark stays 0 because moving
        // from 0 to 4 only raises the high mark, and setUpperBound(8) replaces the 9 from
        // setBounds.
        assertEquals("BoundedRangeStatistic(b:1[0<4<4]8)", b.toString());
        b.reset();
        assertEquals(4, b.getLowWaterMark());
        // findStatistic returns the registered instance by name, or null for an unknown name.
        assertSame(b, p.findStatistic("b"));
        assertNull(p.findStatistic("x"));
    }
}
