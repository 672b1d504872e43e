/*
 * Counts live instances per class by wrapping each tracked object in a weak reference registered
 * with one shared queue. A daemon thread, started when the class initializes, drains that queue
 * and credits a deallocation to the object's class. It prints per-class and total "allocations -
 * deallocations = live" summaries to standard error, either on a timer or after enough objects are
 * reclaimed. Tracking and reaping update the same maps and counters under the ObjectTracker class
 * lock.
 */
package com.adobe.debugging;

import java.io.PrintStream;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public final class ObjectTracker {

  private ObjectTracker() { }


  public static synchronized void track(Object obj) {

    Class cls = obj.getClass();
    ClassInfo clsInfo = (ClassInfo) classes.get(cls);

    if (clsInfo == null) {

      out.println("== Tracking class " + cls.getName());
      clsInfo = new ClassInfo();
      classes.put(cls, clsInfo);
    }

    WeakReference ref = new WeakReference(obj, refQueue);

    // The map holds the weak reference strongly until the reaper removes it, so the queue still
    // delivers it after the referent is collected.
    if ( objects.put(ref, clsInfo) == null ) {

      ++ clsInfo.allocations;
      ++ totalAllocations;
    }
  }

  public static synchronized void summarize() {

    out.println("======================");
    out.println("= Object references at " + new Date());

    for (Iterator iter = classes.keySet().iterator(); iter.hasNext();)
    {
    	Class cls = (Class) iter.next();
    	summarize( cls );
    }

    out.println("Total: " 
                + totalAllocations + " - " 
                + totalDeallocations + " = " 
                + (totalAllocations - totalDeallocations) );
  }

  public static synchronized void summarize(Class cls) {

    ClassInfo clsInfo = (ClassInfo)classes.get(cls);

    if ( clsInfo != null) {

      // Prints, for example, "Class Foo: 10 - 4 = 6" for ten tracked objects of which four have
      // been reclaimed.
      out.println("Class " + cls.getName() + ": " 
      + clsInfo.allocations + " - " 
      + clsInfo.deallocations + " = " 
      + (clsInfo.allocations - clsInfo.deallocations) );
    }
  }


  private static class ClassInfo {

    int allocations = 0;
    int deallocations = 0;

  }


  private static transient HashMap classes = new HashMap();
  private static HashMap objects = new HashMap(1000);
  private static ReferenceQueue refQueue = new ReferenceQueue();
  private static int totalAllocations = 0;
  private static int totalDeallocations = 0;
  private static PrintStream out = System.err;

  public static void setSummaryIntervalMillis( long intervalMillis )
  {
    summaryIntervalMillis = intervalMillis;
  }

  public static long getSummaryIntervalMillis()
  {
    return summaryIntervalMillis;
  }

  public static void setSummaryIntervalCount( int count )
  {
    summaryIntervalCount = count;
  }

  public static int getSummaryIntervalCount()
  {
    return summaryIntervalCount;
  }

  private static long summaryIntervalMillis = 5 * 60 * 1000;
  private static int summaryIntervalCount = 100 * 1000;

  /**
   * Declared after every other static field, so the maps, queue and intervals already exist when
   * the thread's constructor starts it.
   */
  private static Thread reaper = new ReaperThread();


  private static class ReaperThread extends Thread {

    ReaperThread() {
      super( "ObjectTracker" );
      try {
        // As a daemon the thread does not keep the JVM alive; if the settings are refused, the
        // thread keeps its defaults and still starts.
        setDaemon(true);
        setPriority(Thread.MAX_PRIORITY);
      } catch (SecurityException ex) { }

      start();
    }


    public void run() {

      try {

        int cnt = 0;
        long nextSummaryTime = 
          System.currentTimeMillis() + summaryIntervalMillis;
        long timeout;

        while ( true ) {

          timeout = nextSummaryTime - System.currentTimeMillis();
          // With the defaults, a summary prints after 300000 ms or 100000 reclaimed objects,
          // whichever comes first; the count is checked only when the wait returns.
          if ( timeout <= 0 
               || cnt >= summaryIntervalCount )
          {
            summarize();
            timeout = summaryIntervalMillis;
            nextSummaryTime = 
              System.currentTimeMillis() + summaryIntervalMillis;
            cnt = 0;
          }
        
          // Blocks up to timeout milliseconds; a null result skips the drain and recomputes the
          // deadline.
          Reference ref = refQueue.remove(timeout);

          while ( ref != null ) 
          {
            // Locks ObjectTracker.class, the monitor the static synchronized methods hold, so the
            // map and counters change under one lock.
            synchronized( ObjectTracker.class )
            {
              ClassInfo clsInfo = (ClassInfo)objects.get(ref);

              // Only references still in the map are counted, so each one is credited once.
              if (clsInfo != null) {

                objects.remove(ref);
                ++ clsInfo.deallocations;
                ++ totalDeallocations;
                ++ cnt;
              }
            }
            ref = refQueue.poll();
          }
        }
      } 
      catch (InterruptedException ex) { }
      // Reached only after an interrupt, printing a final summary.
      summarize();
    }
  }

} // ObjectTracker
