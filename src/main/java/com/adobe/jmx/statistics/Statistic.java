/*
 * Base for each statistic that monitors one quantity. The constructor takes the provider from the
 * host, adds itself to that provider's map, reads its description from the provider by name, and
 * also registers as a provider attribute if it implements DynamicImpl.Attr. Subclasses share
 * startTime and lastSampleTime to compute rates over the current measurement epoch.
 */
package com.adobe.jmx.statistics;

import com.adobe.jmx.DynamicImpl;
import com.adobe.jmx.JmxPortability;

import javax.management.ObjectName;

/**
 * Base class for JMX statistics.
 * Statistics monitor a single quantity.  They are aggregated into
 * collections by a StatisticsProvider.
 *
 * @jmx:object
 */

public abstract class Statistic extends DynamicImpl
                                implements StatisticAttributes {

    protected final StatisticsProvider statisticsProvider;
    protected final String name;
    protected final String description;
    protected long startTime;  // start of measurement epoch
    /**
     * Zero means no sample since construction or reset; subclasses compute elapsed time as
     * lastSampleTime minus startTime and report zero when that is not positive.
     */
    protected long lastSampleTime = 0;

    protected Statistic(StatisticsHost provider, String name) {
        super(null);
        this.startTime = currentTime();
        this.name = name;
        this.statisticsProvider = provider.getStatisticsProvider();
        addReflectionTarget(this, StatisticAttributes.class);
        // Stored by name in a HashMap, so a later statistic with the same name replaces this one
        // in the map.
        statisticsProvider.addStat(this);
        this.description = statisticsProvider.getAttributeDescription(name);
        if (this instanceof DynamicImpl.Attr) {
            statisticsProvider.addAttr(this.name, (DynamicImpl.Attr)this);
        }
    }

    /**
     * The provider uses this name to register and unregister each statistic's MBean under its own
     * object name.
     */
    ObjectName getObjectName() {
        return JmxPortability.makeName(statisticsProvider.getObjectName(), JmxPortability.ADOBE_STAT_TYPE, name);
    }

    protected final static long currentTime() {
        return System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    // Subclasses may report a different unit, e.g. TimeStatistic.getUnit returns MILLISECOND.
    public synchronized String getUnit() {
        return "ITEM";
    }

    public synchronized String getDescription() {
        return description;
    }

    public synchronized long getStartTime() {
        return startTime;
    }

    public synchronized long getLastSampleTime() {
        return lastSampleTime;
    }

    protected String getMBeanDescription() {
        return description;
    }
}
