package com.adobe.util;

import com.adobe.framework.Base64;
import com.adobe.framework.JarInputSupport;
import com.adobe.logging.AdobeLogger;
import com.adobe.service.ConnectionFactory;
import com.adobe.service.ConnectionFactoryRemote;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * <code>Utilities</code> holds different utility methods and objects
 * used by all Adobe services on the app server.
 *
 * This class is not designed to be used outside of the com.adobe services.
 *
 * @see            ConnectionFactoryRemote
 */
public final class Utilities {
	/**
	 * Default constructor is private to prevent users from creating
	 * an instance of this class.
	 */
	private Utilities() {
	}

	private static final String configJarPath = "com/adobe/config-files.jar";

	/**
	 * Tried in this order, and the first name that resolves wins. For "Foo" the names are "Foo",
	 * then "com.adobe~Foo", then "com.adobe.Foo".
	 */
	private static final String[] SERVICE_PREFIXES = { "", "com.adobe~",
			"com.adobe." };

	/**
	 * Resources and classes are resolved through the calling thread's context loader, not this
	 * class's loader.
	 */
	public static ClassLoader getClassLoader() {
		return Thread.currentThread().getContextClassLoader();
	}

	public static InputStream getResourceStream(String inFileName) {
		return getClassLoader().getResourceAsStream(inFileName);
	}

	/**
	 * Builds and returns a domain filter based on the primary
	 * domain.
	 *
	 * @param inPrimaryDomain primary domain
	 *
	 * @return a filter to search for Adobe services
	 */
	public static String buildDomainFilter(String inPrimaryDomain) {
		// For example, "com.adobe" gives "com.adobe.*:".
		return inPrimaryDomain + ".*" + ":";
	}

	/**
	 * Builds and returns a service filter based on the primary
	 * domain.
	 *
	 * @param inPrimaryDomain primary domain
	 *
	 * @return a filter to search for Adobe services
	 */
	public static String buildServiceFilter(String inPrimaryDomain) {
		// For example, "com.adobe" gives "com.adobe.*:*".
		return inPrimaryDomain + ".*" + ":*";
	}

	/**
	 * Escape special characters in an XML string.
	 *
	 * Users should use this method if they want to send a string as part of an
         * XML stream that may have special characters.
	 *
	 * @param inString string to be converted
	 *
	 * @return string with all XML escape characters
	 */
	public static String escapeXML(String inString) {
		// Only <, >, & and double quote are replaced; every other character passes through
		// unchanged. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
		StringBuffer buff = new StringBuffer();

		String currChar = null;
		char[] block = inString.toCharArray();

		for (int i = 0; i < block.length; i++) {
			switch (block[i]) {
			case '<':
				currChar = "&lt;";
				break;
			case '>':
				currChar = "&gt;";
				break;
			case '&':
				currChar = "&amp;";
				break;
			case '\"':
				currChar = "&quot;";
				break;
			default:
				currChar = String.valueOf(block[i]);
			}

			buff.append(currChar);
		}

		return buff.toString();
	}

	/**
	 * Recursively delete a file or a directory
	 *
	 * @param target the target file or directory
	 */
	public static boolean deleteRecursive(final File target) {

        // Do the actual deletion, by running a platform specific
		// command line to recursively delete the directory.

        String[] cmd = null;
        try {
				// If the canonical path cannot be resolved, this returns false without running any
				// command.
				final String targetPath = target.getCanonicalPath();
				if (operatingSystem.indexOf("windows") > -1) {
					if (!target.isDirectory())
						cmd = new String[]{"cmd.exe","/c","del","/s","/f","/q",targetPath};
					else
						cmd = new String[]{"cmd.exe","/c","del","/s","/f","/q",targetPath,"&&", "rmdir","/s","/q",targetPath};
				} else {
					cmd = new String[]{"rm","-r", "-f",targetPath};
				}
		} catch (IOException ex) {
				return false;
		}
		return runCmd(cmd) == 0;
	}

