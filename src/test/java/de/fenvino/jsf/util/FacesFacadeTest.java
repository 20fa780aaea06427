/*
 * Checks that FacesFacade's item goes through the data table item value binding when a
 * FacesContext is current, and into its own map when none is.
 */
package de.fenvino.jsf.util;

import static org.junit.Assert.assertEquals;

import de.fenvino.jsf.FacesSupport;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

public class FacesFacadeTest {

  @After
  public void release() {
    FacesSupport.release();
  }

  @Test
  public void itemGoesThroughTheValueBindingWithAFacesContext() throws Exception {
    FacesSupport.faces(new MockRenderRequest(FacesSupport.PORTLET_CONTEXT), new MockRenderResponse());
    FacesFacade facade = new FacesFacade();
    facade.setItem("wine");
    assertEquals("wine", facade.getItem());
    // The item is readable through FacesUtil too, so it went through the binding and not only into
    // the facade.
    assertEquals("wine", FacesUtil.getValueBinding(FacesFacade.DATA_TABLE_ITEM));
  }

  @Test
  public void itemGoesToALocalMapWithoutAFacesContext() {
    // @After released any earlier context, so no FacesContext is current here.
    FacesFacade facade = new FacesFacade();
    facade.setValueBinding("#{order}", "42");
    assertEquals("42", facade.getValuebinding("#{order}"));
  }

  @Test
  public void keepsTheLocalMapWhenAFacesContextStartsLater() throws Exception {
    // The facade is made before any FacesContext exists; once one is opened, the item still
    // round-trips.
    FacesFacade facade = new FacesFacade();
    FacesSupport.faces(new MockRenderRequest(FacesSupport.PORTLET_CONTEXT), new MockRenderResponse());
    facade.setItem("wine");
    assertEquals("wine", facade.getItem());
  }
}
