/*
 * Exercises the jar helpers. JarOutputSupport packs a folder or a single file with a version
 * string. JarFileSupport and JarInputSupport read that version and extract entries from a file or
 * a stream. Utilities unpacks a jar found through the context class loader. The cases cover
 * extracting one or all entries, the time check that keeps destination files newer than the
 * archive, and refusing entry names that lead outside the target folder. Each case works inside
 * its own JUnit temporary directory.
 */
package com.adobe.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.util.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JarSupportTest {

    /**
     * Missing parent folders are created first, so nested paths such as sub/b.txt can be written.
     */
    static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /**
     * Builds a two-file tree, one file nested in sub, and archives it as version 2.0 into out.jar.
     */
    static File packFolder(Path dir) throws IOException {
        File src = dir.resolve("src").toFile();
        write(new File(src, "a.txt"), "A");
        write(new File(src, "sub/b.txt"), "B");
        File jar = dir.resolve("out.jar").toFile();
        new JarOutputSupport(jar).archive(src.getPath(), "2.0", false);
        return jar;
    }

    @Test
    void packAFolderAndReadItBack(@TempDir Path dir) throws Exception {
        long before = System.currentTimeMillis();
        File jar = packFolder(dir);
        JarFileSupport in = new JarFileSupport(jar, false);
        assertEquals("2.0", in.getVersion());
        // The archive's timestamp is not earlier than the moment taken before packing.
        assertTrue(in.getTimeStamp() >= before);
        assertTrue(in.getNames().contains("a.txt"));
        assertNotNull(in.getEntry("sub/b.txt"));
        File one = dir.resolve("one").toFile();
        // An extracted entry keeps its folder path under the destination, so sub/b.txt lands in
        // one/sub/b.txt.
        in.extractItem("sub/b.txt", one.getPath(), true);
        assertEquals("B", read(new File(one, "sub/b.txt")));
        File all = dir.resolve("all").toFile();
        in.extractAll(all.getPath(), true);
        assertEquals("A", read(new File(all, "a.txt")));
        assertEquals("B", read(new File(all, "sub/b.txt")));
        in.close();
    }

    @Test
    void packASingleFile(@TempDir Path dir) throws Exception {
        File file = dir.resolve("notes.txt").toFile();
        write(file, "N");
        File jar = dir.resolve("single.jar").toFile();
        // A single file is archived under its bare name, notes.txt, not its full path.
        new JarOutputSupport(jar).archive(file.getPath(), "1.1", false);
        JarFileSupport in = new JarFileSupport(jar, false);
        assertEquals("1.1", in.getVersion());
        File out = dir.resolve("x").toFile();
        in.extractItem("notes.txt", out.getPath(), true);
        assertEquals("N", read(new File(out, "notes.txt")));
        in.close();
    }

    @Test
    void timeCheckKeepsNewerFiles(@TempDir Path dir) throws Exception {
        File jar = packFolder(dir);
        File out = dir.resolve("t").toFile();
        File newer = new File(out, "a.txt");
        File older = new File(out, "sub/b.txt");
        write(newer, "kept");
        write(older, "old");
        // a.txt is dated an hour ahead and sub/b.txt 1000 ms after the epoch. With the time check
        // turned on by true, only the older file is overwritten.
        newer.setLastModified(System.currentTimeMillis() + 3600 * 1000);
        older.setLastModified(1000);
        JarFileSupport in = new JarFileSupport(jar, true);
        in.extractAll(out.getPath(), true);
        in.close();
        assertEquals("kept", read(newer));
        assertEquals("B", read(older));
    }

    @Test
    void entriesOutsideTheFolderAreRefused(@TempDir Path dir) throws Exception {
        File jar = dir.resolve("evil.jar").toFile();
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        // The entry name starts with ../, so it would resolve to dir itself, one level above
        // target.
        out.putNextEntry(new JarEntry("../evil.txt"));
        out.write('x');
        out.close();
        File target = dir.resolve("target").toFile();
        JarFileSupport files = new JarFileSupport(jar, false);
        // The file-based and the stream-based readers must both throw, and the last check confirms
        // nothing was written outside target.
        assertThrows(IOException.class, () -> files.extractAll(target.getPath(), true));
        files.close();
        JarInputSupport stream = new JarInputSupport(new FileInputStream(jar), false);
        assertThrows(IOException.class, () -> stream.extractAll(target.getPath(), true));
        stream.close();
        assertFalse(dir.resolve("evil.txt").toFile().exists());
    }

    @Test
    void unpackFromAStreamAndFromTheClassPath(@TempDir Path dir) throws Exception {
        File jar = packFolder(dir);
        JarInputSupport in = new JarInputSupport(new FileInputStream(jar), false);
        assertEquals("2.0", in.getVersion());
        File out = dir.resolve("stream").toFile();
        in.extractAll(out.getPath(), true);
        in.close();
        assertEquals("B", read(new File(out, "sub/b.txt")));

        File classes = dir.resolve("cp").toFile();
        File resource = new File(classes, "com/adobe/config-files.jar");
        resource.getParentFile().mkdirs();
        Files.copy(jar.toPath(), resource.toPath());
        Thread thread = Thread.currentThread();
        ClassLoader saved = thread.getContextClassLoader();
        // The jar is copied to com/adobe/config-files.jar under a class-path folder, and a loader
        // over that folder becomes the context loader so the resource can be found. The original
        // loader is restored in finally so later cases are unaffected.
        thread.setContextClassLoader(new URLClassLoader(new URL[] { classes.toURI().toURL() }, saved));
        try {
            File unpacked = dir.resolve("unpacked").toFile();
            Utilities.unpackResources("com/adobe/config-files.jar", unpacked);
            assertEquals("A", read(new File(unpacked, "a.txt")));
            File config = dir.resolve("config").toFile();
            // copyConfigResources takes no resource name, yet it picks up the same
            // config-files.jar and unpacks its nested file.
            Utilities.copyConfigResources(config);
            assertEquals("B", read(new File(config, "sub/b.txt")));
        } finally {
            thread.setContextClassLoader(saved);
        }
    }
}
