/*
 * Turns XML from a string, stream or file into objects and objects into XML strings, passing each
 * call to a Spring OXM Marshaller or Unmarshaller. Both are kept in static fields, so
 * setMarshaller and setUnmarshaller must be called before marshall or unmarshall. getInstance
 * shares one instance, but any instance sees the same two fields.
 */
package fr.torsator.ipag.sphere.client.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;
import org.springframework.oxm.XmlMappingException;

public class SphereDataSource {

	/**
	 * Static, so a marshaller set through an instance made with the public constructor is also the
	 * one the singleton uses.
	 */
	private static Marshaller marshaller;
	private static Unmarshaller unmarshaller;
	private static SphereDataSource instance = null;

	/**
	 * Basic constructor
	 */
	public SphereDataSource() {	}
	
	/**
	 * @return SphereDataSource singleton instance
	 */
	public static SphereDataSource getInstance() {
		if (instance == null) {
			instance = new SphereDataSource();
		}
        return instance;
	}
	
	/**
	 * 
	 * @param xml
	 * @return object
	 */
	public Object unmarshall(String xml) {
		Object ret = null;
		try {
			StringReader sr = new StringReader(xml);
			// On IOException or XmlMappingException the stack trace is printed and null is
			// returned.
			ret = unmarshaller.unmarshal(new StreamSource(sr));
		} catch (IOException | XmlMappingException ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * @param xml
	 * @return object
	 */
	public Object unmarshall(InputStream xml) {
		Object ret = null;
		try {
			ret = unmarshaller.unmarshal(new StreamSource(xml));
		} catch (IOException | XmlMappingException ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	public Object unmarshall(File xml) {
		Object ret = null;
		// Try-with-resources closes the reader. Any Exception, including a missing file, prints
		// its trace and yields null.
		try (FileReader fr = new FileReader(xml)){
			ret = unmarshaller.unmarshal(new StreamSource(fr));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 
	 * @param o
	 * @return String
	 */
	public String marshall(Object o) {
		// A null object returns null at once and the marshaller is never called.
		if(o == null) return null;
		String ret = null;
		try {
			StringWriter sw = new StringWriter();
			marshaller.marshal(o, new StreamResult(sw));
			ret = sw.toString();
		} catch (IOException | XmlMappingException ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * @return Marshaller
	 */
	public Marshaller getMarshaller() {
		return marshaller;
	}

	/**
	 * @param marshaller
	 */
	public void setMarshaller(Marshaller marshaller) {
		SphereDataSource.marshaller = marshaller;
	}

	/**
	 * @return Unmarshaller
	 */
	public Unmarshaller getUnmarshaller() {
		return unmarshaller;
	}

	/**
	 * @param unmarshaller
	 */
	public void setUnmarshaller(Unmarshaller unmarshaller) {
		SphereDataSource.unmarshaller = unmarshaller;
	}
}
