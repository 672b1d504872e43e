package com.adobe.statistics;

/**
 * An implementation of a low-pass filter with exponential memory.
 * The timebase of this filter is automatically adjusted for the
 * elapsed insertion time of handled samples.
 */


public class TimeWeigtedLowPassFilter extends LowPassFilter
{
    /**
     * Construct an initialized low-pass filter with the specified
     * time constant and initial mean.
     *
     * @param timeConstant the weighting coeffcient in the exponentially  
     *			decaying smoothing computation.
     * @param mean the initial mean value.
     */

    public TimeWeigtedLowPassFilter (double timeConstant, double mean)
    {
	super(timeConstant);
	// On a fresh filter this takes the uninitialized branch of accumulate, so the mean starts at
	// exactly this value.
	this.accumulate (mean);
    }

    /**
     * Create an uninitialized low-pass filter with the specified
     * time constant.  The next sample will be taken as the initial
     * mean value.
     *
     * @param timeConstant the weighting coeffcient in the exponentially  
     *			decaying smoothing computation.
     */

    public TimeWeigtedLowPassFilter (double timeConstant)
    {
	super (timeConstant);
    }
 
    /**
     * Accumulate a sample into the smoothing filter.  The previous
     * sample is inserted into the decaying average, weighted by the
     * time it remained current.
     */

    public void accumulate(double sample)
    {
	if (initialized) {
	    // Record the current sample (which is now
	    // the previous sample, and insert a sample
	    // into the decaying average for it).
	    long now = System.currentTimeMillis();
	    long time = now - sampleTime;
	    // The previous sample is the one weighted, by how long it stayed current. The new sample
	    // only becomes current and is weighted on the next call.
	    this.accumulate (currentSample,time);
	    sampleTime = now;
	    currentSample = sample;
	} else {
	    sampleTime = System.currentTimeMillis();
	    mean = sample;
	    currentSample = sample;
	    initialized = true;
	}
    }

    public double getMean ()
    {
	// Perform an accumulation on the time since the
	// most recent sample to compute a yet-current
	// average ...

	long time = System.currentTimeMillis() - sampleTime;
	// This moves the stored mean toward the current sample without changing state. Coefficient
	// 0.999 over 1000 ms gives 1 - 0.999^1000 ≈ 0.63 of the gap. Zero elapsed time leaves the mean
	// unchanged.
	return mean + ( (1.0-Math.pow (coefficient, time)) *
			(currentSample - mean));
    }

    long sampleTime    = 0;		// milliseconds since 1970
    double currentSample = 0.0;
}