	/**
	 * Returns -1 if the process cannot start; otherwise returns the command's exit code.
	 */
	private static int runCmd(String[] cmd) {
		Process proc;
		try {
		    proc = Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
		    return -1;
		}

		try {
		    // Closing stdin gives the command an immediate end of input.
		    proc.getOutputStream().close();
		} catch (IOException e) {
		    /* Doesn't matter */
		}

		String cmdLine = unsplit(cmd);

		// Both output pipes are drained so the command never blocks on a full pipe buffer. Stderr
		// is copied to System.err, and stdout is read and discarded.
		StreamGobbler errorGobbler = new StreamGobbler("error stream consumer for cmd: " + cmdLine, proc.getErrorStream(), System.err);
		errorGobbler.start();

		StreamGobbler outputGobbler = new StreamGobbler("output stream consumer for cmd: " + cmdLine, proc.getInputStream(), null);
		outputGobbler.start();

		int retVal;
		try {
		    for(;;) {
		        try {
		            // Interrupts are swallowed and the wait resumed, so this returns only after
		            // the process has exited.
		            retVal = proc.waitFor();
		            break;
		        } catch (InterruptedException e) {
		            /* wait some more */
		        }
		    }
		} finally {
		    errorGobbler.collectThread();
		    outputGobbler.collectThread();
		}
		return retVal;
	}

	private static String unsplit(String[] strs) {
		// Joins with single spaces; the result is used only to name the reader threads.
		StringBuffer buf = new StringBuffer();
		for(int i=0; i<strs.length; i++)
		    {
		        if (i != 0)
        		    buf.append(' ');
			buf.append(strs[i]);
		    }
		return buf.toString();
	 }

	 /**
	 * An input stream for custom processing of environment data
	 */
	private static class EnvironmentStream extends InputStream {
        // Every backslash read is returned twice, so that
        // Properties.load() keeps it as a literal backslash
        private boolean pushedBack = false;
        private PushbackInputStream mStream = null;
        public EnvironmentStream(final InputStream inStream) {
            mStream = new PushbackInputStream(inStream);
        }

        /**
         * Each backslash is returned once, pushed back, then returned again. So a\b is read as
         * a\\b, which Properties.load turns back into a\b.
         */
        public final int read() throws IOException {
            int data = mStream.read();
            if (data == '\\'){
                if (!pushedBack){
                    pushedBack = true;
                    mStream.unread(data);
                }
                else{
                    pushedBack = false;
                }
            }
            return data;
        }
	}

	/**
	 * Return the set of environment variable values for the current
	 * application server instead of hard-coded values of process
	 * environment properties.
	 *
	 * @return a set of properties representing process environment
	 */
	public static Properties getEnvironment() {
		Properties env = new Properties();
		String execProc = "env";

		try {

			// For the defined operating systems, use the program
			// command for that platform to provide the list of
			// environment variables. If not supported call "env"
			if (operatingSystem.indexOf("windows") > -1) {
				execProc = "cmd.exe /c set";
			}

			// The output is parsed as NAME=VALUE lines. Any failure, including an unsupported
			// system, yields an empty set, which looks the same as an empty environment.
			Process prog = Runtime.getRuntime().exec(execProc);

			try {
				InputStream is = prog.getInputStream();

				EnvironmentStream filteredDataStream = new EnvironmentStream(is);
				env.load(filteredDataStream);

			} finally {
			        prog.getInputStream().close();
                                prog.getOutputStream().close();
                                prog.getErrorStream().close();

				prog.waitFor();
			}
		} catch (Throwable ex) {
			// An error occurred; either the operating system is
			// not supported or another critical error.
			env = new Properties();
		}

		return env;
	}

