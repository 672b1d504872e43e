package com.adobe.jmx.statistics;

import javax.management.ObjectName;

/**
 * Management interface of StatisticsProvider: the JSR-77 managed object members.
 */
public interface ManagedObjectAttributes {
    ObjectName getObjectName();

    boolean isStateManageable();

    boolean isStatisticsProvider();

    boolean isEventProvider();
}
