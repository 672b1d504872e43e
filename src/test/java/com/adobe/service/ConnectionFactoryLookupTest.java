/*
 * Binds objects in an in-memory JNDI context and checks Utilities.serviceLookup, which finds a
 * ConnectionFactory under its bare name and under "com.adobe~" or "com.adobe." prefixed names. An
 * object with only a public getConnection method still works as a factory. A bound non-factory
 * raises ClassCastException, and an unbound name NameNotFoundException.
 */
package com.adobe.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adobe.util.Utilities;

import javax.naming.NameNotFoundException;

import org.junit.jupiter.api.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

public class ConnectionFactoryLookupTest {

    /** Named like a ConnectionFactory without implementing it. */
    public static class Target {
        public Object getConnection() {
            return "reflected";
        }
    }

    @Test
    void serviceLookupUnderItsPrefixes() throws Exception {
        // the server's naming service
        SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
        ConnectionFactory plain = new ConnectionFactory() {
            public Object getConnection() {
                return "plain";
            }
        };
        jndi.bind("Plain", plain);
        jndi.bind("com.adobe~Tilde", plain);
        jndi.bind("com.adobe.Dotted", plain);
        jndi.bind("Reflected", new Target());
        jndi.bind("Other", "not a factory");

        assertSame(plain, Utilities.serviceLookup("Plain"));
        assertSame(plain, Utilities.serviceLookup("Tilde"));
        assertSame(plain, Utilities.serviceLookup("Dotted"));
        assertEquals("reflected", Utilities.serviceLookup("Reflected").getConnection());
        assertThrows(ClassCastException.class, () -> Utilities.serviceLookup("Other"));
        assertThrows(NameNotFoundException.class, () -> Utilities.serviceLookup("Missing"));
    }
}
