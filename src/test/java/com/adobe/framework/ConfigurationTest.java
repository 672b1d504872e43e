/*
 * Checks Configuration persistence. Defaults loaded from a properties resource are written as XML
 * under adobe/persist in the chosen directory. Values of several types survive save and reload,
 * and the typed getters convert what is stored. A second case confirms that without a defaults
 * resource nothing is saved and lookups fail.
 */
package com.adobe.framework;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest {

    @Test
    void defaultsAreSavedAsXmlAndReadBack(@TempDir Path dir) throws Exception {
        Configuration config = new Configuration("app");
        config.setDirectory(dir.toString());
        config.load("ns", true);  // defaults from com/adobe/config/app-init.properties
        // Keys are stored flat as namespace, underscore and key, so ns and port become the ns_port
        // entry.
        File xml = dir.resolve("adobe/persist/app-config.xml").toFile();
        assertTrue(xml.exists());
        assertTrue(new String(Files.readAllBytes(xml.toPath()), "UTF-8")
                .contains("<entry key=\"ns_port\">8080</entry>"));
        assertEquals(8080, config.getInt("ns", "port"));

        config.put("ns", "ratio", 0.5);
        config.put("ns", "on", true);
        config.put("ns", "big", 1L << 40);
        config.put("ns", "blob", new byte[] { 0, 1, (byte) 255 });
        // Markup characters in the value must come back unchanged after the XML round trip.
        config.put(DataStore.GLOBAL_NS, "text", "a<b & \"c\"");
        config.save();
        // changes not saved are overwritten by what the XML holds
        config.put("ns", "port", 1);
        config.put("ns", "on", "no");

        // The unsaved puts made on config after save do not reach this new instance, which sees
        // only what save wrote.
        Configuration again = new Configuration("app");
        again.load("ns", false);
        assertEquals(8080, again.getInt("ns", "port"));
        assertEquals("demo", again.getString("ns", "name"));
        assertEquals(0.5, again.getDouble("ns", "ratio"), 0);
        // The same stored 0.5 reads as both a double and a float.
        assertEquals(0.5f, again.getFloat("ns", "ratio"), 0);
        assertTrue(again.getBoolean("ns", "on"));
        assertEquals(1L << 40, again.getLong("ns", "big"));
        assertArrayEquals(new byte[] { 0, 1, (byte) 255 }, again.getByteArray("ns", "blob"));
        assertEquals("a<b & \"c\"", again.getString(DataStore.GLOBAL_NS, "text"));
        // A missing key throws rather than giving a default. A non-numeric value makes getInt
        // throw NumberFormatException, while getBoolean yields false.
        assertThrows(Exception.class, () -> again.getString("ns", "absent"));
        assertThrows(NumberFormatException.class, () -> again.getInt("ns", "name"));
        assertFalse(again.getBoolean("ns", "name"));
    }

    @Test
    void missingDefaultsLeaveNothingSaved(@TempDir Path dir) throws Exception {
        Configuration config = new Configuration("none");
        config.setDirectory(dir.toString());
        config.load("ns", true);
        assertFalse(dir.resolve("adobe/persist/none-config.xml").toFile().exists());
        assertThrows(Exception.class, () -> config.getInt("ns", "port"));
    }
}
