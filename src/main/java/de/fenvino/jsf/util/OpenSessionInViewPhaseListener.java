package de.fenvino.jsf.util;

import java.util.Iterator;
import java.util.Map;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.jsf.FacesContextUtils;

/**
 * A OpenSessionInView-PhaseListener for JSF, using spring autodetection of
 * session factories. It binds a Hibernate 3 session of each SessionFactory
 * to the current thread from RESTORE_VIEW until the end of RENDER_RESPONSE.
 * To use this phase listener, add the next lines to your {@code faces-config.xml}
 * 
 * <pre>
 *	&lt;lifecycle&gt;
 *	    &lt;phase-listener&gt;de.fenvino.jsf.util.OpenSessionInViewPhaseListener&lt;/phase-listener&gt;
 *	&lt;/lifecycle&gt;
 * </pre>
 * 
 */
public class OpenSessionInViewPhaseListener implements PhaseListener {
	/**
	 * Overwritten on every RESTORE_VIEW. afterPhase closes the sessions of the factories stored by
	 * the most recent one.
	 */
	private Map sessionFactories;

	/**
	 * @param event {@link PhaseEvent} to react to. We react on {@code javax.faces.event.PhaseId.RESTORE_VIEW} phase.
	 */
	public void beforePhase(PhaseEvent event) {
		if (event.getPhaseId() == PhaseId.RESTORE_VIEW) {
			WebApplicationContext applicationContext = FacesContextUtils.getWebApplicationContext(event.getFacesContext());
			sessionFactories = applicationContext.getBeansOfType(SessionFactory.class);
			for (Iterator iter = sessionFactories.values().iterator(); iter.hasNext();) {
				SessionFactory sessionFactory = (SessionFactory) iter.next();
				// A request on this thread that failed before its end left its session bound:
				// close that one first, as Spring throws IllegalStateException on a second bind.
				if (TransactionSynchronizationManager.hasResource(sessionFactory)) {
					SessionHolder stale = (SessionHolder) TransactionSynchronizationManager.unbindResource(sessionFactory);
					SessionFactoryUtils.closeSession(stale.getSession());
				}
				// true allows a new Hibernate session to be opened when none is bound.
				Session session = SessionFactoryUtils.getSession(sessionFactory, true);
				TransactionSynchronizationManager.bindResource(sessionFactory, new SessionHolder(session));
			}
		}
	}

	public void afterPhase(PhaseEvent event) {
		// Sessions stay bound until RENDER_RESPONSE ends, or until the phase after which the
		// response is complete (e.g. a redirect), as no further phase follows then.
		if (event.getPhaseId() == PhaseId.RENDER_RESPONSE || event.getFacesContext().getResponseComplete()) {
			for (Iterator iter = sessionFactories.values().iterator(); iter.hasNext();) {
				SessionFactory sessionFactory = (SessionFactory) iter.next();
				SessionHolder sessionHolder = (SessionHolder) TransactionSynchronizationManager.unbindResource(sessionFactory);
				SessionFactoryUtils.closeSession(sessionHolder.getSession());
			}
		}
	}

	public PhaseId getPhaseId() {
		// ANY_PHASE, so both callbacks fire for every phase and filter by phase id themselves.
		return PhaseId.ANY_PHASE;
	}

}
