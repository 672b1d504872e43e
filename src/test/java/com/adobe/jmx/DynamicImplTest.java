/*
 * Tests DynamicImpl, which wraps a plain object and serves its management interface as a dynamic
 * MBean. It also covers the JmxPortability name helpers and ObjectNameTreeNode. The cases cover
 * attribute access and invocation through the platform MBeanServer; the rules for names, read-only
 * attributes and failures; descriptions taken from a resource bundle; attribute change
 * notifications; ObjectName construction and replacement on re-registration; and a parent-child
 * tree built from names. Beans registered on the shared platform server are unregistered in
 * finally blocks, so the cases do not see each other's beans.
 */
package com.adobe.jmx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.junit.jupiter.api.Test;

class DynamicImplTest {
    // the server's part: its MBeanServer exists before JmxPortability is used
    static final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

    @Test
    void objectWithManagementInterfaceIsServedAsDynamicMBean() throws Exception {
        Counter counter = new Counter();
        // makeName with a type and a name yields the j2eeType and name keys, as the canonical form
        // checked in objectNamesAndReplacingRegistration shows.
        ObjectName name = JmxPortability.makeName("Counter", "c1");
        JmxPortability.registerMBeanIfPossible(new DynamicImpl(counter), name);
        try {
            server.setAttribute(name, new Attribute("Value", Integer.valueOf(4)));
            // Value was set to 4, so add(3) returns 7 and leaves Value at 7; the signature array
            // names the primitive int.
            assertEquals(Integer.valueOf(7),
                    server.invoke(name, "add", new Object[] { Integer.valueOf(3) }, new String[] { "int" }));
            assertEquals(Integer.valueOf(7), server.getAttribute(name, "Value"));
            // isEnabled is exposed as the read-only attribute Enabled, with the is prefix dropped.
            assertEquals(Boolean.TRUE, server.getAttribute(name, "Enabled"));

            MBeanInfo info = server.getMBeanInfo(name);
            // The descriptions and the ACTION impact come from the bundle, and Enabled is listed
            // before Value even though the interface declares Value first.
            assertEquals(Counter.class.getName(), info.getClassName());
            assertEquals("A counter", info.getDescription());
            assertEquals("Enabled", info.getAttributes()[0].getName());
            assertEquals("The current value", info.getAttributes()[1].getDescription());
            MBeanOperationInfo op = info.getOperations()[0];
            assertEquals("Adds to the value", op.getDescription());
            assertEquals(MBeanOperationInfo.ACTION, op.getImpact());
        } finally {
            server.unregisterMBean(name);
        }
    }

    @Test
    void attributeAndInvokeRules() throws Exception {
        Counter counter = new Counter();
        DynamicImpl d = new DynamicImpl(counter);
        // A read accepts the lower-case first letter, but a set under that spelling fails. So do
        // setting the read-only Enabled and reading an unknown name.
        assertEquals(Integer.valueOf(0), d.getAttribute("value"));  // lower-case first letter
        assertThrows(AttributeNotFoundException.class, () -> d.setAttribute(new Attribute("value", Integer.valueOf(1))));
        assertThrows(AttributeNotFoundException.class, () -> d.setAttribute(new Attribute("Enabled", Boolean.TRUE)));
        assertThrows(AttributeNotFoundException.class, () -> d.getAttribute("Missing"));
        // getter, setter and unknown names through invoke
        d.invoke("setValue", new Object[] { Integer.valueOf(2) }, new String[] { "int" });
        // invoke also reaches the getter and setter by their method names. An unknown operation
        // comes back as MBeanException and a missing argument as IllegalArgumentException. An
        // exception thrown by the target, here add's negative check, arrives wrapped in
        // MBeanException.
        assertEquals(Integer.valueOf(2), d.invoke("getValue", new Object[0], new String[0]));
        assertThrows(MBeanException.class, () -> d.invoke("nothing", new Object[0], new String[0]));
        assertThrows(IllegalArgumentException.class, () -> d.invoke("add", new Object[0], new String[] { "int" }));
        assertThrows(MBeanException.class,
                () -> d.invoke("add", new Object[] { Integer.valueOf(-1) }, new String[] { "int" }));
        // Bulk calls skip failures. getAttributes returns only Value, and setAttributes applies
        // Value = 9, drops the read-only Enabled and returns one entry.
        assertEquals(1, d.getAttributes(new String[] { "Value", "Missing" }).size());
        assertEquals(1, d.setAttributes(new javax.management.AttributeList(Arrays.asList(new Attribute[] {
                new Attribute("Value", Integer.valueOf(9)), new Attribute("Enabled", Boolean.FALSE) }))).size());
        assertEquals(9, counter.getValue());

        // addAttr adds a computed attribute beside the reflected ones: Twice reads 2 × 9 = 18, and
        // the info then lists three attributes.
        d.addAttr("Twice", new DynamicImpl.Attr() {
            public Object getAttrValue() { return Integer.valueOf(2 * counter.getValue()); }
            public void setAttrValue(Object v) { }
            public javax.management.MBeanAttributeInfo getMBeanAttributeInfo() {
                return new javax.management.MBeanAttributeInfo("Twice", "int", "", true, false, false);
            }
        });
        assertEquals(Integer.valueOf(18), d.getAttribute("Twice"));
        assertEquals(3, d.getMBeanInfo().getAttributes().length);

        // An object with no management interface is rejected, as is a reflection target that does
        // not implement the given interface.
        assertThrows(IllegalArgumentException.class, () -> new DynamicImpl(new DynamicImplTest()));
        assertThrows(IllegalArgumentException.class, () -> d.addReflectionTarget(new Object(), CounterMBean.class));
    }