	/**
	 * Put the environment variable names and values into an array of
	 * strings
	 *
	 * @param inEnv a property set
	 *
	 * @return an array of strings for each environment property in
	 * the format:  envVarName=envVarValue
	 */
	public static String[] createNameValueList(Properties inEnv) {
		// Entries follow the enumeration order, which is unspecified. For example, PATH mapped to
		// /bin gives "PATH=/bin". Any exception in the loop yields an empty array.
		String[] envList = new String[inEnv.size()];
		int index = 0;

		try {
			if (inEnv != null) {
				// Loop over each property entry and
				// append the name=value for each entry
				for (Enumeration names = inEnv.propertyNames(); names
						.hasMoreElements();) {
					String name = names.nextElement().toString();
					String value = inEnv.getProperty(name);
					envList[index] = name + "=" + value;
					index++;
				}
			}
		} catch (Throwable ex) {
			// If anything at all occurs, fall back to an empty
			// environment
			envList = new String[0];
		}

		return envList;
	}

	/**
	 * The eight primitive keywords map to their TYPE classes. Any other name goes to the context
	 * loader, and ClassNotFoundException propagates.
	 */
	public static Class getTypeClass(String inType)
			throws ClassNotFoundException {
		Class myClass = null;
		String[] primitives = { "boolean", "byte", "char", "int", "short",
				"float", "double", "long" };
		Class[] primitiveTypes = { Boolean.TYPE, Byte.TYPE, Character.TYPE,
				Integer.TYPE, Short.TYPE, Float.TYPE, Double.TYPE, Long.TYPE };

		for (int i = 0; i < primitives.length; i++) {
			if (inType.equals(primitives[i])) {
				myClass = primitiveTypes[i];
			}
		}

		if (myClass == null) {
			myClass = getClassLoader().loadClass(inType);
		}

		return myClass;
	}

	public static ConnectionFactory serviceLookup(String inConnFactoryName)
			throws NameNotFoundException {
		ConnectionFactory svcConnection = null;
		for (int i = 0; i < SERVICE_PREFIXES.length; i++) {

			Object obj = null;
			String serviceName = SERVICE_PREFIXES[i] + inConnFactoryName;
			Context namingContext = null;
			try {
				// Could be either the default connection
				// factory remote or the remote of a derived connection factory.
				namingContext = new InitialContext();

				// A NamingException moves on to the next prefix. The loop stops at the first
				// prefix that yields a factory; if none does, NameNotFoundException is thrown.
				obj = namingContext.lookup(serviceName);
				if (obj instanceof ConnectionFactory) {
					// Alternative: It could be directly the Adobe whole-class implementation
					// of the ConnectionFactory
					svcConnection = (ConnectionFactory) obj;
				} else {
					// If the object found in JNDI PortableRemoteObject is narrowed to a
					// Adobe remote connection factory
					svcConnection = (ConnectionFactory) PortableRemoteObject
						.narrow(obj, ConnectionFactoryRemote.class);
				}
			} catch (NamingException exp) {
				// Ignore; processing proceeds
				// to the next entry in SERVICE_PREFIXES
			} catch (ClassCastException e) {
				// If the class of the obj is not ConnectionFactory remote
				// Adobe class
				if (obj.getClass().getName().startsWith(
						ConnectionFactory.class.getName())) {
					svcConnection = new ConnectionFactoryReflectionWrapper(obj);
				} else {
					throw new ClassCastException("The object resolved in JNDI "
							+ "under the name \"" + serviceName
							+ "\" is not a " + ConnectionFactory.class.getName()
							+ ". It is a " + obj.getClass().getName());
				}
			} finally {
				try {
					if (namingContext != null)
						namingContext.close();
				} catch (NamingException exp) {
				}
			}

			if (svcConnection != null) {
				break;
			}
		}

		if (svcConnection != null) {
			return svcConnection;
		} else {
			throw new NameNotFoundException();
		}

	}

