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
 * make sense if it is too small. </p>
 *
 * @jmx:object
 */

public abstract class BoundedRangeStatistic
                        extends RangeStatisticBase
                        implements BoundedRangeStatisticAttributes {
    interface Factory {
        BoundedRangeStatistic create(StatisticsHost host, String name);
    }

    /**
     * Resolved once when the class loads. Instances are then made through this factory rather than
     * by constructing the abstract class directly.
     */
    private static final Factory factory = (Factory)Peer.getFactory(BoundedRangeStatistic.class);

    /**
     * The defaults span the whole long range, so a statistic whose bounds were never set has no
     * effective limit.
     */
    long upperBound = Long.MAX_VALUE;
    long lowerBound = Long.MIN_VALUE;

    BoundedRangeStatistic(StatisticsHost host, String name) {
        super(host, name);
        // Exposes the BoundedRangeStatisticAttributes members through reflection, in addition to
        // those the superclass constructors registered.
        addReflectionTarget(this, BoundedRangeStatisticAttributes.class);
    }

    public static final BoundedRangeStatistic create(StatisticsHost host, String name) {
        return factory.create(host, name);
    }

    /** @jmx:managed-operation */
    public synchronized void reset() {
        super.reset();
    }

    /** @jmx:managed-operation initialize bounds */
    public synchronized void setBounds(long lowerBound, long upperBound) {
        // Both bounds are assigned under one lock, so a synchronized reader never sees one updated
        // without the other. The values are stored as given; nothing checks lowerBound <=
        // upperBound.
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public synchronized long getLowerBound() {
        return lowerBound;
    }

    /** @jmx:managed-operation */
    public synchronized void setLowerBound(long lowerBound) {
        this.lowerBound = lowerBound;
    }

    public synchronized long getUpperBound() {
        return upperBound;
    }

    /** @jmx:managed-operation */
    public synchronized void setUpperBound(long upperBound) {
        this.upperBound = upperBound;
    }

    /**
     * Output shape is name:lower[low<current<high]upper, e.g.
     * "BoundedRangeStatistic(q:0[3<5<9]100)". The description is appended only when it is
     * non-empty.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("BoundedRangeStatistic(");
        buf.append(name);
        buf.append(':');
        buf.append(lowerBound);
        buf.append('[');
        buf.append(lowWaterMark);
        buf.append('<');
        buf.append(current);
        buf.append('<');
        buf.append(highWaterMark);
        buf.append(']');
        buf.append(upperBound);
        if (description!=null && description.length() != 0) {
            buf.append(", ");
            buf.append(description);
        }
        buf.append(')');
        return buf.toString();
    }
}
