package de.fenvino.jsf.util;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/*
 * Wrapper class for a ResponseWriter that avoids writing out all 
 * the HTML tags by hand and takes advantage of the correct escaping that is done by 
 * the ResponseWriter.
 * 
 */
public class HTMLWriter {
	
	private ResponseWriter original;
	
	public HTMLWriter(ResponseWriter toWrap) {
		original = toWrap;
	}

	/**
	 * Get a new instance with the ResponseWriter available from the current FacesContext.
	 * @return new instance.
	 */
	public static HTMLWriter getInstance() {
    	// Only usable while a FacesContext with a response writer exists, i.e. while a response is
    	// being rendered.
    	return new HTMLWriter(FacesContext.getCurrentInstance().getResponseWriter());
    }
	
	/**
	 * Write \<name\>
	 */
	public void startElement(String name) throws IOException {
	    // Null is passed as the component because these elements are not tied to any UIComponent.
	    original.startElement(name, null);
    }
	
	/**
	 * Write the attribute name="value"
	 */
	public void writeAttribute(String name, String value) throws IOException {
	    // The ResponseWriter escapes the value as well.
	    original.writeAttribute(name, value, null);
    }
	
	/**
	 * Write \</name\>
	 */
	public void endElement(String name) throws IOException {
	    original.endElement(name);
    }

	/**
	 * Write text, escaping is done by the ResponseWriter.
	 * @param text
	 * @throws IOException
	 */
	public void writeText(String text) throws IOException {
	    original.writeText(text, null);
    }
}
