package com.adobe.framework;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Converts a table of configuration entries to and from XML: a root element
 * holding one <entry key="..."> element per entry, whose text is the value.
 */
public class XMLUtilities {

	private static final String ENTRY = "entry";
	private static final String KEY = "key";

	/**
	 * mapToXML - build the document for the table
	 */
	public static Document mapToXML(String inRootName, Hashtable inData) throws Exception {

		Document result = newBuilder().newDocument();
		Element root = result.createElement(inRootName);
		result.appendChild(root);
		Enumeration keys = inData.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement().toString();
			Element entry = result.createElement(ENTRY);
			entry.setAttribute(KEY, key);
			entry.appendChild(result.createTextNode(inData.get(key).toString()));
			root.appendChild(entry);
		}
		return result;
	}

	/**
	 * xmlToMap - read the entries of a document written by mapToXML
	 */
	public static Hashtable xmlToMap(InputStream inStream) throws Exception {

		Hashtable result = new Hashtable();
		NodeList entries = newBuilder().parse(inStream).getElementsByTagName(ENTRY);
		for (int i = 0; i < entries.getLength(); i++) {
			Element entry = (Element) entries.item(i);
			result.put(entry.getAttribute(KEY), entry.getTextContent());
		}
		return result;
	}

	private static DocumentBuilder newBuilder() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}
}
