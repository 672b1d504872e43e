package com.adobe.jmx.statistics;

import com.adobe.util.Peer;

/**
 * A range statistic is above and below a 'horizontal axis' -- it has
 * a lower and upper bound.  The lower bound is the actual allowed
 * lower bound.  The upper bound is the allowable upper bound.
 * E.g., The percentage of allocated connections *above* an acceptable
 * minimum might have an allowable range of 60 to 100.
 * <p>
 * [It would be good to add min/max width i.e., the range doesn't
 * make sense if it is too small.  E.g., If the range is only remotely
 * attached to zero (like 12% to 15%) does that make sense?  If the
 * lower bound is zero, the range statistic doesn't make sense at all
 * -- some other statistic would be more suitable.  </p>
 *
 * @jmx:object
 */

public abstract class RangeStatistic extends RangeStatisticBase
                                     implements RangeStatisticAttributes {
    interface Factory {
        RangeStatistic create(StatisticsHost host, String name);
    }

    /**
     * Resolved once when the class loads. Instances come from this factory.
     */
    private static final Factory factory = (Factory)Peer.getFactory(RangeStatistic.class);

    RangeStatistic(StatisticsHost host, String name) {
        super(host, name);
        // Adds the RangeStatisticAttributes members to the reflection targets registered by the
        // superclass constructors.
        addReflectionTarget(this, RangeStatisticAttributes.class);
    }

    public static final RangeStatistic create(StatisticsHost host, String name) {
        return factory.create(host, name);
    }

    /**
     * Output shape is name:low<current<high, e.g. "RangeStatistic(q:2<4<7)", with no bounds. The
     * description is appended only when it is non-empty.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("RangeStatistic(");
        buf.append(name);
        buf.append(':');
        buf.append(lowWaterMark);
        buf.append('<');
        buf.append(current);
        buf.append('<');
        buf.append(highWaterMark);
        if (description!=null && description.length() != 0) {
            buf.append(", ");
            buf.append(description);
        }
        buf.append(')');
        return buf.toString();
    }
}
