/*
 * Checks the string helpers in Utilities: XML escaping, literal replaceAll, path normalization,
 * quote-aware tokenizing, base64 coding and type-name lookup. It also checks helpers for processes
 * and files: environment copying, name=value lists, file mode and recursive delete.
 */
package com.adobe.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilitiesTest {

    @Test
    void stringHelpers() throws Exception {
        // Escapes <, >, & and the double quote.
        assertEquals("a&lt;b&amp;&quot;c&quot;&gt;", Utilities.escapeXML("a<b&\"c\">"));
        // The search text is literal, not a regex, so "." matches only dots.
        assertEquals("a/b/c", Utilities.replaceAll("a.b.c", ".", "/"));
        assertEquals("a\\\\b", Utilities.replaceAll("a\\b", "\\", "\\\\"));
        // An empty search string leaves the input unchanged; the call runs under a five-second
        // preemptive timeout.
        assertEquals("abc", assertTimeoutPreemptively(Duration.ofSeconds(5), () -> Utilities.replaceAll("abc", "", "x")));
        assertEquals("a\\b\\c", Utilities.nomalizeFilePath("a/b/c", "/", "\\"));
        // Double or single quotes group words and are removed; runs of spaces or tabs separate
        // tokens.
        assertArrayEquals(new String[] { "cp", "a b", "c d", "e" },
                Utilities.tokenizeString("cp \"a b\"  'c d'\te"));
        assertArrayEquals(new String[] { "caf\u00e9", "cr\u00e8me" }, Utilities.tokenizeString("caf\u00e9 cr\u00e8me"));
        assertEquals("YWJj", Utilities.encodeString("abc"));
        assertEquals("abc", Utilities.decodeString("YWJj"));
        // Input that is not valid base64 decodes to an empty string rather than throwing.
        assertEquals("", Utilities.decodeString("not base64!"));
        // Primitive names resolve to their TYPE class, and other names load as classes.
        assertSame(Integer.TYPE, Utilities.getTypeClass("int"));
        assertSame(String.class, Utilities.getTypeClass("java.lang.String"));
        assertThrows(ClassNotFoundException.class, () -> Utilities.getTypeClass("no.Such"));
        assertEquals("1.0", Utilities.getVersionSuffix());
    }

    @Test
    void processHelpers(@TempDir Path dir) throws Exception {
        Properties env = Utilities.getEnvironment();
        // getEnvironment mirrors System.getenv.
        assertEquals(System.getenv("PATH"), env.getProperty("PATH"));
        Properties two = new Properties();
        two.setProperty("A", "1");
        two.setProperty("B", "x\\y");
        // Each entry renders as name=value with backslashes kept. The order is not fixed, so the
        // list is sorted before comparing.
        String[] list = Utilities.createNameValueList(two);
        Arrays.sort(list);
        assertArrayEquals(new String[] { "A=1", "B=x\\y" }, list);

        File script = dir.resolve("run me.sh").toFile();
        Files.write(script.toPath(), "echo hi\n".getBytes("UTF-8"));
        assertFalse(script.canExecute());
        // With these arguments, setFileMode makes the file executable, even though its name
        // contains a space.
        Utilities.setFileMode(script.getPath(), false, true);
        assertTrue(script.canExecute());

        File tree = dir.resolve("tree").toFile();
        new File(tree, "a/b").mkdirs();
        Files.write(new File(tree, "a/b/c.txt").toPath(), new byte[1]);
        // deleteRecursive removes a non-empty nested tree and returns true.
        assertTrue(Utilities.deleteRecursive(tree));
        assertFalse(tree.exists());
    }
}
