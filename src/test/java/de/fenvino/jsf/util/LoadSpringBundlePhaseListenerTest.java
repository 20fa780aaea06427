/*
 * Checks LoadSpringBundlePhaseListener, which reads a Spring MessageSource from the root context
 * and puts its texts, for the current view locale, into the request as the "bundle" map. The first
 * test registers the listener on the default lifecycle and renders a real portlet. The second
 * calls beforePhase directly for two requests with different locales. Functions.bundle reads the
 * map back.
 */
package de.fenvino.jsf.util;

import static org.junit.Assert.assertEquals;

import de.fenvino.example.PortalExample;
import de.fenvino.jsf.FacesSupport;
import de.fenvino.jsf.components.Functions;

import java.util.Locale;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.web.context.support.GenericWebApplicationContext;

import portal.UserDirectory;

public class LoadSpringBundlePhaseListenerTest {

  /**
   * A new context per test, so the alias added by the first test does not reach the second.
   */
  private final GenericWebApplicationContext root = new GenericWebApplicationContext();

  @Before
  public void setUp() {
    StaticMessageSource texts = new StaticMessageSource();
    texts.addMessage("label.start", Locale.ENGLISH, "Start");
    texts.addMessage("label.start", Locale.GERMAN, "Beginn");
    root.getBeanFactory().registerSingleton("texts", texts);
    FacesSupport.root(root);
  }

  @After
  public void release() {
    FacesSupport.release();
  }

  @Test
  public void putsTheMessageSourceTextsIntoTheRequestOfAFirstRender() throws Exception {
    // Without setMessageSource, the listener looks for a bean named "messageSource"; the alias
    // makes "texts" available under that name.
    root.getBeanFactory().registerAlias("texts", "messageSource");
    LoadSpringBundlePhaseListener listener = new LoadSpringBundlePhaseListener();
    // The listener joins the default lifecycle before the render, so it runs inside the portlet's
    // faces processing.
    FacesUtil.addLifecyclePhaseListener(listener);
    try {
      // The directory is bound because rendering looks up the user jdoe.
      PortalExample.portal();
      MockRenderRequest request = new MockRenderRequest(FacesSupport.PORTLET_CONTEXT);
      // English is the preferred locale, so "label.start" resolves to "Start".
      request.addPreferredLocale(Locale.ENGLISH);
      request.setRemoteUser("jdoe");
      FacesSupport.portlet(null, null).render(UserDirectory.portalRequest(request, new MockHttpServletRequest()), new MockRenderResponse());
      Map bundle = (Map) request.getAttribute("bundle");
      assertEquals("Start", bundle.get("label.start"));
      // A key the source lacks gives "???key???" rather than null or an exception.
      assertEquals("???label.missing???", bundle.get("label.missing"));
    } finally {
      FacesSupport.lifecycle().removePhaseListener(listener);
    }
  }

  @Test
  public void readsTheMessageSourceBeanNamedBySetMessageSource() throws Exception {
    LoadSpringBundlePhaseListener listener = new LoadSpringBundlePhaseListener();
    listener.setMessageSource("texts");
    FacesContext faces = FacesSupport.faces(new MockRenderRequest(FacesSupport.PORTLET_CONTEXT), new MockRenderResponse());
    faces.getViewRoot().setLocale(Locale.ENGLISH);
    // beforePhase is called with the listener's own phase id, as the lifecycle would call it.
    listener.beforePhase(new PhaseEvent(faces, listener.getPhaseId(), FacesSupport.lifecycle()));
    assertEquals("Start", Functions.bundle("label.start"));

    // A new request with a German view root gives "Beginn", so the bundle is filled again for each
    // request's locale.
    faces = FacesSupport.faces(new MockRenderRequest(FacesSupport.PORTLET_CONTEXT), new MockRenderResponse());
    faces.getViewRoot().setLocale(Locale.GERMAN);
    listener.beforePhase(new PhaseEvent(faces, listener.getPhaseId(), FacesSupport.lifecycle()));
    assertEquals("Beginn", Functions.bundle("label.start"));
  }
}
