/*
 * Checks that WPS51UsermanagementService reads the current user and groups from the directory
 * bound in JNDI, matched by the request's remote user. Without that binding it still returns a
 * user, but one with a null id and no groups.
 */
package de.fenvino.jsf.messaging.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.fenvino.example.PortalExample;

import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockRenderRequest;

import portal.UserDirectory;

public class WPS51UsermanagementServiceTest {

  @Test
  public void readsTheCurrentUserAndGroupsFromPuma() throws Exception {
    PortalExample.portal();
    MockRenderRequest request = new MockRenderRequest();
    request.setRemoteUser("jdoe");
    // The service takes a request that is both a portlet and a servlet request, as portalRequest
    // builds it.
    UsermanagementService users = new WPS51UsermanagementService(
        UserDirectory.portalRequest(request, new MockHttpServletRequest()));
    assertEquals("jdoe", users.getUser().getId());
    assertEquals("Jane Doe", users.getUser().getName());
    assertEquals(2, users.getGroups().length);
    // Groups come back in the order portal() added them.
    assertEquals("Editors", users.getGroups()[0].getName());
    assertEquals("Readers", users.getGroups()[1].getName());
  }

  @Test
  public void logsAndGivesNoUserDataWithoutThePumaService() throws Exception {
    // This undoes any directory a previous test bound and leaves JNDI empty.
    SimpleNamingContextBuilder.emptyActivatedContextBuilder();
    UsermanagementService users = new WPS51UsermanagementService(
        UserDirectory.portalRequest(new MockRenderRequest(), new MockHttpServletRequest()));
    // getUser still returns an object, so callers need no null check, but its id is null.
    assertNull(users.getUser().getId());
    assertEquals(0, users.getGroups().length);
  }
}
