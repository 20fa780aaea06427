/*
 * Tests RequestUtil.get, which reads a parameter from whichever request is bound in Spring's
 * RequestContextHolder, whether portlet or servlet. It also tests dump, which must log each
 * request attribute at debug level. reset() clears the thread-bound attributes so that no request
 * leaks into later tests.
 */
package de.fenvino.jsf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockPortletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.portlet.context.PortletRequestAttributes;

public class RequestUtilTest {

  @After
  public void reset() {
    RequestContextHolder.resetRequestAttributes();
  }

  @Test
  public void readsTheParameterOfTheBoundRequest() {
    MockPortletRequest portletRequest = new MockPortletRequest();
    portletRequest.setParameter("id", "portlet");
    RequestContextHolder.setRequestAttributes(new PortletRequestAttributes(portletRequest));
    assertEquals("portlet", RequestUtil.get("id"));
    MockHttpServletRequest servletRequest = new MockHttpServletRequest();
    servletRequest.setParameter("id", "servlet");
    // Rebinding replaces the portlet request, so the same name now resolves to the servlet value.
    RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(servletRequest));
    assertEquals("servlet", RequestUtil.get("id"));
  }

  @Test
  public void dumpLogsEachAttributeAtDebugLevel() {
    MockHttpServletRequest request = new MockHttpServletRequest();
    request.setAttribute("order", "42");
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    // The test assumes the logger writes to System.err; autoflush puts each line in the buffer at
    // once, and finally restores the stream even if dump throws.
    System.setErr(new PrintStream(log, true));
    try {
      RequestUtil.dump(request);
    } finally {
      System.setErr(err);
    }
    assertTrue(log.toString(), log.toString().contains("[DEBUG] RequestUtil - order: 42"));
  }
}
