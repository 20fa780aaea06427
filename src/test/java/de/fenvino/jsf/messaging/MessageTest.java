/*
 * Checks how Message parses and formats "command~param" text, and that Message.send publishes that
 * text as the request attribute "WireOutput" of the current FacesContext.
 */
package de.fenvino.jsf.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.fenvino.jsf.FacesSupport;

import javax.faces.context.FacesContext;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;

public class MessageTest {

  @After
  public void release() {
    FacesSupport.release();
  }

  @Test
  public void splitsAndJoinsCommandAndParam() {
    Message message = Message.valueOf("open~42");
    assertEquals("open", message.getCommand());
    assertEquals("42", message.getParam());
    assertEquals("open~42", message.toString());
    // A text without "~" is a command alone, and it prints back unchanged.
    assertEquals("refresh", Message.valueOf("refresh").toString());
    assertNull(Message.valueOf("refresh").getParam());
    // An empty part after "~" gives a null param, not an empty string.
    assertNull(Message.valueOf("open~").getParam());
    // Only the second part becomes the param; "c" is dropped.
    assertEquals("b", Message.valueOf("a~b~c").getParam());
  }

  @Test
  public void sendPutsTheTextUnderWireOutput() throws Exception {
    // send needs a current FacesContext, here one over an action request.
    FacesContext faces = FacesSupport.faces(new MockActionRequest(FacesSupport.PORTLET_CONTEXT), new MockActionResponse());
    Message.send("open", "42");
    assertEquals("open~42", faces.getExternalContext().getRequestMap().get("WireOutput"));
    // A second send replaces the attribute value and does not append to it.
    Message.send("refresh");
    assertEquals("refresh", faces.getExternalContext().getRequestMap().get("WireOutput"));
  }
}
