package com.adobe.statistics;

/**
 * An implementation of a low-pass filter with exponential memory.
 * Each step moves the mean toward the sample by 1 - coefficient**weight
 * of the gap, where coefficient is exp(-1 / timeConstant).
 */


public class LowPassFilter
implements Accumulator
{
    /**
     * Create an uninitialized low-pass filter with the specified
     * time constant.  The next sample will be taken as the initial
     * mean value.
     */

    public LowPassFilter (double timeConstant)
    {
	setTimeConstant (timeConstant);
    }

    public void reset ()
    {
	mean        = 0.0;
	initialized = false;
    }

    public void accumulate (double sample)
    {
	if (initialized) {
	    this.accumulate (sample, 1.0);
	} else {
	    mean        = sample;
	    initialized = true;
	}
    }

    public void accumulate (double sample,double weight)
    {
	mean += (1.0-Math.pow (coefficient, weight)) * (sample - mean);
    }

    /**
     * Add extra to the sample of the last step, which had the given
     * weight.
     */
    public void fixupLastSample (double extra,double weight)
    {
	mean += (1.0-Math.pow (coefficient, weight)) * extra;
    }

    public double getMean ()
    {
	return mean;
    }

    public double getTimeConstant ()
    {
	return timeConstant;
    }

    public void setTimeConstant (double timeConstant)
    {
	this.timeConstant = timeConstant;
	coefficient = Math.exp (-1.0/timeConstant);
    }

    boolean initialized = false;
    double mean         = 0.0;
    double coefficient;
    double timeConstant;
}
