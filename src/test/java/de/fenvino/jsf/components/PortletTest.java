/*
 * Renders a Portlet component holding one "hello" text child and checks its markup. In a portlet
 * render request the child is wrapped in a div whose id is the response namespace, with an
 * optional class and a jQuery script. In a servlet request only the child is written. Every render
 * goes through a save and restore first, so the assertions also prove the attributes survive state
 * saving.
 */
package de.fenvino.jsf.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenvino.jsf.FacesSupport;

import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlOutputText;
import javax.faces.context.FacesContext;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

public class PortletTest {

  @After
  public void release() {
    FacesSupport.release();
  }

  /**
   * Renders a copy restored from the saved state rather than the configured component itself. The
   * child is added again because saveState holds only the component's own attributes, not its
   * children.
   */
  private String encode(FacesContext faces, String styleClass, String applyJS) throws Exception {
    Portlet portlet = (Portlet) faces.getApplication().createComponent(Portlet.COMPONENT_TYPE);
    portlet.setStyleClass(styleClass);
    portlet.setApplyJS(applyJS);
    HtmlOutputText child = new HtmlOutputText();
    child.setValue("hello");
    portlet.getChildren().add(child);
    Portlet restored = new Portlet();
    restored.restoreState(faces, portlet.saveState(faces));
    restored.getChildren().add(child);
    render(faces, restored);
    return FacesSupport.written();
  }

  /**
   * Calls begin, children and end in the order JSF rendering uses, so the wrapper opens before the
   * child's text and closes after it.
   */
  private void render(FacesContext faces, UIComponent component) throws Exception {
    component.encodeBegin(faces);
    component.encodeChildren(faces);
    component.encodeEnd(faces);
  }

  @Test
  public void wrapsChildrenInTheNamespaceDivInAPortlet() throws Exception {
    FacesContext faces = FacesSupport.faces(new MockRenderRequest(FacesSupport.PORTLET_CONTEXT), new MockRenderResponse());
    // "box" becomes the div's class, and "tabs" becomes the argument of the apply call in the
    // script.
    String html = encode(faces, "box", "tabs");
    assertTrue(html, html.startsWith("<div id=\"MockPortlet\" class=\"box\">hello</div><script type=\"text/javascript\">"));
    assertTrue(html, html.contains("jQuery(function(){ jQuery('#MockPortlet').apply('tabs'); });"));
  }

  @Test
  public void writesNoScriptWithoutApplyJS() throws Exception {
    FacesContext faces = FacesSupport.faces(new MockRenderRequest(FacesSupport.PORTLET_CONTEXT), new MockRenderResponse());
    // A null style class leaves out the class attribute, and an empty applyJS leaves out the
    // script.
    assertEquals("<div id=\"MockPortlet\">hello</div>", encode(faces, null, ""));
  }

  @Test
  public void writesOnlyTheChildrenInAServletRequest() throws Exception {
    // In a servlet request neither the div nor the script is written.
    assertEquals("hello", encode(FacesSupport.faces(new MockHttpServletRequest()), "box", "tabs"));
  }
}
