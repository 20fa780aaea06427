/*
 * Checks that the Resource component writes markup chosen by the suffix of its value. .js gives a
 * script tag, .css a stylesheet link whose rel can be overridden, and .png, .jpeg or .gif an image
 * tag. Each URL is prefixed with the request's context path, /app here. An unknown suffix throws,
 * and all attributes survive save and restore.
 */
package de.fenvino.jsf.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.fenvino.jsf.FacesSupport;

import javax.faces.context.FacesContext;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ResourceTest {

  @After
  public void release() {
    FacesSupport.release();
  }

  /** Encodes in the FacesContext that create() opened. */
  private String encode(Resource resource, String value) throws Exception {
    resource.setValue(value);
    resource.encodeBegin(FacesContext.getCurrentInstance());
    return FacesSupport.written();
  }

  /** A Resource from a new FacesContext of a request under the context path /app. */
  private Resource create() throws Exception {
    // The initializer of the anonymous subclass sets the context path to /app. Each call opens a
    // new FacesContext with an empty writer, so every assertion sees only its own markup.
    FacesContext faces = FacesSupport.faces(new MockHttpServletRequest("GET", "/app/page.jsf") {{ setContextPath("/app"); }});
    return (Resource) faces.getApplication().createComponent(Resource.COMPONENT_TYPE);
  }

  @Test
  public void writesMarkupForEachSuffixUnderTheContextPath() throws Exception {
    assertEquals("<script type=\"text/javascript\" src=\"/app/js/site.js\" /></script>", encode(create(), "/js/site.js"));
    // Without setRel, a .css link gets rel="stylesheet".
    assertEquals("<link rel=\"stylesheet\" type=\"text/css\" href=\"/app/css/site.css\" />", encode(create(), "/css/site.css"));
    Resource resource = create();
    resource.setRel("alternate stylesheet");
    assertEquals("<link rel=\"alternate stylesheet\" type=\"text/css\" href=\"/app/css/print.css\" />", encode(resource, "/css/print.css"));
    resource = create();
    resource.setRel("icon");
    resource.setTitle("Logo");
    resource.setAlt("the logo");
    // rel, title and alt are written only when set, as the bare .jpeg image on the next line
    // shows.
    assertEquals("<image src=\"/app/img/logo.png\" rel=\"icon\" title=\"Logo\" alt=\"the logo\" />", encode(resource, "/img/logo.png"));
    assertEquals("<image src=\"/app/img/a.jpeg\" />", encode(create(), "/img/a.jpeg"));
  }

  @Test
  public void unknownSuffixThrows() throws Exception {
    try {
      // Suffixes are matched by case, so "JPG" is rejected with IllegalStateException.
      encode(create(), "/img/logo.JPG");
      fail();
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void keepsStateThroughSaveAndRestore() throws Exception {
    Resource resource = create();
    resource.setTitle("Logo");
    resource.setAlt("the logo");
    resource.setRel("icon");
    resource.setValue("/img/logo.gif");
    Object state = resource.saveState(FacesContext.getCurrentInstance());
    // The state saved from one component is restored into another created under a new
    // FacesContext. The value comes back with it, and encode passes that value in again.
    Resource restored = create();
    restored.restoreState(FacesContext.getCurrentInstance(), state);
    assertEquals("<image src=\"/app/img/logo.gif\" rel=\"icon\" title=\"Logo\" alt=\"the logo\" />", encode(restored, (String) restored.getValue()));
  }
}
