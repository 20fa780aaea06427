/*
 * Reads request parameters through Spring's thread-bound request attributes, choosing the portlet
 * or servlet request by the type of the attributes currently bound, and writes session or request
 * attributes to the debug log. Every lookup goes through
 * RequestContextHolder.currentRequestAttributes(), so it only works on a thread where Spring has
 * bound a request and throws IllegalStateException otherwise.
 */
package de.fenvino.jsf.util;

import java.util.Enumeration;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.portlet.context.PortletRequestAttributes;

public class RequestUtil {
	
	/** Apache Commons Logging. */
	private static final Log log = LogFactory.getLog(RequestUtil.class);
	
	/**
	 * The portlet check comes first because casting portlet attributes to ServletRequestAttributes
	 * would throw ClassCastException; an absent parameter yields null.
	 */
	public static Object get(String key) {
		if(isPortletRequest()) {
			return portletRequest().getParameter(key);
		} else {
			return servletRequest().getParameter(key);
		}				
	}
	
	private static HttpServletRequest servletRequest() {
		return ((ServletRequestAttributes)RequestContextHolder.currentRequestAttributes()).getRequest();
	}

	private static boolean isPortletRequest() {
		return (RequestContextHolder.currentRequestAttributes() instanceof PortletRequestAttributes); 
	}
	
	private static PortletRequest portletRequest() {
		return ((PortletRequestAttributes)RequestContextHolder.currentRequestAttributes()).getRequest();
	}

	@SuppressWarnings("unchecked")
	public static void dump(PortletSession session) {
		// Each attribute is logged as "name: value" using the value's toString, and the string is
		// built even when debug logging is off.
		for(Enumeration e = session.getAttributeNames(); e.hasMoreElements();) {
			String key = (String)e.nextElement();
			log.debug(key + ": " + session.getAttribute(key));			
		}
	}

	@SuppressWarnings("unchecked")
	public static void dump(HttpSession session) {
		for(Enumeration e = session.getAttributeNames(); e.hasMoreElements();) {
			String key = (String)e.nextElement();
			log.debug(key + ": " + session.getAttribute(key));			
		}
	}
	
	@SuppressWarnings("unchecked")
	public static void dump(HttpServletRequest request) {
		for(Enumeration e = request.getAttributeNames(); e.hasMoreElements();) {
			String key = (String)e.nextElement();
			log.debug(key + ": " + request.getAttribute(key));			
		}
	}

}
