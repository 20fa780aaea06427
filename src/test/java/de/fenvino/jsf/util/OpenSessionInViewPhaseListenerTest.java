package de.fenvino.jsf.util;

import static org.junit.Assert.assertFalse;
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

  @After
  public void release() {
    FacesSupport.release();
  }

  @Test
  public void bindsASessionFromRestoreViewToTheEndOfRenderResponse() throws Exception {
    SessionFactory sessionFactory = new Configuration()
        .setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
        .setProperty("hibernate.connection.driver_class", "org.h2.Driver")
        .setProperty("hibernate.connection.url", "jdbc:h2:mem:view")
        .buildSessionFactory();
    StaticWebApplicationContext root = new StaticWebApplicationContext();
    root.getBeanFactory().registerSingleton("sessionFactory", sessionFactory);
    FacesSupport.root(root);
    FacesContext faces = FacesSupport.faces(new MockRenderRequest(FacesSupport.PORTLET_CONTEXT), new MockRenderResponse());

    OpenSessionInViewPhaseListener listener = new OpenSessionInViewPhaseListener();
    listener.beforePhase(new PhaseEvent(faces, PhaseId.RESTORE_VIEW, FacesSupport.lifecycle()));
    listener.afterPhase(new PhaseEvent(faces, PhaseId.INVOKE_APPLICATION, FacesSupport.lifecycle()));
    Session session = ((SessionHolder) TransactionSynchronizationManager.getResource(sessionFactory)).getSession();
    assertTrue(session.isOpen());
    listener.afterPhase(new PhaseEvent(faces, PhaseId.RENDER_RESPONSE, FacesSupport.lifecycle()));
    assertFalse(TransactionSynchronizationManager.hasResource(sessionFactory));
    assertFalse(session.isOpen());
    sessionFactory.close();
  }
}
