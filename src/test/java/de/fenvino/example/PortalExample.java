/*
 * Runs a MessagingPortlet through one portal round trip in plain Java, with no portal server.
 * portal() binds a user directory in JNDI, main puts a Spring root context into a mock portlet
 * context, start() initialises the portlet, and render() renders it for jdoe. Between two renders
 * an action sends a message. One portlet session is shared by both renders and the action, so what
 * the portlet stores there, such as the UsermanagementService, is read back at the end. The tests
 * reuse portal(), start() and render() so their portlets start and render the same way.
 */
package de.fenvino.example;

import de.fenvino.jsf.messaging.AbstractMessaging;
import de.fenvino.jsf.messaging.MessagingPortlet;
import de.fenvino.jsf.messaging.user.UsermanagementService;

import com.ibm.portal.um.User;

import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;

import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletSession;

import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

import portal.UserDirectory;

/**
 * The README's example: a MessagingPortlet started, rendered, sent a message and rendered again,
 * as a portal does, over the stand-in portal in stubs/ and Spring's portlet mocks.
 */
public class PortalExample {

  /** The message-handler, as a user of the library writes one. */
  public static class OpenHandler extends AbstractMessaging {
    /**
     * Prints the command and param split from the message, and the root context's "greeting" bean
     * fetched through getController. It then picks the view named after the command.
     */
    public void handle() {
      System.out.println("handled command " + command() + " with param " + param()
          + ", controller: " + getController("greeting"));
      // For the message "open~42" the command is "open", so the view becomes /open.jsp.
      setView("/" + command() + ".jsp");
    }
  }

  /** The portal's user directory with one user, jdoe, in two groups, bound in JNDI. */
  public static UserDirectory portal() throws Exception {
    UserDirectory directory = new UserDirectory();
    // The uid "jdoe" is the id the rendering request's remote user must match; the cn "Jane Doe"
    // becomes the user's display name.
    User user = directory.addUser(attributes("uid", "jdoe", "cn", "Jane Doe"));
    // Groups are added as Editors, then Readers, and WPS51UsermanagementServiceTest expects them
    // back in that order.
    directory.addMember(directory.addGroup(attributes("cn", "Editors")), user);
    directory.addMember(directory.addGroup(attributes("cn", "Readers")), user);
    // emptyActivatedContextBuilder clears any JNDI context a previous call activated, so each call
    // leaves only this directory bound.
    SimpleNamingContextBuilder.emptyActivatedContextBuilder()
        .bind("portletservice/com.ibm.portal.um.portletservice.PumaHome", directory);
    return directory;
  }

  /**
   * Turns alternating names and values into a map, e.g. ("uid", "jdoe", "cn", "Jane Doe") gives
   * {uid=jdoe, cn=Jane Doe}. An odd count makes the last read run past the array and throw
   * ArrayIndexOutOfBoundsException.
   */
  private static Map attributes(String... namesAndValues) {
    Map attributes = new HashMap();
    for (int i = 0; i < namesAndValues.length; i += 2) {
      attributes.put(namesAndValues[i], namesAndValues[i + 1]);
    }
    return attributes;
  }

  /**
   * Starts a MessagingPortlet as the portal does, with the default view /start.jsp; without listenTo
   * it has no message handling. The root WebApplicationContext must be in the portlet context.
   */
  public static MessagingPortlet start(PortletContext portletContext, String listenTo, String messageHandler)
      throws PortletException {
    MockPortletConfig config = new MockPortletConfig(portletContext);
    // This view is what a render with no view parameter includes, as MessagingPortletTest asserts.
    config.addInitParameter("default-view", "/start.jsp");
    // Without listenTo, message-handler is not set either, so a null handler name is never passed.
    if (listenTo != null) {
      config.addInitParameter("listenTo", listenTo);
      config.addInitParameter("message-handler", messageHandler);
    }
    // The config's bundle supplies the standard portlet title key, which is read when the portlet
    // renders its title.
    config.setResourceBundle(Locale.getDefault(), new ListResourceBundle() {
      protected Object[][] getContents() {
        return new Object[][] {{"javax.portlet.title", "Example"}};
      }
    });
    MessagingPortlet portlet = new MessagingPortlet();
    // init needs the root WebApplicationContext already set in the portlet context; without it, it
    // throws IllegalArgumentException, as MessagingPortletTest shows.
    portlet.init(config);
    return portlet;
  }

  /** Renders as the portal does for jdoe: a request that is a portlet and a servlet request. */
  public static MockRenderResponse render(MessagingPortlet portlet, PortletSession session, Map parameters)
      throws Exception {
    // Building the request over the portlet's own context keeps its attributes in the same portlet
    // application as the portlet.
    MockRenderRequest request = new MockRenderRequest(portlet.getPortletContext());
    request.setSession(session);
    // "jdoe" matches the uid added in portal(), so the user lookup finds Jane Doe and her groups.
    request.setRemoteUser("jdoe");
    request.setParameters(parameters);
    MockRenderResponse response = new MockRenderResponse();
    // The included URL of the returned response tells which JSP the portlet dispatched to.
    portlet.render(UserDirectory.portalRequest(request, new MockHttpServletRequest()), response);
    return response;
  }

  public static void main(String[] args) throws Exception {
    portal();
    MockPortletContext portletContext = new MockPortletContext();
    StaticWebApplicationContext root = new StaticWebApplicationContext();
    // The handler's getController("greeting") returns this singleton string.
    root.getBeanFactory().registerSingleton("greeting", "Hello from Spring");
    // This has to run before start(), since init reads the root context.
    portletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, root);

    // listenTo "message" names the action parameter that carries the message text.
    MessagingPortlet portlet = start(portletContext, "message", OpenHandler.class.getName());

    // A single session is passed to every request so that the handler's choice and the user
    // service carry over between them.
    MockPortletSession session = new MockPortletSession(portletContext);
    // With no parameters, the first render includes the default view /start.jsp.
    System.out.println("first render included " + render(portlet, session, new HashMap()).getIncludedUrl());

    MockActionRequest action = new MockActionRequest(portletContext);
    action.setSession(session);
    // The message "open~42" is split at "~" into command "open" and param "42".
    action.setParameter("message", "open~42");
    MockActionResponse actionResponse = new MockActionResponse();
    portlet.processAction(action, actionResponse);
    // The action response's render parameters carry the view the handler chose into the second
    // render.
    System.out.println("second render included "
        + render(portlet, session, actionResponse.getRenderParameterMap()).getIncludedUrl());

    // The user service sits in the session's application scope under SESSION_KEY, put there during
    // rendering.
    UsermanagementService users = (UsermanagementService) session.getAttribute(
        UsermanagementService.SESSION_KEY, PortletSession.APPLICATION_SCOPE);
    System.out.println("user " + users.getUser().getId() + " (" + users.getUser().getName() + ")");
    for (int i = 0; i < users.getGroups().length; i++) {
      System.out.println("group " + users.getGroups()[i].getName());
    }
  }
}
