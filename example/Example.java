/*
 * Runs the library's statistics, configuration and logging pieces end to end from main. A provider
 * gets a count and a time statistic and is then registered. Three timed passes are recorded. The
 * values are read back through the platform MBeanServer, under names built from the provider's
 * ObjectName, before the provider is unregistered. One configuration value is then saved to a
 * temporary directory and read back by a fresh Configuration, and finally one message is logged.
 */
import com.adobe.framework.Configuration;
import com.adobe.jmx.JmxPortability;
import com.adobe.jmx.statistics.CountStatistic;
import com.adobe.jmx.statistics.StatisticsProvider;
import com.adobe.jmx.statistics.TimeStatistic;
import com.adobe.logging.AdobeLogger;
import com.adobe.util.UtilMsg;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/** Uses the library as a service inside the server would. */
public class Example {
    public static void main(String[] args) throws Exception {
        // The server's part: its MBeanServer exists before the library looks for it.
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();

        StatisticsProvider provider = new StatisticsProvider("ExampleService");
        CountStatistic requests = CountStatistic.create(provider, "Requests");
        TimeStatistic work = TimeStatistic.create(provider, "Work");
        provider.register();
        for (int i = 0; i < 3; i++) {
            // begin returns a start value that end takes back, so each end closes the begin of the
            // same pass; after three passes the Requests Count reads 3.
            long start = work.begin();
            Thread.sleep(10);
            requests.increment();
            work.end(start);
        }
        ObjectName name = provider.getObjectName();
        ObjectName requestsName = JmxPortability.makeName(name, JmxPortability.ADOBE_STAT_TYPE, "Requests");
        ObjectName workName = JmxPortability.makeName(name, JmxPortability.ADOBE_STAT_TYPE, "Work");
        System.out.println(requestsName + " Count=" + server.getAttribute(requestsName, "Count"));
        System.out.println(workName + " Count=" + server.getAttribute(workName, "Count")
            + " MaxTime=" + server.getAttribute(workName, "MaxTime") + " ms");
        server.unregisterMBean(name);

        Configuration config = new Configuration("example");
        config.setDirectory(Files.createTempDirectory("config").toString());
        config.put("mail", "port", 25);
        config.save();
        Configuration again = new Configuration("example");
        again.load("mail", false);
        System.out.println("mail port read back: " + again.getInt("mail", "port"));

        AdobeLogger.getAdobeLogger(Example.class).log(UtilMsg.THREAD_APPARENTLY_HUNG, "example thread");
    }
}
