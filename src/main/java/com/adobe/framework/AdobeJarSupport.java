package com.adobe.framework;

import com.adobe.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.Manifest;

/**
 * Holds the manifest and writes archive entries to disk; subclasses supply the archive itself.
 */
public abstract class AdobeJarSupport {

	/**
	 * Test whether time need to be checked on extraction
	 */
	protected boolean timeCheck = false;

	/**
	 * The JAR archive manifest
	 */
	protected Manifest manifest = null;

	/**
	 * constant definitions
	 */
	protected final int BUFFER_SIZE = 2048;
	protected final String manifestName = "META-INF/MANIFEST.MF";
	protected final String manifestVer = "1.0";
	public static final String VERSION_ATTR = "AdobeVersion";
	public static final String TIMESTAMP_ATTR = "AdobeTimeStamp";
	public static final String MANIFEST_ATTR = "Manifest-Version";

	/**
	 *  Constructor - sets whether time stamps are checked on extraction.
	 */
	public AdobeJarSupport(boolean inCheckTimeStamp) {
		timeCheck = inCheckTimeStamp;
	}	// constructor

	/**
	 * Return the version
	 */
	public String getVersion() {

		// A manifest must be set first; these accessors dereference it directly.
		return manifest.getMainAttributes().getValue(VERSION_ATTR);
	}

	/**
	 * Set the version
	 */
	public void setVersion(String inVersion) {

		manifest.getMainAttributes().putValue(VERSION_ATTR, inVersion);
	}

	/**
	 * Return the timestamp
	 */
	public long getTimeStamp() {

		String ts = manifest.getMainAttributes().getValue(TIMESTAMP_ATTR);
		long result = 0;
		if (ts != null) { 
			// A missing attribute gives 0; text that is not a decimal long throws
			// NumberFormatException.
			result = Long.parseLong(ts);
		}
		return result;
	}
	/**
	 * Set the timestamp
	 */
	public void setTimeStamp(long inTimeStamp) {

		manifest.getMainAttributes().putValue(TIMESTAMP_ATTR, Long.toString(inTimeStamp));
	}

	/**
	 * Set the attribute
	 */
	public void setAttribute(String inKey, String inValue) {

		manifest.getMainAttributes().putValue(inKey, inValue);
	}

	/**
	 * Get the attribute
	 */
	public String getAttribute(String inKey) {

		return manifest.getMainAttributes().getValue(inKey);
	}

	/**
	 * Return the manifest
	 */
	public Manifest getManifest() {
		return manifest;
	}
	/**
	 * Set the manifest
	 */
	public void setManifest(Manifest inManifest) {
		manifest = inManifest;
	}

	/**
	 * Close the underlying archive - must be implemented by subclass
	 */
	public abstract void close()
	throws IOException;

	/**
	 * Unjar a file to the specified directory.
	 */
	protected void unjar(File inDirectory, InputStream inJarStream, JarEntry inEntryName, boolean inPersist)
	throws IOException
	{
		unjar(inDirectory, inJarStream, inEntryName, inPersist, false);
	}

	/**
	 * Unjar a file to the specified directory.
	 */
	protected void unjar(File inDirectory, InputStream inJarStream, JarEntry inEntryName, boolean inPersist, boolean setSharedXbit)
	throws IOException
	{
		File destFile = null;
		// the entry must resolve to a location within the target directory
		if (!isWithinDirectory(inDirectory, new File(inDirectory, inEntryName.getName()))) {
			throw new IOException("Can't unjar file '" + 
					inEntryName.getName() + "' into directory '" + inDirectory + "'"); 
		}
		// if there is a directory structure, create it.
		int pos = inEntryName.getName().lastIndexOf('/');
		// Falls back to the platform separator when the name has no '/'.
		if (pos == -1) pos = inEntryName.getName().lastIndexOf(File.separator);
		if (pos != -1) {
			String path = inEntryName.getName().substring(0, pos);
			File destDir = new File(inDirectory, path);
			destDir.mkdirs();
			destFile = new File(inDirectory, inEntryName.getName());
		} else
			destFile = new File(inDirectory, inEntryName.getName());
		// unbundle the file if time check is off or time stamp check is necessary
		if (timeCheck == false || inEntryName.getTime() > destFile.lastModified()) {
			if (destFile.isDirectory() == false) {
				if ((destFile.exists() == false || destFile.canWrite() == false) &&
						destFile.createNewFile() == false) {
					throw new IOException("Can't unjar file '" + 
							inEntryName.getName() + "' into directory '" + inDirectory + "'"); 
				}
				// Files not meant to persist are deleted when the JVM exits.
				if (inPersist == false)
					destFile.deleteOnExit();
				FileOutputStream destStream = new FileOutputStream(destFile);
				// With no stream the file is created but nothing is copied into it.
				if (inJarStream != null) {
					byte[] data = new byte[BUFFER_SIZE];
					int count;
					try {
						while ((count = inJarStream.read(data, 0, BUFFER_SIZE)) != -1)
							destStream.write(data, 0, count);
						destStream.flush();
					} finally {
						destStream.close();
					}
					String destFileName = destFile.getName();
					// Matches shared library names such as "libx.sl" and versioned ones such as
					// "libx.sl.1".
					if(setSharedXbit && ((destFileName.endsWith(".sl")) || (destFileName.indexOf(".sl.") != -1)))
						Utilities.setFileMode(destFile.getCanonicalPath(), false, true);
				} else
					destStream.close();
			}// end if
			// set the file date
			destFile.setLastModified(inEntryName.getTime());
		}	// end if
	} // unjar

	/**
	 * Test whether the file resolves to the directory or a location below it.
	 */
	private static boolean isWithinDirectory(File inDirectory, File inFile)
	throws IOException
	{
		String basePath = inDirectory.getCanonicalPath();
		String filePath = inFile.getCanonicalPath();
		// The directory itself counts as within it.
		if (filePath.equals(basePath))
			return true;
		// The trailing separator stops base "/a/b" from accepting "/a/bc".
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return filePath.startsWith(basePath);
	}

} // AdobeJarSupport
