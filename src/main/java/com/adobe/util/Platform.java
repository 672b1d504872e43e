package com.adobe.util;

import com.adobe.jmx.JmxPortability;
import com.adobe.logging.AdobeLogger;

import java.lang.reflect.UndeclaredThrowableException;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.TransactionManager;

import org.omg.CORBA.ORB;

/**
 * Platform is an abstract class whose concrete implementation is loaded
 * as a peer singleton. It centralizes the platform specific
 * issues that come up when writing J2EE server side code.
 */
public abstract class Platform {
    private static final AdobeLogger logger = AdobeLogger.getAdobeLogger(Platform.class);

    /**
     * This is built during class initialization from com.adobe.util.PlatformImpl. If that class
     * cannot be loaded or created, Platform itself fails to initialize.
     */
    public static final Platform UTIL = (Platform) Peer.getSingleton(Platform.class);

    private TransactionManager transactionManager = null;

    /**
     * pass and bSSL cache the MBean attributes read by getSSLPassword(). A null bSSL means the
     * flag has not been read yet.
     */
    String pass="";
    Boolean bSSL=null;

    /**
     * Package-private, so only classes in com.adobe.util, such as PlatformImpl, can subclass
     * Platform.
     */
    Platform() {
    }

    /**
     * Return an ORB instance once one is available
     */
    public abstract ORB getOrb();

    /**
     * Return an URLConnection to the url
     */
    public URLConnection getUrlConnection(String url) {
        try {
            // A malformed URL and an I/O failure both end up as UndeclaredThrowableException. The
            // returned connection is opened but not yet connected.
            return new URL(url).openConnection();
        } catch (Exception e) {
            throw new UndeclaredThrowableException(e);
        }
    }


    /**
     * Get a reference to the platform's Transaction Manager.
     *
     * The default implementation return a TransactionManger bound to the name
     * specified by getTransactionManagerJNDIName()
     *
     * @see #getTransactionManagerJNDIName()
     */
    public TransactionManager getTransactionManager() {
        try {
            // The manager is cached only after a successful lookup, so a failed lookup is tried
            // again on the next call.
            if (transactionManager == null) {
                Context context = new InitialContext();
                transactionManager = (TransactionManager) context.lookup(getTransactionManagerJNDIName());
            }
            return transactionManager;
        } catch (NamingException e) {
            throw new IllegalStateException ("No transaction manager " + e);
        }

    }

    /**
     * Get the JNDI name used to bind the transaction manager
     *
     * By default, the transaction manager is accessible under java:/TransactionManager.
     * Override this method to provide a different JNDI name.
     */
    protected String getTransactionManagerJNDIName() {
        return "java:/TransactionManager";
    }



    /**
     * Get the keystore password
     */
    public synchronized String getSSLPassword() {
        // Once the flag is cached, the MBean is never queried again. A failed flag read caches
        // false for good, so this returns null from then on.
        if (bSSL != null) {
                        if (bSSL.booleanValue()) {
                                return pass;
                        } else {
                                return null;
                        }
                }
                final MBeanServer mbs= JmxPortability.mBeanServer;
                // Both EnableSSL and KeyPass are attributes of the DataManagerService MBean.
                final ObjectName name=JmxPortability.makeName(JmxPortability.ADOBE_SERVICE_TYPE,"DataManagerService");
                try {
                        // The read runs with this class's own permissions rather than the
                        // caller's. Checked exceptions from run() arrive wrapped in
                        // PrivilegedActionException.
                        bSSL =(Boolean)AccessController.doPrivileged(new PrivilegedExceptionAction() {
                          public Object run() throws MBeanException,AttributeNotFoundException,
                                        InstanceNotFoundException,ReflectionException {
                                 return mbs.getAttribute(name,"EnableSSL");
                           }
                         }
                        );
                }
                catch (PrivilegedActionException e) {
                  logger.log(e,UtilMsg.AN_UNEXPECTED_EXCEPTION_WHILE,"getting ssl flag, assume false.");
                  bSSL=new Boolean(false);
                }
                // A null attribute value leaves the flag uncached, so the next call asks the MBean
                // again.
                if (bSSL == null) {
                        logger.log(UtilMsg.AN_UNEXPECTED_EXCEPTION_WHILE,"ssl flag is not available yet");
                        return null;
                }

                if (bSSL.booleanValue()) {
                  try {
                    pass=(String)AccessController.doPrivileged(
                      new PrivilegedExceptionAction() {
                          public Object run() throws MBeanException,AttributeNotFoundException,
                                        InstanceNotFoundException,ReflectionException {
                                 return mbs.getAttribute(name,"KeyPass");
                          }
                      }
                    );
                  }
                  catch (PrivilegedActionException e) {
                    // The flag stays true while pass keeps its prior value, so that value is what
                    // this and later calls return.
                    logger.log(e,UtilMsg.AN_UNEXPECTED_EXCEPTION_WHILE,"getting encoded KeyPass");
                  }
                  return pass;
                }
        return null;
    }

}