	public static String replaceAll(String inOriginal, String inSubString,
			String inReplacement) {
		int last = 0;
		int pos = 0;
		StringBuffer stringValue = new StringBuffer(inOriginal);

		// The search resumes after the inserted text, so the replacement is never itself
		// searched. For example, replaceAll("a.b.c", ".", "/") gives "a/b/c". An empty
		// substring replaces nothing.
		while (inSubString.length() > 0 && (pos = stringValue.toString().indexOf(inSubString, last)) >= 0) {
			last = pos + inReplacement.length();

			stringValue.replace(pos, pos + inSubString.length(), inReplacement);
		}

		return stringValue.toString();
	}

	public static void copyConfigResources(File inOutputDirectory)
			throws IOException {
		unpackResources(configJarPath, inOutputDirectory);
	}

	public static void unpackResources(String inInputJar, File inOutputDirectory)
			throws IOException {
		// The two-argument form never sets the shared execute bit.
		unpackResources(inInputJar,inOutputDirectory,false);
	}

	/**
	 * Copies the indicated internal resource jar file to the destination.
	 *
	 * @param src Path to the source resource jar. The path must have both
	 *        an absolute path (from the jar root) and must be valid for
	 *        the classloader in Utilities.getClassLoader()
	 * @param dest Destination directory. This directory hierarchy will
         *        be created if not existent. Files will be overwritten if
         *        already existent such that <CODE>dest</CODE> will contain
         *        the contents of <CODE>src</CODE> on completion.
	 *
	 * @throws IOException if any error occurs, due to invalid parameters
	 *         non-existent or invalid files, or an internal error
	 */
    public static void unpackResources(String src, File dest, boolean setSharedXbit)
	throws IOException {
        try {
            JarInputSupport inputJar =
                new JarInputSupport(getResourceStream(src), false);
            if (inputJar == null) { return; }
            try {
                inputJar.extractAll(dest.getCanonicalPath(), true, setSharedXbit);
            } finally {
                inputJar.close();
            }
        } catch (IOException e) {
            throw e;
        }
    }

	public static String encodeString(String inString) {
		try {
			// Bytes use the platform default charset, and decodeString must use the same one to
			// round-trip. For example, "abc" gives "YWJj". Any failure returns an empty string.
			return Base64.encodeBytes(inString.getBytes());
		} catch (Exception e) {
			return "";
		}
	}

