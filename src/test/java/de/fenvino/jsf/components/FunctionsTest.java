/*
 * Checks the static helpers of Functions. isPortlet follows the kind of request behind the current
 * FacesContext, asSelectItems keeps list order, and asJson writes maps, lists, scalars, null and
 * beans as JSON.
 */
package de.fenvino.jsf.components;

import static org.junit.Assert.assertEquals;

import de.fenvino.jsf.FacesSupport;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.model.SelectItem;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

public class FunctionsTest {

  /**
   * A bean with one getter; asJson writes it as {"name":"Riesling"}, so bean properties are read
   * through getters.
   */
  public static class Wine {
    public String getName() {
      return "Riesling";
    }
  }

  /**
   * Releasing after each test keeps a current FacesContext from reaching the next test.
   */
  @After
  public void release() {
    FacesSupport.release();
  }

  @Test
  public void isPortletTellsPortletFromServletRequests() throws Exception {
    FacesSupport.faces(new MockRenderRequest(FacesSupport.PORTLET_CONTEXT), new MockRenderResponse());
    assertEquals(Boolean.TRUE, Functions.isPortlet());
    // Each faces() call releases the previous FacesContext first, so isPortlet sees only the
    // servlet request here.
    FacesSupport.faces(new MockHttpServletRequest());
    assertEquals(Boolean.FALSE, Functions.isPortlet());
  }

  @Test
  public void asSelectItemsKeepsListOrder() {
    List items = Functions.asSelectItems(Arrays.asList(new Object[] {"b", "a"}));
    assertEquals(2, items.size());
    assertEquals("b", ((SelectItem) items.get(0)).getValue());
    assertEquals("a", ((SelectItem) items.get(1)).getValue());
  }

  @Test
  public void asJsonWritesMapsListsAndBeans() {
    Map map = new LinkedHashMap();
    // The null element is written as a bare null. The LinkedHashMap keeps "list" ahead of "wine",
    // which fixes the order of the expected string.
    map.put("list", Arrays.asList(new Object[] {Integer.valueOf(1), "two", Boolean.TRUE, null}));
    map.put("wine", new Wine());
    assertEquals("{\"list\":[1,\"two\",true,null],\"wine\":{\"name\":\"Riesling\"}}", Functions.asJson(map));
  }
}
