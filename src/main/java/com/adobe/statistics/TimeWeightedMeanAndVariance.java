package com.adobe.statistics;

/**
 * An implementation of the {@link com.adobe.statistics.MeanAndVariance}
 * accumulator contract which weights each accumulated sample by the
 * time it remained the current sample.
 */


public class TimeWeightedMeanAndVariance extends MeanAndVariance
{
    public TimeWeightedMeanAndVariance ()
    {
	super();
    }

    public TimeWeightedMeanAndVariance (TimeWeightedMeanAndVariance orig)
    {
	super(orig);
	sampleTime = orig.sampleTime;		// in mills since January 1 1970
	pendingSample = orig.pendingSample;
    }

    public void reset()
    {
	super.reset();
	sampleTime    = 0;
	pendingSample = 0.0;
    }

    /**
     * A sample is not added when it arrives. It becomes pending, and the previous pending sample
     * is added with a weight equal to the milliseconds it stayed current.
     */
    public final void accumulate (double sample)
    {
	long currTime = System.currentTimeMillis();
	// sampleTime 0 means nothing is pending yet, so the first call only records its sample.
	if (sampleTime!=0) {
	    // Example: 10 at t = 0 ms, then 20 at t = 1000 ms, adds 10 with weight 1000. Two calls in
	    // the same millisecond give weight 0, and that sample is dropped.
	    this.accumulate(pendingSample, currTime - sampleTime);
	}
	pendingSample = sample;
	sampleTime    = currTime;
    }

    // Includes the pending sample, weighted by the time elapsed since it arrived.
    public double getMean()
    {
	double weight = System.currentTimeMillis() - sampleTime;
	if (weight>0.0) {
	    double q  = pendingSample - mean;
	    double tempW = sumWeights + weight;
	    double r  = (q * weight) / tempW;
	    return mean + r;
	} else {
	    return mean;
	}
    }

    // Includes the pending sample, weighted by the time elapsed since it arrived.
    public double getVariance()
    {
	double weight = System.currentTimeMillis() - sampleTime;
	if (weight>0.0) {
	    double q  = pendingSample - mean;
	    double tempW = sumWeights + weight;
	    double r  = (q * weight) / tempW;
	    // This is the same update as westsAlgorithmStep, computed without storing it, so reading
	    // the value leaves the state unchanged.
	    return (sumWeightedSquares + (( r * sumWeights ) * q)) / tempW;
	} else {
	    if (sumWeights<=0.0) { return 0.0; }
	    return sumWeightedSquares / sumWeights;
	}
    }

    long   sampleTime    = 0;
    double pendingSample = 0.0;
}
