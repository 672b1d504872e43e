package com.adobe.framework;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * This class provides methods, which are methods for handling jar files.
 */
public class JarInputSupport extends AdobeJarSupport {

    /**
     * The JAR archive stream
     */
    private JarInputStream jarStream = null;

    /**
     *  Constructor - wraps the stream as a jar stream and reads its manifest.
     */
    public JarInputSupport(InputStream inStream, boolean inCheckTimeStamp) 
        throws IOException
    {	
	// The superclass must be set up before the stream is wrapped and its manifest stored.
	super(inCheckTimeStamp);
        // wrap the stream and read the manifest
        initJarSupport(inStream);
    }

    /**
     * Unjar the entries of the jar stream
     * @param inDirectory
     */
    public void extractAll(String inDirectory, boolean inPersist)
        throws IOException {
	extractAll(inDirectory, inPersist, false);
    } // extractAll

    public void extractAll(String inDirectory, boolean inPersist, boolean setSharedXbit)
        throws IOException {

       // Get the directory to extract into
        File directory = new File(inDirectory);
        // If the dir doesn't exist, create it
        if (!directory.exists())
            directory.mkdirs();

        // Unjar the binaries
        if (directory.isDirectory()) {
	    JarEntry entry;
	    // Entries are read in stream order; unjar reads jarStream to the end of the current entry,
	    // and getNextJarEntry moves to the next.
	    while ((entry = jarStream.getNextJarEntry()) != null)
		unjar(directory, jarStream, entry, inPersist, setSharedXbit);
	}
    } // extractAll

    /**
     * Close the input stream
     */
    public void close()
        throws IOException {
	// Also closes the stream passed to the constructor.
	jarStream.close();
    }

    /**
     * Init jar support
     */
    private void initJarSupport(InputStream inStream) 
        throws IOException {

	// create the jar stream and grab its manifest
	jarStream = new JarInputStream(new BufferedInputStream(inStream));
	// Null when the stream has no manifest at its start; the manifest accessors need one.
	setManifest(jarStream.getManifest());
    }	// initJarSupport

} // JarInputSupport
