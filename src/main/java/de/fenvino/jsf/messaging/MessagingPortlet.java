/*
 * A MyFaces generic portlet that lets a configured handler react to parameters sent by other
 * portlets before normal JSF action processing runs. init reads the comma-separated listenTo
 * parameter names and the message-handler class name, and takes the root Spring context from the
 * portlet context. On each action a fresh handler is built, and every listened parameter present
 * in the request is parsed into a Message and passed to handle. When at least one message was
 * handled, request attributes are saved and the JSF action is skipped. doView also stores a user
 * management service in application-scope session once per session.
 */
package de.fenvino.jsf.messaging;

import de.fenvino.jsf.messaging.user.UsermanagementService;
import de.fenvino.jsf.messaging.user.WPS51UsermanagementService;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.myfaces.portlet.MyFacesGenericPortlet;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.util.Assert;
import org.springframework.web.context.WebApplicationContext;

/**
 * Abstraction for messaging between portlets.
 * 
 * Just give the listenTo init parameter and a subclass of AbstractMessaging
 * as message-handler.
 */

public class MessagingPortlet extends MyFacesGenericPortlet{

  private static final Log log = LogFactory.getLog(MessagingPortlet.class);

  private String listenTo;
  private String messageHandler;
  private ApplicationContext applicationContext;

  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    this.applicationContext = applicationContext;
  }

  public void init(PortletConfig config) throws PortletException {
    super.init(config);

    listenTo = config.getInitParameter("listenTo");
    messageHandler = config.getInitParameter("message-handler");
    
    // If no root web application context has been published, Assert.notNull throws
    // IllegalArgumentException and init fails.
    applicationContext = (ApplicationContext)getPortletContext().getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
    Assert.notNull(applicationContext,"applicatoncontext");
  }

  public void processAction(ActionRequest request, ActionResponse response)
    throws PortletException, IOException {
    
    // JSF action processing runs only when no handler exists or no message was handled.
    if(handleMessaging(request, response)){
      super.processAction(request, response);
    }
  }

  private boolean handleMessaging(ActionRequest request, ActionResponse response) {
    log.debug(new StringBuffer().append("listen for messages: ").append(listenTo).toString());

    // A new handler is created for every action, so handler fields never carry over between
    // requests.
    final AbstractMessaging handler = createHandler(request, response);
    if(handler == null){
      return true;
    }
    
    // true means "let JSF process the action"; it becomes false once any message has been handled.
    boolean handle = true;

    try {
      // Example: listenTo "a,b" with only b present in the request skips a, handles b, and returns
      // false. A null listenTo makes split throw NullPointerException, which the catch logs, and
      // handle stays true.
      for(int i=0;i<listenTo().length;i++){
  
        if (rawMessage(request, i) == null) {
          continue;
        }
        handler.setMessage(message(request, i));
        handler.handle();
        handle = false;
      }
    } catch (RuntimeException e) {
      log.error(new StringBuffer()
        .append("failed to handle wiring request for ")
        .append(messageHandler).toString(), e);
    } finally {
      // Runs only after at least one message was handled, even when a later one failed.
      if(!handle){
        saveRequestAttributes(request);
      }
    }
    return handle;
  }

  private AbstractMessaging createHandler(ActionRequest request, ActionResponse response) {
    // Without a message-handler init parameter messaging is off, and every action goes straight to
    // JSF.
    if(messageHandler == null || messageHandler.length() == 0){
      return null;
    }
    AbstractMessaging handler;
    try {
      // The class needs a public no-argument constructor and must extend AbstractMessaging. A
      // failure to load, instantiate or cast is logged and treated like having no handler.
      handler = (AbstractMessaging)Class.forName(messageHandler).newInstance();
    } catch (Exception e) {
      log.error(new StringBuffer().append("failed to create messagehandler ").append(messageHandler).toString(), e);
      return null;
    }
    handler.setRequest(request);
    handler.setResponse(response);
    handler.setApplicationContext(applicationContext);
    return handler;
  }

  /**
   * Retrieve string-representation from request
   * @param request request with set parameters
   * @return message as string
   */
  private String rawMessage(PortletRequest request, int i) {
    // Each listened name is a request parameter name; names are not trimmed, so "a, b" looks up "
    // b".
    return request.getParameter(listenTo()[i]);
  }

  /**
   * Retrieve message from request
   * @param request request with set parameters
   * @return message as Message
   */
  private Message message(PortletRequest request, int i) {
    // Message.valueOf splits at "~": "select~42" gives command "select" and param "42", while
    // "select" alone gives a null param.
    return Message.valueOf(rawMessage(request, i));
  }

  private String[] listenTo(){
    return listenTo.split(",");
  }

  protected void doView(RenderRequest request, RenderResponse response) throws PortletException, IOException{
    // The service is built from the render request only when it is missing, so it is created once
    // per session. Application scope makes it visible to other portlets of the same application.
    if (getFromApplicationSession(request, UsermanagementService.SESSION_KEY) == null) {
      UsermanagementService userService = new WPS51UsermanagementService(request);
      putToApplicationSession(request, UsermanagementService.SESSION_KEY, userService);
    }
    super.doView(request, response);
  }

  private Object getFromApplicationSession(PortletRequest request, String key) {
    return request.getPortletSession().getAttribute(key,
        PortletSession.APPLICATION_SCOPE);
  }

  private void putToApplicationSession(PortletRequest request, String key,
      Object content) {
    request.getPortletSession().setAttribute(key, content,
        PortletSession.APPLICATION_SCOPE);
  }
}