	public static String decodeString(String inString) {
		try {
			return new String(Base64.decode(inString));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Normalize the file path to the path separator of the underlying
	 * operating system.  This method will search for any occurence
	 * of the old path separator specified and will replace all occurences
	 * of it with a new path separator.
	 *
	 * @param inFileName the inputted file path.
	 * @param inOldSeparator the old separator to be replaced.
	 * @param inPathSeparator the new path separator.
	 *
	 */
	public static String nomalizeFilePath(String inFileName, String inOldSeparator, String inPathSeparator) {

		int i=0;
		StringBuffer result=new StringBuffer(inFileName);

		while ((i=inFileName.indexOf(inOldSeparator,i))!=-1) {
           // Each match replaces exactly one character, and indices come from the unchanged input.
           // Both separators must therefore be single characters, e.g. ("a/b/c", "/", "\\") gives
           // a\b\c.
           result.replace(i,i+1,inPathSeparator);
           i++;
		}

		return result.toString();
	}

	public static String[] tokenizeString(String inStr) {
		StreamTokenizer st = new StreamTokenizer(new StringReader(inStr));
		st.resetSyntax();
		// Characters 1-32 separate tokens and 33-255 are word characters, as are all above 255. A
		// pair of ' or " quotes forms one token with the quotes removed, so cp "a b" c gives cp,
		// a b and c.
		st.whitespaceChars(1, 32);
		st.wordChars(33,255);
		// These calls must come after wordChars, because the 33-255 range includes both quote
		// characters and these calls reassign them.
		st.quoteChar('"');
		st.quoteChar('\'');

		List al = new ArrayList();

		try {
			while (st.nextToken()!= StreamTokenizer.TT_EOF) {
				al.add(st.sval);
			}
		} catch (IOException iex) {
		}

		return (String[]) al.toArray(new String[al.size()]);
	}

	public static void setFileMode(String filePath, boolean writeAccess, boolean execAccess) {
		if (!writeAccess && !execAccess)
			return;

		String chmodcommand = null;

		// Windows has no execute flag here, so execAccess is ignored there. Elsewhere the command
		// becomes, for example, chmod a+w+x path, with the path as one argument of its own. The
		// exit status is not checked.
		if (System.getProperty("os.name").startsWith("Win")) {
			chmodcommand = "CMD.exe /Q /D /C ATTRIB ";
			if (writeAccess)
				chmodcommand += "-R";
		}
		else {
			chmodcommand = "chmod a";
			if (writeAccess)
				chmodcommand += "+w";
			if (execAccess)
				chmodcommand += "+x";
		}
		String[] fixedArgs = tokenizeString(chmodcommand);
		String[] cmd = new String[fixedArgs.length + 1];
		System.arraycopy(fixedArgs, 0, cmd, 0, fixedArgs.length);
		cmd[fixedArgs.length] = filePath;

		// runCmd drains and closes the command's pipes, and returns -1 when it cannot start.
		if (runCmd(cmd) == -1) {
			throw new UndeclaredThrowableException(null, "Error setting file mode");
		}
	}

        public static final String SESSION_USER_ID = "com.adobe.session.UserID";

        private static String appendVersion = "";

        public static String getVersionSuffix(){

        // The bundle is reread on every call until a version is found; until then the suffix
        // returned stays empty.
        if ( appendVersion == "" ) {
                Properties serviceProps = new Properties();
		try
		{
			ResourceBundle labels = ResourceBundle.getBundle("com.adobe.serviceProp");
			Enumeration names = labels.getKeys();

			while (names.hasMoreElements())
			{
				String name = names.nextElement().toString();
				serviceProps.put( name,
						  labels.getObject(name));
			}

			String serviceVersion = serviceProps.getProperty( "version");
			if ( serviceVersion != null )
				appendVersion = serviceVersion;
		}
		catch ( Exception e)
		{
			System.out.println(e);
		}
        }

		return appendVersion;
	}

    private static AdobeLogger logger =
	AdobeLogger.getAdobeLogger(Utilities.class);

    /**
     * Lower-cased so the "windows" checks match regardless of how os.name is capitalised.
     */
    private static final String operatingSystem = System.getProperty("os.name").toLowerCase();

    private static class StreamGobbler extends Thread {
	private final int BUFLEN=512;
	private byte[] buffer = new byte[BUFLEN];

	final InputStream is;
	final OutputStream copyTo;

	StreamGobbler(String name, InputStream is, OutputStream copyTo) {
	    super(name);
	    // Daemon status means a reader stuck on a pipe never keeps the JVM alive.
	    setDaemon(true);
	    this.is = is;
	    this.copyTo = copyTo;
	}

	public void run() {
	    try {
		for(;;) {
		    // An interrupt stops the reader only once the pipe holds nothing more to read.
		    if (is.available() == 0 && interrupted()) {
			break;
		    }

		    int bytesRead = is.read(buffer);
		    if (bytesRead == -1)
			break;
		    if (copyTo != null)
			copyTo.write(buffer, 0, bytesRead);
		}
	    } catch (IOException t) {
		/* so it broke. nothing we can do here */
	    }

	    try {
		is.close();
	    } catch (IOException e) {
		/* doesn't matter */
	    }
	}

	void collectThread() {
	    // The interrupt only sets the flag checked between reads, once nothing is left buffered, and
	    // a read already blocked keeps blocking. That is why the join is bounded to one second and
	    // a thread still alive is then reported and left running.
	    interrupt();
	    try {
		join(1000);
	    } catch (InterruptedException e) {
	    }
	    if (isAlive()) {
		logger.log(
		    UtilMsg.THREAD_APPARENTLY_HUNG,
		    this);
		interrupt();
	    }
	}
    }
}
