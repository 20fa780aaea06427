package de.fenvino.jsf;

import de.fenvino.example.PortalExample;
import de.fenvino.jsf.messaging.MessagingPortlet;

import java.io.IOException;
import java.io.StringWriter;

import javax.faces.FactoryFinder;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

/**
 * Test support: MyFaces started by a real MessagingPortlet in one portlet context, and real
 * MyFaces FacesContexts over Spring's portlet and servlet mocks.
 */
public class FacesSupport {

  public static final MockPortletContext PORTLET_CONTEXT = new MockPortletContext();

  private static StringWriter out;

  private static boolean started;

  /** Makes the given context the root WebApplicationContext of the portlet application. */
  public static void root(ApplicationContext context) {
    PORTLET_CONTEXT.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
  }

  /** A MessagingPortlet started in PORTLET_CONTEXT as the portal starts it; the root context must be set. */
  public static MessagingPortlet portlet(String listenTo, String messageHandler) throws PortletException {
    MessagingPortlet portlet = PortalExample.start(PORTLET_CONTEXT, listenTo, messageHandler);
    started = true;
    return portlet;
  }

  /** The current FacesContext of a portlet request, with a view root and a response writer. */
  public static FacesContext faces(PortletRequest request, PortletResponse response) throws IOException {
    return open(PORTLET_CONTEXT, request, response);
  }

  /** The current FacesContext of a servlet request, with a view root and a response writer. */
  public static FacesContext faces(MockHttpServletRequest request) throws IOException {
    return open(new MockServletContext(), request, new MockHttpServletResponse());
  }

  private static FacesContext open(Object context, Object request, Object response) throws IOException {
    release();
    if (!started) {
      if (PORTLET_CONTEXT.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE) == null) {
        root(new StaticWebApplicationContext());
      }
      try {
        portlet(null, null);
      } catch (PortletException e) {
        throw new IllegalStateException(e);
      }
    }
    FacesContextFactory factory = (FacesContextFactory) FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
    FacesContext faces = factory.getFacesContext(context, request, response, lifecycle());
    faces.setViewRoot(faces.getApplication().getViewHandler().createView(faces, "/start.jsp"));
    out = new StringWriter();
    faces.setResponseWriter(faces.getRenderKit().createResponseWriter(out, "text/html", "UTF-8"));
    return faces;
  }

  public static Lifecycle lifecycle() {
    LifecycleFactory factory = (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
    return factory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
  }

  /** What was written to the current FacesContext's response writer. */
  public static String written() throws IOException {
    FacesContext.getCurrentInstance().getResponseWriter().flush();
    return out.toString();
  }

  public static void release() {
    if (FacesContext.getCurrentInstance() != null) {
      FacesContext.getCurrentInstance().release();
    }
  }
}
