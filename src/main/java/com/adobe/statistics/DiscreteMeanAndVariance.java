package com.adobe.statistics;

/**
 * A {@link com.adobe.statistics.MeanAndVariance} that also counts the
 * accumulated samples and reports the unbiased (N / (N - 1)) variance.
 */


public class DiscreteMeanAndVariance extends MeanAndVariance
{
    public DiscreteMeanAndVariance ()
    {
	super();
    }

    public DiscreteMeanAndVariance (DiscreteMeanAndVariance orig)
    {
	super(orig);
	// The superclass copy constructor copies only its own fields, so the sample count has to be
	// copied here.
	samples = orig.samples;
    }

    public void reset()
    {
	super.reset();
	samples = 0;
    }

    public void accumulate (double sample,double weight)
    {
	westsAlgorithmStep (sample,weight);
	++samples;
    }

    /**
     * With weights 1 and samples 2 and 4: sumWeightedSquares = 2 and sumWeights = 2. The result is
     * 2 * 2 / (1 * 2) = 2, the unbiased variance of {2, 4}.
     */
    public double getVariance ()
    {
	if (sumWeights<=0.0 || samples<2) {
	    return 0.0;		// 2+ samples for an unbiased estimate
	}

	//        sum (Wi * (xi - average (x))**2 )
	//  var = -------------------------------- * N / (N - 1)
	//                    sum (wi)

	return sumWeightedSquares * ( ((double)samples) /
					(((samples-1) * sumWeights)) );
    }

    public long getSampleCount ()
    {
	return samples;
    }

    long samples = 0;
}
