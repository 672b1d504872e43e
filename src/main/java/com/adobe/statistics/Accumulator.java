package com.adobe.statistics;

/**
 * The accumulator contract: samples are accumulated, optionally
 * weighted, into a running mean.
 */


public interface Accumulator
{
    public void reset ();

    public void accumulate (double sample);

    public void accumulate (double sample,double weight);

    public double getMean ();
}