    @Test
    void printsLocalizationTemplates() {
        DynamicImpl d = new DynamicImpl(new Counter());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Templates are printed under several key forms. The simple class name carries the
        // existing text, while the interface name and the fully qualified name appear with empty
        // text. Operation keys include parameter types, as in add(int).
        d.printLocalizationTemplates(new PrintStream(bytes, true));
        String out = bytes.toString();
        assertTrue(out.contains("Counter.Value: The current value"), out);
        assertTrue(out.contains("Counter.add(int): Adds to the value"), out);
        assertTrue(out.contains("CounterMBean.Value: "), out);
        assertTrue(out.contains("com.adobe.jmx.Counter.Value: "), out);
        // the real bundle is back in use afterwards
        assertEquals("A counter", d.getMBeanInfo().getDescription());
    }

    @Test
    void attributeChangeNotifications() throws Exception {
        DynamicImpl d = new DynamicImpl(new Counter());
        // Creating the notifier adds it to its source, so hasNotifiers turns true and MBeanInfo
        // lists one entry with the AttributeChangeNotification class and type.
        assertFalse(d.hasNotifiers());
        AttributeChangeNotifier notifier = new AttributeChangeNotifier(d);
        assertTrue(d.hasNotifiers());
        MBeanNotificationInfo[] infos = d.getMBeanInfo().getNotifications();
        assertEquals(1, infos.length);
        assertEquals(AttributeChangeNotification.class.getName(), infos[0].getName());
        assertArrayEquals(new String[] { AttributeChangeNotification.ATTRIBUTE_CHANGE }, infos[0].getNotifTypes());

        final List received = new ArrayList();
        d.addNotificationListener(new NotificationListener() {
            public void handleNotification(Notification n, Object handback) {
                received.add(n);
            }
        }, null, null);
        // The attribute type is the simple class name of the values, Integer or Double. When the
        // old value is null, the new value's class is used, and sequence numbers rise by one per
        // notification.
        notifier.fire("Value", 1, 2);
        notifier.fire("Ratio", Double.valueOf(0.5), Double.valueOf(1));
        notifier.fire("Ratio", (Object) null, Double.valueOf(2));  // first assignment
        AttributeChangeNotification first = (AttributeChangeNotification) received.get(0);
        assertEquals("Value", first.getAttributeName());
        assertEquals("Integer", first.getAttributeType());
        assertEquals(Integer.valueOf(1), first.getOldValue());
        assertEquals(Integer.valueOf(2), first.getNewValue());
        AttributeChangeNotification second = (AttributeChangeNotification) received.get(1);
        assertEquals("Double", second.getAttributeType());
        assertEquals(first.getSequenceNumber() + 1, second.getSequenceNumber());
        AttributeChangeNotification third = (AttributeChangeNotification) received.get(2);
        assertEquals("Double", third.getAttributeType());
        assertNull(third.getOldValue());
    }

