/*
 * Checks that ObjectTracker counts tracked objects per class and reports created minus collected
 * on System.err. Two objects are tracked and one stays referenced. The test forces collection and
 * summarizes until the class line shows 2 - 1 = 1, then checks the total line. reachabilityFence
 * keeps the first object alive until the end.
 */
package com.adobe.debugging;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.ref.Reference;

import org.junit.jupiter.api.Test;

class ObjectTrackerTest {

    static class Tracked { }

    @Test
    void countsLiveObjectsPerClass() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream saved = System.err;
        System.setErr(new PrintStream(bytes, true));  // the tracker prints to System.err
        Object kept = new Tracked();
        try {
            ObjectTracker.track(kept);
            ObjectTracker.track(new Tracked());
        } finally {
            System.setErr(saved);
        }
        String name = Tracked.class.getName();
        String live = "Class " + name + ": 2 - 1 = 1";
        // Collection timing is not fixed, so up to 100 rounds of gc, a 50 ms wait and a summary
        // are tried.
        for (int i = 0; i < 100 && !bytes.toString().contains(live); i++) {
            System.gc();
            Thread.sleep(50);
            ObjectTracker.summarize(Tracked.class);
        }
        String out = bytes.toString();
        assertTrue(out.contains("== Tracking class " + name), out);
        assertTrue(out.contains(live), out);
        ObjectTracker.summarize();
        assertTrue(bytes.toString().contains("Total: 2 - 1 = 1"), bytes.toString());
        Reference.reachabilityFence(kept);
    }
}
