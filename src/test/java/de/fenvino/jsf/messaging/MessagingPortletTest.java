/*
 * Drives MessagingPortlet.processAction with a message handler named by class. When the
 * listened-to parameter holds a message, the handler runs: it records the command, param and
 * controller, and it picks the view. If there is no message, or the handler class does not exist,
 * the faces action keeps the view /start.jsp. Each test gets a fresh root context with a prototype
 * "controller" bean, and every request uses this test's session.
 */
package de.fenvino.jsf.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.fenvino.example.PortalExample;
import de.fenvino.jsf.FacesSupport;
import de.fenvino.jsf.messaging.user.UsermanagementService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.portlet.PortletSession;

import org.apache.myfaces.portlet.MyFacesGenericPortlet;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

public class MessagingPortletTest {

  /**
   * The list is static because the portlet creates the handler from its class name, so the test
   * holds no instance. setUp empties it before each test.
   */
  static final List handled = new ArrayList();

  public static class Handler extends AbstractMessaging {
    public void handle() {
      handled.add(command() + " " + param());
      handled.add(getController("controller"));
      setView("/" + command() + ".jsp");
    }
  }

  /**
   * JUnit makes a new test instance per test, so each test gets its own session and no controllers
   * carry over.
   */
  private final MockPortletSession session = new MockPortletSession(FacesSupport.PORTLET_CONTEXT);

  @Before
  public void setUp() {
    handled.clear();
    StaticWebApplicationContext root = new StaticWebApplicationContext();
    // As a prototype, every lookup in the context makes a new ArrayList. Any sameness the test
    // sees must therefore come from the session.
    root.registerPrototype("controller", ArrayList.class);
    FacesSupport.root(root);
  }

  /**
   * Sends one action for the view /start.jsp and returns the view id the portlet put into the
   * render parameters.
   */
  private String act(MessagingPortlet portlet, String message) throws Exception {
    MockActionRequest request = new MockActionRequest(FacesSupport.PORTLET_CONTEXT);
    request.setSession(session);
    request.setParameter(MyFacesGenericPortlet.VIEW_ID, "/start.jsp");
    // A null message leaves out the "msg" parameter entirely.
    if (message != null) {
      request.setParameter("msg", message);
    }
    MockActionResponse response = new MockActionResponse();
    portlet.processAction(request, response);
    return response.getRenderParameter(MyFacesGenericPortlet.VIEW_ID);
  }

  @Test
  public void handledMessageChoosesTheViewInsteadOfTheFacesAction() throws Exception {
    // listenTo is a comma list; "msg" is found after "other", and the command "open" makes the
    // view /open.jsp.
    assertEquals("/open.jsp", act(FacesSupport.portlet("other,msg", Handler.class.getName()), "open~42"));
    assertEquals("open 42", handled.get(0));
  }

  @Test
  public void withoutMessageOrHandlerTheFacesActionRuns() throws Exception {
    assertEquals("/start.jsp", act(FacesSupport.portlet("msg", Handler.class.getName()), null));
    // An unknown handler class does not fail the action; the faces action runs as if no handler
    // were configured.
    assertEquals("/start.jsp", act(FacesSupport.portlet("msg", "no.such.Handler"), "open~42"));
    assertTrue(handled.isEmpty());
  }

  @Test
  public void getControllerKeepsTheSpringBeanInThePortletSession() throws Exception {
    MessagingPortlet portlet = FacesSupport.portlet("msg", Handler.class.getName());
    act(portlet, "open~1");
    act(portlet, "open~2");
    assertTrue(handled.get(1) instanceof ArrayList);
    // Each action adds two entries, so indexes 1 and 3 hold the controllers of the first and
    // second action.
    assertSame(handled.get(1), handled.get(3));
    // The controller is kept in the portlet session under its bean name.
    assertSame(handled.get(1), session.getAttribute("controller"));
  }

  @Test
  public void initFailsWithoutTheRootApplicationContext() throws Exception {
    // Only this test removes the root context; setUp sets it again before the next test.
    FacesSupport.PORTLET_CONTEXT.removeAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
    try {
      FacesSupport.portlet("msg", Handler.class.getName());
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void renderKeepsOneUserServicePerSessionAndRendersTheView() throws Exception {
    // The directory is bound before rendering because the user service is built from it during the
    // render.
    PortalExample.portal();
    MessagingPortlet portlet = FacesSupport.portlet("msg", Handler.class.getName());
    assertEquals("/start.jsp", PortalExample.render(portlet, session, new HashMap()).getIncludedUrl());
    UsermanagementService users = (UsermanagementService) session.getAttribute(
        UsermanagementService.SESSION_KEY, PortletSession.APPLICATION_SCOPE);
    assertEquals("Jane Doe", users.getUser().getName());
    PortalExample.render(portlet, session, new HashMap());
    // The second render reuses the stored service instead of replacing it.
    assertSame(users, session.getAttribute(UsermanagementService.SESSION_KEY, PortletSession.APPLICATION_SCOPE));
  }
}