    @Test
    void objectNamesAndReplacingRegistration() throws Exception {
        ObjectName plain = JmxPortability.makeName("Server", "s1");
        // A plain name has j2eeType and name keys, a service name uses a service key, and a comma
        // in the value makes makeName throw IllegalStateException.
        assertEquals("adobe.com:j2eeType=Server,name=s1", plain.getCanonicalName());
        assertEquals(new ObjectName("adobe.com:service=Mail"),
                JmxPortability.makeName(JmxPortability.ADOBE_SERVICE_TYPE, "Mail"));
        assertThrows(IllegalStateException.class,
                () -> JmxPortability.makeName(JmxPortability.ADOBE_SERVICE_TYPE, "a,b"));
        // A child name adds a key named after the parent's j2eeType and holding the parent's name;
        // a null parent gives the plain name.
        ObjectName child = JmxPortability.makeName(plain, "Queue", "q1");
        assertEquals(new ObjectName("adobe.com:Server=s1,j2eeType=Queue,name=q1"), child);
        assertEquals(plain, JmxPortability.makeName(null, "Server", "s1"));
        // Only names in the library's own domain count.
        assertTrue(JmxPortability.isAdobeObjectName(child));
        assertFalse(JmxPortability.isAdobeObjectName(new ObjectName("other:j2eeType=Server,name=s1")));

        Counter first = new Counter();
        first.setValue(1);
        Counter second = new Counter();
        second.setValue(2);
        JmxPortability.registerMBeanIfPossible(new DynamicImpl(first), child);
        try {
            // Registering again under a name already taken replaces the first bean, so Value reads
            // 2.
            JmxPortability.registerMBeanIfPossible(new DynamicImpl(second), child);
            assertEquals(Integer.valueOf(2), server.getAttribute(child, "Value"));
            // Only names in the library's domain are returned, not the server's own delegate.
            Collection names = JmxPortability.getAdobeObjectNames();
            assertTrue(names.contains(child));
            assertFalse(names.contains(new ObjectName("JMImplementation:type=MBeanServerDelegate")));
            // An object that cannot be served as an MBean makes registration throw
            // IllegalStateException.
            assertThrows(IllegalStateException.class,
                    () -> JmxPortability.registerMBeanIfPossible(new Object(), plain));
        } finally {
            server.unregisterMBean(child);
        }
    }

    @Test
    void nameTree() throws Exception {
        ObjectName server1 = new ObjectName("adobe.com:j2eeType=Server,name=s1");
        ObjectName queue = new ObjectName("adobe.com:j2eeType=Queue,name=q1,Server=s1");
        ObjectName lone = new ObjectName("adobe.com:kind=lone");
        // a top-level bean: its Parent attribute holds null
        DynamicImpl topBean = new DynamicImpl((Object) null);
        // A null-target bean whose only attribute is a null Parent is registered under lone just
        // while the tree is built, then unregistered.
        topBean.addAttr("Parent", new DynamicImpl.Attr() {
            public Object getAttrValue() { return null; }
            public void setAttrValue(Object v) { }
            public javax.management.MBeanAttributeInfo getMBeanAttributeInfo() {
                return new javax.management.MBeanAttributeInfo("Parent", ObjectName.class.getName(), "", true, false, false);
            }
        });
        server.registerMBean(topBean, lone);
        ObjectNameTreeNode[] roots;
        try {
            // The queue name carries Server=s1, so it is placed under s1. server1 and lone have no
            // parent and become the two roots, in either order.
            roots = ObjectNameTreeNode.createNameTree(Arrays.asList(new ObjectName[] { queue, server1, lone }));
        } finally {
            server.unregisterMBean(lone);
        }
        assertEquals(2, roots.length);
        ObjectNameTreeNode top = roots[0].getObjectName().equals(server1) ? roots[0] : roots[1];
        // A root shows its full canonical name, while a child shows only its type and name, as
        // Queue=q1.
        assertEquals(server1.getCanonicalName(), top.getRelativeDisplayName());
        assertEquals(1, top.getChildArray().length);
        ObjectNameTreeNode leaf = top.getChildArray()[0];
        assertEquals(queue, leaf.getObjectName());
        assertEquals("Queue=q1", leaf.getRelativeDisplayName());
        assertEquals(top, leaf.getParent());
        assertEquals(0, leaf.getChildArray().length);
    }
}
