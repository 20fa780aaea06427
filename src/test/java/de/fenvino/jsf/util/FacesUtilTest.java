/*
 * Checks FacesUtil's static access to request state. It covers scoped put and get over the portlet
 * context, session and request, a one-time handoff through the application session, and the
 * namespace and context path. When no FacesContext exists the request comes from
 * RequestContextHolder. It also covers global messages, value bindings and phase listeners on the
 * default lifecycle.
 */
package de.fenvino.jsf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.fenvino.jsf.FacesSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseListener;
import javax.portlet.PortletSession;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletRequest;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.portlet.context.PortletRequestAttributes;

public class FacesUtilTest {

  /**
   * Kept as a field so the tests can check what FacesUtil wrote into this request and its session.
   */
  private final MockRenderRequest request = new MockRenderRequest(FacesSupport.PORTLET_CONTEXT);

  @After
  public void release() {
    FacesSupport.release();
    // Resetting the holder stops a request bound by one test from serving FacesUtil in the next.
    RequestContextHolder.resetRequestAttributes();
  }

  @Test
  public void storesEachObjectInItsScope() throws Exception {
    FacesSupport.faces(request, new MockRenderResponse());
    FacesUtil.putApplicationObject("a", "application");
    FacesUtil.putSessionObject("s", "session");
    FacesUtil.putRequestObject("r", "request");
    // putSessionObject writes to the portlet scope of the session, putApplicationSessionObject to
    // the application scope; the next asserts read each back from that scope.
    FacesUtil.putApplicationSessionObject("as", "application session");
    assertEquals("application", FacesSupport.PORTLET_CONTEXT.getAttribute("a"));
    assertEquals("session", request.getPortletSession().getAttribute("s"));
    assertEquals("request", request.getAttribute("r"));
    assertEquals("application session", request.getPortletSession().getAttribute("as", PortletSession.APPLICATION_SCOPE));
    assertEquals("application", FacesUtil.getApplicationObject("a"));
    assertEquals("session", FacesUtil.getSessionObject("s"));
    assertEquals("request", FacesUtil.getRequestObject("r"));
    assertEquals("application session", FacesUtil.getApplicationSessionObject("as"));
    assertSame(request, FacesUtil.getPortletRequest());
    assertEquals("", FacesUtil.getContextPath());
  }

  @Test
  public void loadFromApplicationSessionHandsOnOnce() throws Exception {
    FacesSupport.faces(request, new MockRenderResponse());
    assertNull(FacesUtil.loadFromApplicationSession("order"));
    FacesUtil.saveToApplicationSession("order", "42");
    assertEquals("42", FacesUtil.loadFromApplicationSession("order"));
    // Loading removes the entry, so a second load gives null until something is saved again.
    assertNull(FacesUtil.loadFromApplicationSession("order"));
    FacesUtil.saveToApplicationSession("order", "43");
    assertEquals("43", FacesUtil.loadFromApplicationSession("order"));
  }

  @Test
  public void namespaceIsNullDuringAnAction() throws Exception {
    FacesSupport.faces(new MockActionRequest(FacesSupport.PORTLET_CONTEXT), new MockActionResponse());
    // During an action the namespace is null.
    assertNull(FacesUtil.getNamespace());
  }

  @Test
  public void withoutFacesContextTheRequestComesFromRequestContextHolder() {
    MockPortletRequest bound = new MockPortletRequest();
    // With no FacesContext current, the request bound here is what FacesUtil returns. The
    // namespace is then "" rather than null, and a session lookup gives null.
    RequestContextHolder.setRequestAttributes(new PortletRequestAttributes(bound));
    assertSame(bound, FacesUtil.getRequest());
    assertSame(bound, FacesUtil.getPortletRequest());
    assertEquals("", FacesUtil.getContextPath());
    assertEquals("", FacesUtil.getNamespace());
    assertNull(FacesUtil.getSessionObject("s"));
  }

  @Test
  public void addsGlobalMessages() throws Exception {
    FacesContext faces = FacesSupport.faces(request, new MockRenderResponse());
    StaticMessageSource texts = new StaticMessageSource();
    // The text is registered for the view root's locale, the locale FacesUtil uses to resolve the
    // key.
    texts.addMessage("saved", faces.getViewRoot().getLocale(), "Saved.");
    FacesUtil.addGlobalMessage("Hello");
    FacesUtil.addGlobalMessage(texts, "saved");
    List summaries = new ArrayList();
    // A null client id gives only global messages, in the order they were added.
    for (Iterator messages = faces.getMessages(null); messages.hasNext();) {
      summaries.add(((FacesMessage) messages.next()).getSummary());
    }
    assertEquals(Arrays.asList(new String[] {"Hello", "Saved."}), summaries);
  }

  @Test
  public void setsAndReadsValuesThroughBindings() throws Exception {
    FacesSupport.faces(request, new MockRenderResponse());
    // The sessionScope expression writes into the portlet session.
    FacesUtil.setValueBinding("#{sessionScope.order}", "42");
    assertEquals("42", request.getPortletSession().getAttribute("order"));
    // The unscoped #{order} finds the same value by searching the scopes.
    assertEquals("42", FacesUtil.getValueBinding("#{order}"));
  }

  @Test
  public void addsListenersToTheDefaultLifecycle() {
    PhaseListener listener = new PhaseListenerAdapter();
    FacesUtil.addLifecyclePhaseListener(listener);
    try {
      assertTrue(Arrays.asList(FacesSupport.lifecycle().getPhaseListeners()).contains(listener));
    } finally {
      // The default lifecycle is shared by all tests, so the listener is removed even when the
      // assert fails.
      FacesSupport.lifecycle().removePhaseListener(listener);
    }
  }
}
