package de.fenvino.jsf.util;

import javax.faces.FactoryFinder;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.event.PhaseListener;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.portlet.ActionRequest;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.MessageSource;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.portlet.context.PortletRequestAttributes;

/**
 * Contains lots of static helper functions for JSF related tasks.
 * 
 */
public class FacesUtil {
	private static final Log log = LogFactory.getLog(FacesUtil.class);	
	
	/**
	 * @return context path of the underlying servlet/portlet of the application.
	 */
	public static String getContextPath() {
		FacesContext context = FacesContext.getCurrentInstance();
		if (context == null) {
			log.debug("No faces context available, returning empty string as context path");
			// An empty string rather than null, so callers can concatenate the path without a
			// check.
			return "";
		} else {
			return context.getExternalContext().getRequestContextPath();
		}
	}
	
	/**
	 * @return namespace for encoding during rendering and NOT during actionRequest!
	 */
	public static String getNamespace() {
		FacesContext context = FacesContext.getCurrentInstance();
		
		if (context == null) {
			log.debug("No faces context available, returning empty string as namespace");
			return "";
		} else if (context.getExternalContext().getRequest() instanceof ActionRequest) {
			log.debug("Can't encode namespace during actionrequest, returning null as namespace");
			return null;
		}
		
		// Encoding an empty string yields the bare namespace prefix.
		return context.getExternalContext().encodeNamespace("");
	}	
	
	/**
	 * @return current Servlet or Portlet request object or mock from RequestContextHolder if faces context is not available (jUnit)
	 */
	public static Object getRequest() {
		FacesContext context = FacesContext.getCurrentInstance();
		if (context == null) {
			log.info("no faces context available, trying to get mock request from RequestContextHolder");
			// Spring throws IllegalStateException when no request attributes are bound to the
			// thread. The cast fails if servlet attributes are bound instead of portlet ones.
			PortletRequestAttributes attributes = (PortletRequestAttributes)RequestContextHolder.currentRequestAttributes();
			return attributes.getRequest();
		}
		return context.getExternalContext().getRequest();
	}
	
	/**
	 * @return current portlet request or mock from RequestContextHolder if faces context is not available (jUnit)
	 */
	public static PortletRequest getPortletRequest() {
		// Fails with ClassCastException when the request is a plain servlet request.
		return (PortletRequest)getRequest();
	}	
	
	/**
	 * Store object for the application scope
	 * @param name name of the object
	 * @param object the object that should be stored
	 */
	public static void putApplicationObject(String name, Object object) {
		FacesContext context = FacesContext.getCurrentInstance();
		if (context == null) {
			log.error("No faces context available");
		} else {
			context.getExternalContext().getApplicationMap().put(name, object);
		}
	}
	
	/**
	 * Accessor methods for the application map
	 * @param name name of the object
	 * @return the application scoped object accessible for the given name
	 */
	public static Object getApplicationObject(String name) {
		FacesContext context = FacesContext.getCurrentInstance();
		if (context == null) {
			log.error("No faces context available");
			return null;
		} else {
			return context.getExternalContext().getApplicationMap().get(name);
		}
	}	
	
	/**
	 * Save object to session
	 * IMPORTANT: This method is different from the session map, it uses the
	 * application scope of the portlet session
	 * @param name name of the object
	 * @param object the serializable object that should be saved
	 */
	public static void putApplicationSessionObject(String name, Object object) {
		FacesContext context = FacesContext.getCurrentInstance();
		if (context == null) {
			log.error("No faces context available");
		} else {
			// getSession(true) creates a session if none exists yet.
			Object session = context.getExternalContext().getSession(true);
			if (session instanceof PortletSession) {
				((PortletSession)session).setAttribute(name, object, PortletSession.APPLICATION_SCOPE);
			} else {
				if (log.isWarnEnabled()) log.warn("No portlet session available! session: " + session );
			}
		}
		
	}	
	
	/**
	 * Load object from session
	 * IMPORTANT: This method is different from the session map, it uses the
	 * application scope of the portlet session
	 * @param name name of the object
	 * @return the object DIRECTLY accessible for the given name from the application (portlet session). No need for cast.
	 */
	public static Object getApplicationSessionObject(String name) {
		FacesContext context = FacesContext.getCurrentInstance();
		if (context == null) {
			log.error("No faces context available");
			return null;
		} else {
			// Even this read creates a session if none exists.
			Object session = context.getExternalContext().getSession(true);
			if (session instanceof PortletSession) {
				return ((PortletSession)session).getAttribute(name, PortletSession.APPLICATION_SCOPE);
			} else {
				if (log.isWarnEnabled()) log.warn("No portlet session available! session: " + session );
				return null;
			}
		}
	}	
	
	/**
	 * Load object from application session
	 * IMPORTANT: This method is different from the session map, it uses the
	 * application scope of the portlet session
	 * @param name name of the object
	 * @return DIRECTLY the object, only if the 'set' flag is true.
	 */
	public static Object loadFromApplicationSession(String name) {
		// A one-shot handoff keyed by name plus ".set", e.g. "order" uses the flag "order.set".
		// Anything other than a Boolean stored under that key fails the cast.
		Boolean isSet = (Boolean) getApplicationSessionObject(name + ".set");
		if ((isSet != null) && isSet.booleanValue()) {
			// The flag is reset before returning, so a second load returns null until the next
			// save. The object itself stays in the session.
			putApplicationSessionObject(name + ".set", Boolean.FALSE);
			return getApplicationSessionObject(name);
		} else {
			return null;
		}
	}
	
