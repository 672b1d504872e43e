package com.adobe.framework;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * This class provides methods, which are methods for handling jar files.
 */
public class JarFileSupport extends AdobeJarSupport {

	/**
	 * The JAR archive file
	 */
	private JarFile jarFile = null;

	/**
	 * Jar entries
	 */
	private Map jarEntries =  new HashMap();

	/**
	 *  Constructor - opens the jar file and reads its manifest and entries.
	 */
	public JarFileSupport(File inFile, boolean inCheckTimeStamp) 
	throws IOException
	{	
		// The superclass must be set up before the manifest is stored and the entries are read.
		super(inCheckTimeStamp);
		// open the jar file and collect its entries
		initJarSupport(inFile);
	}

	/**
	 * Returns jarFile entries.
	 */
	public Collection getEntries() {
		// Views backed by the entry map, not copies.
		return jarEntries.values();
	}

	/**
	 * Returns jarFile names.
	 */
	public Collection getNames() {
		return jarEntries.keySet();
	}

	/**
	 * Returns jarFile entry.
	 * @param inName the name of the entry.
	 */
	public JarEntry getEntry(String inName) {
		return (JarEntry)jarEntries.get(inName);
	}

	/**
    * Unjar specific jar file entry
    * @param inDirectory
    */
	public void extractItem(String inEntryName, String inDirectory, boolean inPersist)
	throws IOException {

		// Get the directory to extract into
		File directory = new File(inDirectory);
		// If the dir doesn't exist, create it
		if (!directory.exists()) {
			// deleteOnExit removes files in reverse order of registration, so files extracted
			// later are deleted before this directory.
			directory.mkdirs();
			if (inPersist == false)
				directory.deleteOnExit();
		}

		// Unjar the binaries
		if (directory.isDirectory()) {
			// inEntryName must name an entry of this jar; the map lookup gives the entry whose
			// time and name are used.
			InputStream dataStream = getInputStream(inEntryName);
			if (dataStream == null)
				throw new IOException("Can't read jar entry '" + inEntryName + "'");
			unjar(directory, dataStream, (JarEntry) jarEntries.get(inEntryName), inPersist);
			dataStream.close();
		}
	} // extractItem

	/**
	 * Unjar the file names in jarEntries
	 * @param inDirectory
	 */
	public void extractAll(String inDirectory, boolean inPersist)
	throws IOException {
		extractAll(inDirectory, inPersist, false);
	} // extractAll

	/**
	 * Unjar the file names in jarEntries
	 * @param inDirectory
	 */
	public void extractAll(String inDirectory, boolean inPersist, boolean setSharedXbit)
	throws IOException {

		// Get the directory to extract into
		File directory = new File(inDirectory);
		// If the dir doesn't exist, create it
		if (!directory.exists()) {
			directory.mkdirs();
			if (inPersist == false)
				directory.deleteOnExit();
		}

		// Unjar the binaries
		if (directory.isDirectory()) {
			// HashMap order, so extraction order is unspecified; unjar creates each entry's parent
			// directories itself.
			Iterator entries = jarEntries.keySet().iterator();
			String entryName;
			InputStream dataStream;
			while (entries.hasNext()) {
				entryName = (String) entries.next();
				dataStream = getInputStream(entryName);
				if (dataStream == null)
					throw new IOException("Can't read jar entry '" + entryName + "'");
				unjar(directory, dataStream, (JarEntry) jarEntries.get(entryName), inPersist, setSharedXbit);
				// Each entry stream is closed after copying; the jar file stays open until
				// close().
				dataStream.close();
			}
		}
	} // extractAll

	/**
	 * Open and return an input stream for the entry  
	 */
	public InputStream getInputStream(String inName)
	{

		InputStream jis = null;
		try {
			if (jarFile != null) {
				ZipEntry ze = jarFile.getEntry(inName);
				// Any IOException yields a null stream instead of propagating.
				jis = jarFile.getInputStream(ze);
			}
		} catch (IOException ex) {
			jis = null;
		}
		return jis;
	}

	/**
	 * Close the jar file
	 */
	public void close()
	throws IOException {
		if (jarFile != null)
			jarFile.close();
	}

	/**
	 * Init jar support
	 */
	private void initJarSupport(File inFile) 
	throws IOException {

		// create the jar file and grab its manifest
		jarFile = new JarFile(inFile);
		if (jarFile != null) {
			try {
				setManifest(jarFile.getManifest());
			} catch (IOException ex) {
				jarFile.close();
				throw ex;
			}
			Enumeration entries = jarFile.entries();
			JarEntry entry;
			while (entries.hasMoreElements()) {
				entry = (JarEntry)entries.nextElement();
				// Entries are keyed by name; a later entry with the same name replaces an earlier
				// one.
				jarEntries.put(entry.getName(), entry);
			}	// end while
		}
	}	// initJarSupport

} // jarFileSupport
