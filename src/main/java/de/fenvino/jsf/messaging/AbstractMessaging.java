/*
 * Base for handlers of messages sent between portlets. MessagingPortlet builds a subclass by
 * reflection and injects request, response and application context. Then, for each received
 * message, it sets the message and calls handle. Subclasses read command and param, fetch
 * controllers, and pick the next JSF view. The setters are package-private, so only code in this
 * package wires a handler.
 */
package de.fenvino.jsf.messaging;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;

import org.apache.myfaces.portlet.MyFacesGenericPortlet;
import org.springframework.context.ApplicationContext;
import org.springframework.util.Assert;

public abstract class AbstractMessaging {

  private Message message;
  
  private ActionRequest request;
  private ActionResponse response;
  private ApplicationContext applicationContext;

  public abstract void handle();

  /**
   * On first use the Spring bean of that name is stored in the portlet session, so later calls in
   * the same session return the cached object. Assert.notNull throws IllegalArgumentException when
   * the context or the bean is null.
   */
  protected Object getController(String name){
    if (request.getPortletSession().getAttribute(name) == null){
      Assert.notNull(applicationContext,"applicationContext");
      Assert.notNull(applicationContext.getBean(name));
      request.getPortletSession().setAttribute(name, applicationContext.getBean(name));
    }
    return request.getPortletSession().getAttribute(name);
  }
  
  /**
   * Sets the MyFaces view-id render parameter, so the following render phase shows that view.
   */
  protected void setView(String view){
    response.setRenderParameter(MyFacesGenericPortlet.VIEW_ID, view);
  }

  protected Message getMessage() {
    return message;
  }
  
  /**
   * Both accessors need setMessage to have run first; otherwise they throw NullPointerException.
   */
  protected String command(){
    return message.getCommand();
  }
  
  protected String param(){
    return message.getParam();
  }

  void setRequest(ActionRequest request) {
    this.request = request;
  }

  void setResponse(ActionResponse response) {
    this.response = response;
  }

  void setMessage(Message message) {
    this.message = message;
    
  }
  
  void setApplicationContext(ApplicationContext applicationContext){
    this.applicationContext = applicationContext;
  }

}