	/**
	 * Save object to session with a 'set' flag to indicate availability. This is needed
	 * by the loadFromApplicationSession method.
	 * IMPORTANT: This method is different from the session map, it uses the
	 * application scope of the portlet session
	 * @param name name of the object
	 */	
	public static void saveToApplicationSession(String name, Object object) {
		// The flag is written before the object. Both go to application scope, where
		// loadFromApplicationSession expects them.
		putApplicationSessionObject(name + ".set", Boolean.TRUE);
		putApplicationSessionObject(name, object);
	}
	
	/**
	 * Accessor methods for the session scope
	 * @param name name of the object
	 * @param object the object that should be stored
	 */
	public static void putSessionObject(String name, Object object) {
		FacesContext context = FacesContext.getCurrentInstance();
		if (context == null) {
			log.error("No faces context available");
		} else {
			context.getExternalContext().getSessionMap().put(name, object);
		}
	}
	
	/**
	 * Accessor methods for the session scope
	 * @param name name of the object
	 * @return the session scoped object accessible for the given name
	 */
	public static Object getSessionObject(String name) {
		FacesContext context = FacesContext.getCurrentInstance();
		if (context == null) {
			log.error("No faces context available");
			return null;
		} else {
			return context.getExternalContext().getSessionMap().get(name);
		}
	}
	
	/** 
	 * Store object for the request scope so that
	 * it can later be accessed if needed.
	 * @param name name of the object
	 * @param object the object that should be stored
	 */
	public static void putRequestObject(String name, Object object) {
		FacesContext context = FacesContext.getCurrentInstance();
		if (context == null) {
			log.error("No faces context available");
		} else {
			context.getExternalContext().getRequestMap().put(name, object);
		}
	}
	
	/**
	 * Accessor methods for the request map
	 * @param name name of the object
	 * @return the request scoped object accessible for the given name
	 */
	public static Object getRequestObject(String name) {
		FacesContext context = FacesContext.getCurrentInstance();
		if (context == null) {
			log.error("No faces context available");
			return null;
		} else {
			return context.getExternalContext().getRequestMap().get(name);
		}
	}	
	
	/**
	 * Add a phase listener to the JSF Lifecycle.
	 * @param listener
	 */
	public static void addLifecyclePhaseListener(PhaseListener listener) {
		LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory
		     (FactoryFinder.LIFECYCLE_FACTORY); 
		if (lifecycleFactory == null) {
			log.error("No LifecycleFactory available");
		} else {
			// Registers on the application-wide default lifecycle, so the listener runs for every
			// request of every user, not just the current one.
			Lifecycle lifecycle = lifecycleFactory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
			lifecycle.addPhaseListener(listener);
		}
	}
	
	/**
	 * Add a message to current faces context message list.
	 * @param message messages string
	 */
	public static void addGlobalMessage(String message) {
		FacesContext context = FacesContext.getCurrentInstance();
		if (context == null) {
			log.error("No faces context available");
		} else {
			// A null client id makes this a global message that is not tied to any component.
			context.addMessage(null, new FacesMessage(message));
		}	
	}
	
	/**
	 * Add a message to current faces context message list.
	 * The message string is taken from resourcebundle using the provided message id.
	 * The spring {@link MessageSource} has to be created and passed in.
	 * @param messageSource {@link MessageSource} instance that provides message resolving (resourcebundle)
	 * @param messageId id of the message in the resourcebundle for message resolving
	 */	
	public static void addGlobalMessage(MessageSource messageSource, String messageId) {
		FacesContext context = FacesContext.getCurrentInstance();
		if (context == null) {
			log.error("No faces context available");
			
		} else {
			
			// Needs a view root for the locale. Spring's getMessage throws NoSuchMessageException
			// for an unknown id, because no default text is passed.
			FacesMessage msg = new FacesMessage(messageSource.getMessage(messageId, null, context.getViewRoot().getLocale()));
			context.addMessage(null, msg); 
		}
	}
	
	/**
	 * Set a value binding for the value {@code setValue}
	 * 
	 * @param valueBindingExpression
	 *            The value binding expession. Like "#{item}"
	 * @param setValue
	 *            The value which should be set with the binding. E.g. "blablabla".
	 */
	public static void setValueBinding(String valueBindingExpression,
			Object setValue) {
		// Unlike the other helpers, this one has no null check and requires an active
		// FacesContext.
		FacesContext context = FacesContext.getCurrentInstance();
		ValueBinding vb = context.getApplication().createValueBinding(
				valueBindingExpression);
		vb.setValue(context, setValue);
	}
	
	/**
	 * Get the value of a bean through a value binding
	 * 
	 * @param valueBindingExpression
	 *            The value binding expession. Like "#{item}"
	 * @return The real value of the bean. E.g. "blablabla"
	 */
	public static Object getValueBinding(String valueBindingExpression) {
		// Requires an active FacesContext, like setValueBinding.
		FacesContext context = FacesContext.getCurrentInstance();
		ValueBinding vb = context.getApplication().createValueBinding(
				valueBindingExpression);
		return vb.getValue(context);
	}
}
