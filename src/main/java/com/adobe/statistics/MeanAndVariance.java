package com.adobe.statistics;

/**
 * An implementation of the {@link com.adobe.statistics.Accumulator}
 * contract which computes the weighted mean and variance of the
 * accumulated samples.
 */


public class MeanAndVariance
implements Accumulator,
	   Cloneable
{
    public MeanAndVariance ()
    {
	super();
    }

    public MeanAndVariance (MeanAndVariance orig)
    {
	mean             = orig.mean;
	sumWeightedSquares = orig.sumWeightedSquares;
	sumWeights         = orig.sumWeights      ;
    }

    public void reset()
    {
	mean             = 0.0;
	sumWeightedSquares = 0.0;
	sumWeights         = 0.0;
    }

    public void accumulate(double sample, double weight)
    {
	westsAlgorithmStep(sample,weight);
    }

    public void accumulate(double sample)
    {
	this.accumulate(sample, 1.0);
    }

    public double getMean()
    {
	return mean;
    }

    public double getVariance()
    {
	// An empty accumulator returns 0 instead of dividing by zero.
	if (sumWeights<=0.0) { return 0.0; }
	// This is the population form: it divides by the total weight with no N / (N - 1) correction.
	// For {2, 4} it gives 1.
	return sumWeightedSquares / sumWeights;
    }

    public final double getStdDeviation()
    {
	return Math.sqrt (this.getVariance());
    }

    public String toString()
    {
	return new StringBuffer ()
	          .append ("mean=")
	          .append (this.getMean())
	          .append (", var=")
	          .append (this.getVariance())
	          .append (", stddev=")
	          .append (this.getStdDeviation())
	          .toString ();
    }

    /**
     * <p>One step of West's weighted incremental mean and variance update.
     *
     * <p>Iterative recurrence relation:
     * <pre>
     *  Mi = Mi-1 + (wi * (xi - Mi-1)) / (wi + wi-1 + ...)
     * 
     *      where Mi-1 is the mean for samples 1,...,i-1,
     *            (xi - Mi-1) is the deviation of the new sample from that mean,
     *            (wi + wi-1 + ...) is the total weight of samples 1,...,i
     * </pre>
     * Samples with a non-positive weight are ignored.
     */

    protected final void westsAlgorithmStep (double sample, double weight)
    {	
	// This also stops a zero weight on an empty accumulator from making tempW 0 and producing NaN.
	if (weight<=0) {
	    return;	// no effect of any kind
	}
	double q  = sample - mean;
	double tempW = sumWeights + weight;
	double r  = (q * weight) / tempW;

	mean += r;
	// This must use the old sumWeights, so it has to stay before the assignment on the next line.
	// Example: mean 2, weight 1, new sample 4 gives q = 2 and r = 1, adding 1 * 1 * 2 = 2.
	sumWeightedSquares += (( (r * sumWeights) * q ));
	sumWeights = tempW;
    }

    double mean             = 0.0;
    double sumWeightedSquares = 0.0;
    double sumWeights         = 0.0;
}
