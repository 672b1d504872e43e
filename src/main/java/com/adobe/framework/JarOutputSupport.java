package com.adobe.framework;

import com.adobe.util.Utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;

/**
 * This class provides methods, which are methods for handling jar files.
 */
public class JarOutputSupport extends AdobeJarSupport {

	/**
	 * The JAR archive file output stream
	 */
	private JarOutputStream jos = null;
	private File jarFile = null;
	private File baseFile = null;
	private boolean keepBase = false;

	/**
	 *  Constructor - sets the jar file to write.
	 */
	public JarOutputSupport(File inFile) {	

		super(false);
		jarFile = inFile;
	}

	/**
	 * Archive the items in the given directory.
	 */
	public void archive(String inFile, String inVersion, boolean keepBase)
	throws IOException 
	{
		// A new empty manifest, so only the version, time stamp and Manifest-Version attributes
		// are written.
		archive(inFile, inVersion, keepBase, new Manifest());
	}	// archive

	/**
	 * Archive the items in the given directory.
	 */
	public void archive(String inFile, String inVersion, boolean keepBase, Manifest inManifest)
	throws IOException {
		// remember the base and set up the manifest
		baseFile = new File(inFile);
		this.keepBase = keepBase;
		// The given manifest is modified in place by the attribute setters below.
		setManifest(inManifest);
		// Set our version data
		if (getVersion() == null)
			setVersion(inVersion);
		// set our time stamp
		setTimeStamp((new java.util.Date()).getTime());
		// Must be set before the stream is opened, because the JarOutputStream constructor writes
		// the manifest as the first entry.
		setAttribute(MANIFEST_ATTR, manifestVer);
		jos = new JarOutputStream(new FileOutputStream(jarFile), getManifest());
		jos.setMethod(JarOutputStream.DEFLATED);
		try {
			writeEntries(inFile);
			jos.flush();
		} finally {
			jos.close();
		}
	} // archive

	/**
	 * Nothing to close; the output stream is closed by archive
	 */
	public void close()
	throws IOException {
	}

	/**
	 * writeEntries - add the file, or the files below the directory, to the jar
	 */
	private void writeEntries(String inEntry) throws IOException {

		File srcFile = new File(inEntry);
		if (srcFile.isDirectory()) {
			// get the list of files in the source directory
			String[] files = srcFile.list();
			String filename;
			for (int i=0; i<files.length; i++) {
				// Recurses into subdirectories, so every file below the base is archived.
				filename = srcFile.getPath()+File.separator+files[i];
				writeEntries(filename);
			}
		} else {
			String normalizedEntry = Utilities.nomalizeFilePath(inEntry, "\\", "/");
			// Source manifest files are skipped because the manifest was already written when the
			// stream was opened.
			if (!normalizedEntry.endsWith("/MANIFEST.MF")) {
			
				byte[] data = new byte[BUFFER_SIZE];
				FileInputStream fis = new FileInputStream(srcFile);
				BufferedInputStream input = new BufferedInputStream(fis, BUFFER_SIZE);
				ZipEntry entry = null;
				// With keepBase the entry name is the whole normalized path; otherwise it is
				// relative to the base, e.g. base "build" and file "build/a/b.class" give
				// "a/b.class".
				if (keepBase)
					entry = new ZipEntry(normalizedEntry);
				else {
					String path = baseFile.getPath();
					// Archiving a single file gives an entry named after the file.
					if (path.equals(inEntry)) {
						// handle single file case
						entry = new ZipEntry(srcFile.getName());
					} else {
						// handle directory case
						entry = new ZipEntry(normalizedEntry.substring(path.length()+1));
					}
				}
				// CRC only needed with uncompressed files
				CRC32 crc = new CRC32();
				// No size is preset, so in DEFLATED mode the stream computes the real CRC when the
				// entry closes and replaces this value.
				crc.update(0);
				entry.setCrc(crc.getValue());
				// The entry gets the archiving time, not the source file's modification time.
				entry.setTime((new java.util.Date()).getTime());
				try {
					jos.putNextEntry(entry);
					int count;
					while ((count = input.read(data, 0, BUFFER_SIZE)) != -1) {
						jos.write(data, 0, count);
					}
				} finally {
					input.close();
				}
				jos.closeEntry();
			} 
		} // end if
	} // writeEntries
} // JarOutputSupport
