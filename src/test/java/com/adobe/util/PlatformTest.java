/*
 * Checks Platform.UTIL's access to server pieces: the ORB, a TransactionManager bound in JNDI, the
 * SSL key password read from an MBean, and URL connections. It also checks Util.openUrlStream's
 * three routes: a UrlDataProviderHome bound in JNDI for a custom scheme, an ordinary URL
 * connection that reports its content type, and an AuthenticatedURLConnection handed the
 * invocation context. serverParts activates the shared naming context and installs the CorbaORB
 * singleton once, before any test runs.
 */
package com.adobe.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adobe.jmx.JmxPortability;
import com.adobe.url.AuthenticatedURLConnection;
import com.adobe.url.UrlDataProvider;
import com.adobe.url.UrlDataProviderHome;
import com.adobe.url.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.transaction.TransactionManager;

import org.jboss.iiop.CorbaORB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.ORB;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

class PlatformTest {
    // the server's part: its MBeanServer exists before JmxPortability is used
    static final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    /**
     * A single activated context is shared, so bindings made in one test stay visible in the
     * other.
     */
    static SimpleNamingContextBuilder jndi;

    @BeforeAll
    static void serverParts() throws Exception {
        jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
        // setInstance is not accessible from here, so reflection installs ORB.init() as the
        // singleton that Platform.UTIL.getOrb returns.
        Method setInstance = CorbaORB.class.getDeclaredMethod("setInstance", ORB.class);
        setInstance.setAccessible(true);
        setInstance.invoke(null, ORB.init());
    }

    /**
     * Gives the registered MBean the EnableSSL and KeyPass attributes that getSSLPassword reads.
     */
    public interface SslMBean {
        boolean isEnableSSL();

        String getKeyPass();
    }

    @Test
    void platformAccess(@TempDir Path dir) throws Exception {
        ORB orb = Platform.UTIL.getOrb();
        assertSame(CorbaORB.getInstance(), orb);
        // getOrb returns the same ORB on every call.
        assertSame(orb, Platform.UTIL.getOrb());

        // Before java:/TransactionManager is bound, the lookup fails with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> Platform.UTIL.getTransactionManager());
        // The proxy answers every call with null, since only its identity is compared.
        Object tm = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { TransactionManager.class }, (proxy, method, args) -> null);
        jndi.bind("java:/TransactionManager", tm);
        assertSame(tm, Platform.UTIL.getTransactionManager());

        // The MBean goes under the service-type name for DataManagerService, where getSSLPassword
        // looks for KeyPass.
        ObjectName name = JmxPortability.makeName(JmxPortability.ADOBE_SERVICE_TYPE, "DataManagerService");
        server.registerMBean(new StandardMBean(new SslMBean() {
            public boolean isEnableSSL() { return true; }
            public String getKeyPass() { return "secret"; }
        }, SslMBean.class), name);
        try {
            assertEquals("secret", Platform.UTIL.getSSLPassword());
        } finally {
            // Unregistering in finally keeps the name free even when the assertion fails.
            server.unregisterMBean(name);
        }

        File file = dir.resolve("a.txt").toFile();
        Files.write(file.toPath(), "hello".getBytes("UTF-8"));
        URLConnection con = Platform.UTIL.getUrlConnection(file.toURI().toString());
        // A file URL connection reports the 5 bytes of "hello".
        assertEquals(5, con.getContentLengthLong());
    }

    @Test
    void urlStreams(@TempDir Path dir) throws Exception {
        // The binding name pairs with the "mem" scheme of the URL opened below.
        jndi.bind("com/adobe/local/memUrlDataProvider", new UrlDataProviderHome() {
            public UrlDataProvider create() {
                return new UrlDataProvider() {
                    public InputStream getInputStream(String url, byte[] context, StringBuffer contentType) {
                        contentType.append("text/mem");
                        // Echoes URL and context together, so the assertion shows openUrlStream
                        // passed both through.
                        return new ByteArrayInputStream((url + new String(context)).getBytes());
                    }
                };
            }
        });
        StringBuffer type = new StringBuffer();
        InputStream in = Util.openUrlStream("mem:x", "ctx".getBytes(), type);
        assertEquals("mem:xctx", new String(in.readAllBytes()));
        assertEquals("text/mem", type.toString());

        File file = dir.resolve("b.txt").toFile();
        Files.write(file.toPath(), "data".getBytes("UTF-8"));
        type = new StringBuffer();
        in = Util.openUrlStream(file.toURI().toString(), null, type);
        assertEquals("data", new String(in.readAllBytes()));
        in.close();
        // For the plain .txt file the content type comes from the connection, here text/plain.
        assertEquals("text/plain", type.toString());

        final byte[][] seen = new byte[1][];
        // A URL stream handler factory can be set only once per JVM. Returning null for every
        // protocol but "auth" keeps the default handlers for file and others.
        URL.setURLStreamHandlerFactory(protocol -> !"auth".equals(protocol) ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL u) {
                class Auth extends URLConnection implements AuthenticatedURLConnection {
                    Auth() { super(u); }
                    public void connect() { }
                    /**
                     * openUrlStream hands its context bytes to setInvocationContext, and
                     * getInputStream echoes them back.
                     */
                    public void setInvocationContext(byte[] context) { seen[0] = context; }
                    public InputStream getInputStream() { return new ByteArrayInputStream(seen[0]); }
                }
                return new Auth();
            }
        });
        in = Util.openUrlStream("auth://host/x", "who".getBytes(), new StringBuffer());
        assertArrayEquals("who".getBytes(), in.readAllBytes());

        // A string without a scheme gives MalformedURLException, and a missing file gives
        // IOException.
        assertThrows(MalformedURLException.class, () -> Util.openUrlStream("no-protocol", null, new StringBuffer()));
        assertThrows(IOException.class, () -> Util.openUrlStream(file.toURI() + ".missing", null, new StringBuffer()));
    }
}
