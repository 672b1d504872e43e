package com.adobe.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.dom4j.io.DOMReader;
import org.dom4j.io.XMLWriter;

/*
 * File: Configuration.java
 *
 * DataStore backed by a static in-memory configuration table, persisted as an XML file
 * and initialized from a properties resource.
 *
 * Rules of Engagement:
 * 1) Variable Naming Convention - Hungarian Notation with the following exceptions
 *    a) function parameters are named in the form inTypeName
 *    b) function return value temp names are named in the form result
 * 2) File-level constants are opening brace to closing brace
 *
 */
public class Configuration extends DataStore {

  	// file prefix and suffix constants for consistent naming
	private static final String CONFIG_ROOT = "configuration";
	private static final String RESOURCE_PREFIX = "com/adobe/config/";
	private static final String RESOURCE_SUFFIX = "-init.properties";
	/**
	 * Relative to persistDir, e.g. base name "app" gives "adobe/persist/app-config.xml" under the
	 * user home.
	 */
	private static final String FILE_PREFIX = "adobe" + File.separatorChar + "persist" + File.separatorChar;
	private static final String FILE_SUFFIX = "-config.xml";

	// static data store for the process
	private static Hashtable data = new Hashtable();

	// base member data
	private String baseName = "";
	/**
	 * Static, so setDirectory on any instance changes where every Configuration reads and saves.
	 */
	private static String persistDir = System.getProperty("user.home");

	public Configuration(String inBaseName) {
		baseName = inBaseName;
	}

	/**
	 * setDirectory - set the persistence directory
	 */
	public void setDirectory(String inDirectory) {
		persistDir = inDirectory;
	}

	/**
	 * Load - loads the configuration through one of two options:
	 *   1. from the persisted XML file, unless defaults are requested
	 *   2. from the properties resource, which is then saved as the XML file
	 */
	public void load(String inNameSpace, boolean inUseDefaults) throws Exception {

		boolean fileFound = false;
		InputStream stream = null;

		// open the XML config file
		File persistFile = new File(persistDir, fileName(baseName));

		// if inUseDefault is true, reset config to a known state
		if (inUseDefaults)
			data = new Hashtable();

		// if the file is available, populate data from it
		if ((inUseDefaults == false) && persistFile.exists() && persistFile.canRead()) {

			// read in contents of file to local config
			stream = new FileInputStream(persistFile);
			fileFound = true;
			// Merges into the existing table; keys already carry their namespace prefix from when
			// they were saved.
			try {
				data.putAll(XMLUtilities.xmlToMap(stream));
			} finally {
				stream.close();
			}
		} else {

			// Let's see if there's a class-loadable resource
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			// E.g. base name "app" loads "com/adobe/config/app-init.properties" from the context
			// class loader.
			InputStream is = cl.getResourceAsStream(resourceName(baseName));

			// try to read in properties onthe default property entries
			if (is != null) {
				Properties props = new Properties();
				props.load(is);
				is.close();
				Enumeration names = props.propertyNames();
				while (names.hasMoreElements()) {
					String key = (String) names.nextElement();
					// Keys are stored as "namespace_key" through DataStore.put; the saved XML then
					// holds these prefixed keys.
					put(inNameSpace, key, props.getProperty(key, ""));
				}
				// write out the properties as an XML config file
				save();
			}
		}
	}

	/**
	 * save - save the persistent configuration
	 */
	public void save() throws Exception {

		OutputStream xmlResource = null;
		XMLWriter out = null;
		DOMReader reader = null;

		// open the XML config file
		File persistFile = new File(persistDir, fileName(baseName));

		// ensure directory stucture is in place
		String path = persistFile.getCanonicalPath();
		// Parent directories of the file are created so the first save succeeds.
		int pos = path.lastIndexOf('/');
		if (pos == -1) pos = path.lastIndexOf(File.separator);
		if (pos != -1) {
			String dirs = path.substring(0, pos);
			File destDir = new File(dirs);
			destDir.mkdirs();
		}

		persistFile.createNewFile();

		// set up the output stream
		xmlResource = new FileOutputStream(persistFile);
		// Writes the whole static table, including entries loaded for other base names.
		out = new XMLWriter(xmlResource);
		reader = new DOMReader();

		// generate the document
		out.write(reader.read(XMLUtilities.mapToXML(CONFIG_ROOT, data)));
		out.flush();
		xmlResource.close();
	}

	/**
	 * putData - Puts the object into the established persistence medium
	 */
	protected void putData(String inKey, Object inValue) {
		data.put(inKey, inValue);
	}

	/**
	 * getData - Gets the object from the established persistence medium
	 */
	protected Object getData(String inKey) throws Exception {

		Object result;
		// only keys present in the table have a value
		if (data.containsKey(inKey)) {
			result = data.get(inKey);
		} else
			throw new Exception("No value for key = " + inKey);
		return result;
	}

	/**
	 * resourceName - generate the resource name
	 */
	private String resourceName(String inBaseName) {
		// E.g. "app" gives "com/adobe/config/app-init.properties".
		return RESOURCE_PREFIX + inBaseName + RESOURCE_SUFFIX;
	}

	/**
	 * fileName - generate the XML config file name
	 */
	private String fileName(String inBaseName) {
		// E.g. "app" gives "adobe/persist/app-config.xml".
		return FILE_PREFIX + inBaseName + FILE_SUFFIX;
	}

}
