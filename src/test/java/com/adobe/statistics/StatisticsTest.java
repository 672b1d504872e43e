/*
 * Checks the statistics accumulators against hand-computed values: weighted and discrete mean and
 * variance, a time-weighted mean, and exponential low-pass filters driven by explicit or
 * elapsed-time weights.
 */
package com.adobe.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StatisticsTest {

    @Test
    void weightedMeanAndVariance() {
        MeanAndVariance mv = new MeanAndVariance();
        mv.accumulate(2);
        mv.accumulate(4);
        mv.accumulate(100, 0);  // no weight: ignored
        assertEquals(3.0, mv.getMean(), 1e-9);
        // For 2 and 4 the mean is 3 and the variance ((−1)² + 1²) / 2 = 1, a population variance.
        assertEquals(1.0, mv.getVariance(), 1e-9);
        mv.accumulate(6, 2);
        // Weight 2 counts 6 twice: (2 + 4 + 12) / 4 = 4.5.
        assertEquals((2 + 4 + 12) / 4.0, mv.getMean(), 1e-9);

        DiscreteMeanAndVariance d = new DiscreteMeanAndVariance();
        d.accumulate(2);
        // A single sample gives variance 0 rather than a division by zero.
        assertEquals(0.0, d.getVariance(), 0.0);
        d.accumulate(4);
        assertEquals(2, d.getSampleCount());
        // For 2 and 4 the result is 2 / (2 − 1) = 2, dividing by one less than the sample count.
        assertEquals(2.0, d.getVariance(), 1e-9);
        d.reset();
        assertEquals(0, d.getSampleCount());
        assertEquals(0.0, d.getVariance(), 0.0);
    }

    @Test
    void timeWeightedMean() throws Exception {
        TimeWeightedMeanAndVariance tw = new TimeWeightedMeanAndVariance();
        tw.accumulate(10);
        Thread.sleep(400);
        tw.accumulate(20);
        Thread.sleep(50);
        double mean = tw.getMean();
        // 10 held longer than 20, which is still pending
        assertTrue(mean > 10 && mean < 15, "mean " + mean);
        assertTrue(tw.getVariance() > 0);
    }

    @Test
    void lowPassFilterSteps() {
        LowPassFilter f = new LowPassFilter(1000);
        assertEquals(1000, f.getTimeConstant(), 0);
        f.accumulate(50);  // first sample becomes the mean
        assertEquals(50, f.getMean(), 0);
        f.accumulate(150, 1000);
        // A weight equal to the time constant moves the mean by 1 − e^−1 of the 100 gap from 50
        // toward 150.
        assertEquals(50 + 100 * (1 - Math.exp(-1)), f.getMean(), 1e-9);
        double before = f.getMean();
        // Correcting the last sample by +10 at the same weight adds 10 · (1 − e^−1) to the mean.
        f.fixupLastSample(10, 1000);
        double fixed = before + 10 * (1 - Math.exp(-1));
        assertEquals(fixed, f.getMean(), 1e-9);
        f.accumulate(0);  // initialized: a step of weight 1
        // A weight of 1 against a constant of 1000 scales the mean by e^(−1/1000) toward 0.
        assertEquals(fixed * Math.exp(-1 / 1000.), f.getMean(), 1e-9);

        // reset returns the mean to 0 and leaves the filter uninitialized, so the next sample, 7,
        // becomes the mean.
        f.reset();
        assertEquals(0, f.getMean(), 0);
        f.accumulate(7);
        assertEquals(7, f.getMean(), 0);

        f.setTimeConstant(1);
        f.accumulate(8, 1);
        // Constant 1 and weight 1 move the mean 1 − e^−1 of the gap from 7 to 8.
        assertEquals(7 + (1 - Math.exp(-1)), f.getMean(), 1e-9);
    }

    @Test
    void timeWeightedLowPassFilter() throws Exception {
        // Starts with constant 100 and mean 0, and weights samples by the time they are held.
        TimeWeigtedLowPassFilter f = new TimeWeigtedLowPassFilter(100, 0);
        assertEquals(0, f.getMean(), 1e-9);
        f.accumulate(100);
        Thread.sleep(400);
        // four time constants toward 100
        double mean = f.getMean();
        assertTrue(mean > 90 && mean <= 100, "mean " + mean);
    }
}
