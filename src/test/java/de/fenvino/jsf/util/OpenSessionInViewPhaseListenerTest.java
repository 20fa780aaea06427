/*
 * Tests the open-session-in-view phase listener, which keeps a Hibernate session bound to the
 * thread in Spring's TransactionSynchronizationManager from before Restore View until after Render
 * Response. Each test builds a Faces context whose root web application context holds this test's
 * SessionFactory. It then drives the listener one phase event at a time through phase(), which
 * reports the session bound after each call. release() closes the factory and resets FacesSupport
 * after every test.
 */
package de.fenvino.jsf.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.fenvino.jsf.FacesSupport;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.web.context.support.StaticWebApplicationContext;

public class OpenSessionInViewPhaseListenerTest {

  /**
   * An in-memory H2 URL, so no external database is needed; each test instance builds its own
   * factory, and release() closes it.
   */
  private final SessionFactory sessionFactory = new Configuration()
      .setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
      .setProperty("hibernate.connection.driver_class", "org.h2.Driver")
      .setProperty("hibernate.connection.url", "jdbc:h2:mem:view")
      .buildSessionFactory();

  private final OpenSessionInViewPhaseListener listener = new OpenSessionInViewPhaseListener();

  @After
  public void release() {
    sessionFactory.close();
    FacesSupport.release();
  }

  private FacesContext faces() throws Exception {
    StaticWebApplicationContext root = new StaticWebApplicationContext();
    // The tests assume the listener finds the factory under this bean name in the root context.
    root.getBeanFactory().registerSingleton("sessionFactory", sessionFactory);
    FacesSupport.root(root);
    return FacesSupport.faces(new MockRenderRequest(FacesSupport.PORTLET_CONTEXT), new MockRenderResponse());
  }

  private Session phase(FacesContext faces, PhaseId phase, boolean before) {
    PhaseEvent event = new PhaseEvent(faces, phase, FacesSupport.lifecycle());
    if (before) {
      listener.beforePhase(event);
    } else {
      listener.afterPhase(event);
    }
    // The factory itself is the resource key; a null holder means no session is bound, so phase()
    // returns null.
    SessionHolder holder = (SessionHolder) TransactionSynchronizationManager.getResource(sessionFactory);
    return holder == null ? null : holder.getSession();
  }

  @Test
  public void bindsASessionFromRestoreViewToTheEndOfRenderResponse() throws Exception {
    FacesContext faces = faces();
    phase(faces, PhaseId.RESTORE_VIEW, true);
    Session session = phase(faces, PhaseId.INVOKE_APPLICATION, false);
    assertTrue(session.isOpen());
    // After Render Response the holder must be gone, and the session bound since Restore View must
    // be closed.
    assertNull(phase(faces, PhaseId.RENDER_RESPONSE, false));
    assertFalse(session.isOpen());
  }

  @Test
  public void releasesTheSessionOfARequestThatEndsBeforeRendering() throws Exception {
    FacesContext faces = faces();
    Session redirected = phase(faces, PhaseId.RESTORE_VIEW, true);
    // Marks the response complete before rendering, as a redirect does; the listener is expected
    // to unbind and close the session at the next after-phase event, here Invoke Application.
    faces.responseComplete();
    assertNull(phase(faces, PhaseId.INVOKE_APPLICATION, false));
    assertFalse(redirected.isOpen());

    // This request never reaches Render Response, so its session stays bound; the next request's
    // Restore View must close that leftover and bind a new, open session.
    Session failed = phase(faces(), PhaseId.RESTORE_VIEW, true);
    faces = faces();
    Session next = phase(faces, PhaseId.RESTORE_VIEW, true);
    assertFalse(failed.isOpen());
    assertTrue(next.isOpen());
    // Ends the last request so that no session stays bound to the thread for later tests.
    phase(faces, PhaseId.RENDER_RESPONSE, false);
  }
}
