/*
 * Groups named statistics under one JMX object name and ties their MBean registration to the
 * provider's own lifecycle. Statistics add themselves through addStat from their constructors.
 * Until postRegister runs, they are only stored in the map. After it runs, each new one is
 * registered at once. preDeregister reverses this by unregistering every stored statistic. The
 * notifier fields are shared by the statistics; CountStatistic creates the count notifier lazily
 * on first construction.
 */
package com.adobe.jmx.statistics;

import com.adobe.jmx.DynamicImpl;
import com.adobe.jmx.JmxPortability;
import com.adobe.jmx.Notifier;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class StatisticsProvider extends DynamicImpl
                                implements StatisticsHost,
                                           MBeanRegistration,
                                           ManagedObjectAttributes {

    private ObjectName objectName;

    /**
     * Set by postRegister and cleared by preDeregister under the provider lock, so addStat
     * registers immediately only while the provider itself is registered.
     */
    private boolean registerStatMBeans = false;

    /**
     * Maps each statistic name to its Statistic. It is guarded by this object's lock, which the
     * peer's Stats view also takes when copying keys or values.
     */
    final HashMap statsBeans = new HashMap();

    Notifier countThresholdNotifier;
    Notifier rangeThresholdNotifier;

    private final StatisticsProviderPeer peer = StatisticsProviderPeer.factory.create(this);

    /**
     * Create a new stats provider named with the stats provider type
     * and the given name.
     */
    public StatisticsProvider(String name) {
        this(JmxPortability.makeName(JmxPortability.ADOBE_STATS_PROVIDER_TYPE, name));
    }

    public StatisticsProvider(ObjectName parent, String type, String name) {
        this(JmxPortability.makeName(parent, type, name));
    }

    public StatisticsProvider(ObjectName objectName) {
        super(null, null);
        this.objectName = objectName;
        addReflectionTarget(this, ManagedObjectAttributes.class);
        addReflectionTarget(peer);
    }

    public StatisticsProvider getStatisticsProvider() {
        return this;
    }

    public ObjectName getObjectName() {
        return objectName;
    }

    /**
     * Succeeds only once and only when the provider was built with a null object name; any later
     * call throws.
     */
    public void initObjectName(ObjectName objectName) {
        if (this.objectName != null) {
            throw new IllegalStateException("Cannot re-init ObjectName");
        }
        this.objectName = objectName;
    }

    public void register() {
        JmxPortability.registerMBeanIfPossible(this, getObjectName());
    }

    public void register(ObjectName objectName) {
        JmxPortability.registerMBeanIfPossible(this, objectName);
    }

    // MBeanRegistration
    public ObjectName preRegister(MBeanServer server, ObjectName name) {
        // A name supplied by the server overrides the stored one; with null, the name given at
        // construction or through initObjectName is kept.
        if (name!=null) {
            objectName = name;
        }
        return objectName;
    }

    public synchronized void postRegister(Boolean success) {
        // Registers every statistic added before the provider itself was registered, then sets the
        // flag so later additions register in addStat.
        for (Iterator iter = statsBeans.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry)iter.next();
            Statistic stat = (Statistic)entry.getValue();
            JmxPortability.registerMBeanIfPossible(stat, stat.getObjectName());
        }
        registerStatMBeans = true;
    }

    // MBeanRegistration
    public synchronized void preDeregister() throws Exception {
        // Cleared first so a statistic added during shutdown is not registered again.
        registerStatMBeans = false;
        Exception firstException = null;
        for (Iterator iter = statsBeans.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry)iter.next();
            Statistic stat = (Statistic)entry.getValue();
            try {
                JmxPortability.mBeanServer.unregisterMBean(stat.getObjectName());
            } catch (Exception e) { // Avoid masking shutdown errors
                // The loop keeps unregistering the rest after a failure; only the first exception
                // is rethrown once all have been tried.
                if (firstException == null) {
                    firstException = e; // record the first exception
                }
            }
        }
        if (firstException != null) {
            throw firstException; // Let our caller worry about this exception
        }
    }

    // MBeanRegistration
    public void postDeregister() {
    }

    synchronized void addStat(Statistic stat) {
        statsBeans.put(stat.getName(), stat);
        if (registerStatMBeans) {
            JmxPortability.registerMBeanIfPossible(stat, stat.getObjectName());
        }
    }

    public synchronized Statistic findStatistic(String name) {
        return (Statistic)statsBeans.get(name);
    }

    public boolean isStateManageable() {
        return false;
    }

    public boolean isStatisticsProvider() {
        return !statsBeans.isEmpty();
    }

    public boolean isEventProvider() {
        return hasNotifiers();
    }
}
