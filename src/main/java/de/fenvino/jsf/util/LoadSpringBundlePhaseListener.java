package de.fenvino.jsf.util;

import java.util.AbstractMap;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;

import org.springframework.context.MessageSource;
import org.springframework.context.support.MessageSourceResourceBundle;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.jsf.FacesContextUtils;

/**
 * 
 * This phase listener stores all resources from spring's messagesource
 * in the requestscope. Thus JSF components can fill their localized values (labels, titles, ...)
 * from this. Use this class in your faces-config.xml like this, default spring bean-name for messagesource is <b>messageSource</b>
 * <pre>
 *  &lt;lifecycle&gt;
 *		&lt;phase-listener&gt;de.fenvino.jsf.util.LoadSpringBundlePhaseListener&lt;/phase-listener&gt;
 *	&lt;/lifecycle&gt;
 * </pre> 
 * or set the messageSource property (the bean name) in your spring application context like this
 * <pre>
 * &lt;bean id="phaselistener" class="de.fenvino.jsf.util.LoadSpringBundlePhaseListener"&gt;
 *		&lt;property name="messageSource" value="messageSource"/&gt;
 * &lt;/bean&gt;
 *</pre>
 * You can use the resourcebundle from your jsp like this
 * <pre>
 * &lt;h:inputText label="#{bundle['label.startdate']}"/&gt;
 *</pre>
 */
public class LoadSpringBundlePhaseListener extends PhaseListenerAdapter {
	
	/**
	 * Holds the map (resource bundle) which is stored in the request context
	 * with name 'bundle'. It is reused until a request's view root has another locale.
	 */
	private Map toStore;

	/**
	 * The locale of {@link #toStore}
	 */
	private Locale storedLocale;
	
	/**
	 * Name of the {@link MessageSource} bean (resource bundle) from which 
	 * to take all messages
	 */
	private String messageSource = "messageSource";
			
	/**
	 * Set the spring bean-name for the underlying messageSource
	 * @param messageSource spring bean name
	 */
	public void setMessageSource(String messageSource) {
		this.messageSource = messageSource;
	}
	
	/**
	 * Synchronized because one listener instance serves all requests. The map is built again
	 * whenever the locale of the view root differs from the one it was built for.
	 */
	private synchronized Map getResourceMap(final FacesContext context) {
		if (toStore == null || !context.getViewRoot().getLocale().equals(storedLocale)) {
			WebApplicationContext applicationContext = FacesContextUtils.getWebApplicationContext(context);
			// Spring throws if no bean with this name exists. The default name is "messageSource".
			MessageSource messageSourceBean = (MessageSource) applicationContext.getBean(messageSource); 

			final Locale currentLocale = context.getViewRoot().getLocale();
			storedLocale = currentLocale;
			final MessageSourceResourceBundle bundle = new MessageSourceResourceBundle(messageSourceBean, currentLocale);

			// wrap the resource bundle in a map, which JSF & spring EL understand easily
			toStore = new AbstractMap() {

				@Override
				public Set entrySet() {
					// Rebuilt from all bundle keys on every call, so iterating the map costs a
					// full pass over the bundle.
					HashMap mappings = new HashMap();
					for (Enumeration keys = bundle.getKeys(); keys.hasMoreElements();) {
						Object key = keys.nextElement();
						Object value = bundle.getObject((String) key);
						mappings.put(key, value);
					}
					return mappings.entrySet();
				}
				
				@Override
				public Object get(Object key) {
					// A null key yields null without a bundle lookup.
					if (key == null) return null;
					Object result = null;
					try {
						result = bundle.getObject(key.toString());						
					} catch (MissingResourceException e) {
						// A missing key renders as e.g. "???label.startdate???", so the gap shows
						// on the page instead of failing the view.
						result = "???" + key + "???"; 
					}
					return result;
				}
				
				@Override
				public int hashCode() {
					return bundle.hashCode();
				}
				
				@Override
				public Set keySet() {
					Set keySet = new HashSet();
					for (Enumeration keys = bundle.getKeys(); keys.hasMoreElements();) {
						keySet.add(keys.nextElement());
					}
					 
					return keySet;
				}
				
				@Override
				public String toString() {
					return "I'm a resource bundle wrapper";
				}
			};
		}
		return toStore;
	}
	
	@Override
	public void beforePhase(PhaseEvent event) {
		FacesContext context = event.getFacesContext();
		// Request-scoped entries do not outlive a request, so the shared map is put under "bundle"
		// again on each call.
		context.getExternalContext().getRequestMap().put("bundle", getResourceMap(context));
	}

}
