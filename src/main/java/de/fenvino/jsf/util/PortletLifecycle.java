package de.fenvino.jsf.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * This class behaves like a normal PhaseListener, 
 * but with the ability to add more PhaseListeners to a 
 * portlet.
 * By doing this, you can add a PortletLifecycle listener
 * to any portlet, without adding this listener everywhere.
 * <br>In order to use this listener, you have to add this listener to the
 * faces-config.xml of any portlet, where you want to add listeners.
 * This will be done by adding the following lines:
 * <code>
 * 
 *   <lifecycle>
 *      <phase-listener>de.fenvino.jsf.util.PortletLifecycle</phase-listener>
 *   </lifecycle>
 * 
 * </code>
 * <br>Just call the static {@link #addPortletLifecycleListener(PhaseListener)} method, 
 * this PhaseListener will take care of calling the listeners in the same thread.
 * Since the added listener(s) are stored in the session, they will be valid for the
 * current session only.
 * <br>
 * 
 * 
 */
public class PortletLifecycle implements PhaseListener {

	/**
	 * Key in the JSF session map, so the listener list is per user session.
	 */
	private static final String LISTENERS_SESSION_KEY = "portletLifecycleListeners";
	/**
	 * logging interface 
	 */
	private static final Log log = LogFactory.getLog(PortletLifecycle.class);
	
	/**
	 * constructor used by the JSF implementation
	 */
	public PortletLifecycle() {
		log.debug("creating PortletLifecycle");
	}
	
	/**
	 * calls the {@link #beforePhase(PhaseEvent)} methods of all added PhaseListeners, if this 
	 * PortletLifecycle applies the beforePhase(PhaseEvent)
	 */
	public void beforePhase(PhaseEvent phaseevent) {
		doPhase(phaseevent, true);
	}

	/**
	 * calls the {@link #afterPhase(PhaseEvent)} methods of all added PhaseListeners, if this 
	 * PortletLifecycle applies the afterPhase(PhaseEvent)
	 */
	public void afterPhase(PhaseEvent phaseevent) {
		doPhase(phaseevent, false);
	}

	
	/**
	 * do the method on the {@link PhaseListener} stored in session according to before
	 * @param phaseevent a {@link PhaseEvent} to react to
	 * @param before whether to invoke the before or after method of the listeners
	 */
	private void doPhase(PhaseEvent phaseevent, boolean before) {
		
		// Read from the session on every callback, so a listener added during one phase takes part
		// from the next callback on.
		final Collection portletLifecycleListeners = getListeners();
		
		// This is null until a listener has been added in this session.
		if (portletLifecycleListeners != null) {
			// This iterates a copy of the session list, so a listener may be added meanwhile.
			for (Iterator iter = new ArrayList(portletLifecycleListeners).iterator(); iter.hasNext();) {
				PhaseListener listener = (PhaseListener) iter.next();
				// The added listeners are not registered with the JSF lifecycle, so their phase
				// ids are honoured here.
				if (isPhaseApplicable(phaseevent, listener)) {
					if (before) {
						listener.beforePhase(phaseevent);
					} else {
						listener.afterPhase(phaseevent);
					}
				}
			}
		}
	}
	
	/**
	 * if the PhaseId of the given phaseevent is the one of the added listener,
	 * or if the added listener has the ANY_PHASE id, return true
	 * @param phaseevent to react to
	 * @param listener listener to check
	 * @return if given listener should react to given phaseevent
	 */
	private boolean isPhaseApplicable(PhaseEvent phaseevent, PhaseListener listener) {
		
		// A listener whose getPhaseId returns null fails here.
		if (listener.getPhaseId().equals(PhaseId.ANY_PHASE)) {
			return true;
		} else {
			return listener.getPhaseId().equals(phaseevent.getPhaseId());
		}
	}
	
	/**
	 * @return a Collection with all PhaseListeners stored in session
	 */
	private static Collection getListeners() {
		return (Collection) FacesUtil.getSessionObject(LISTENERS_SESSION_KEY);
	}

	/**
	 * the {@link PhaseId} to which to react,
	 * for the PortletLifecycle this is ALWAYS the ANY_PHASE {@link PhaseId}
	 */
	public PhaseId getPhaseId() {
		// Must stay ANY_PHASE, otherwise added listeners would only see the events of a single
		// phase.
		return PhaseId.ANY_PHASE;
	}
	
	/**
	 * Add the given listener to the list of listeners,
	 * which will be called in respect to the global lifecycle.
	 * <br><b>Notice the following:</b>
	 * <ul>
	 * <li>After calling this method, the added listener
	 * will be offered any {@link PhaseEvent}. So watch out the 
	 * the phaseId property, which will determine whether a method of the 
	 * added listener will be invoked.</li>
	 * <li>There is no way in removing a listener afterwards</li> 
	 * <li>All PhaseListeners will only be valid for this session</li>
	 * </ul>
	 * <br>
	 * worded differently: if you use this method, you will have to test for
	 * contained beans in the related maps (requestMap, sessionMap, ...) before accessing them.
	 * <br>An application must be coded to handle the possiblity of the listeners not being
	 * there, because an JSF managed bean could have already been cleared by the listeners.   
	 * @param listener the listener to add
	 */
	public static void addPortletLifecycleListener(PhaseListener listener) {
		
		Collection portletLifecycleListeners = getListeners();
		// Without a FacesContext, getSessionObject returns null and putSessionObject stores
		// nothing. The listener then goes into a list that is never seen again.
		if (portletLifecycleListeners == null) {
			portletLifecycleListeners = new ArrayList(1);
			FacesUtil.putSessionObject(LISTENERS_SESSION_KEY, portletLifecycleListeners);
			log.debug("Creating listener list in session");
		} 
		// The stored list is changed in place, so no re-put is needed. Adding the same listener
		// twice makes it run twice.
		portletLifecycleListeners.add(listener);		
		
		log.debug("Adding portlet lifecycle listener");
	}
	
}
