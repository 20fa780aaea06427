/* Stand-in for WebSphere Portal's user directory behind PUMA, and for its requests that are portlet
 * and servlet requests at once: an in-memory directory that whoever sets up the portal fills. */
package portal;

import com.ibm.portal.portlet.service.PortletServiceHome;
import com.ibm.portal.um.Group;
import com.ibm.portal.um.Principal;
import com.ibm.portal.um.PumaController;
import com.ibm.portal.um.PumaHome;
import com.ibm.portal.um.PumaLocator;
import com.ibm.portal.um.PumaProfile;
import com.ibm.portal.um.User;
import com.ibm.portal.um.exceptions.PumaException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.portlet.RenderRequest;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class UserDirectory implements PortletServiceHome, PumaHome {

  /** Users by their uid. */
  private final Map users = new HashMap();

  /** A user or group: its attributes and the groups it is a member of. */
  private static class Entry implements User, Group {
    final Map attributes;
    final List groups = new ArrayList();

    Entry(Map attributes) {
      this.attributes = new HashMap(attributes);
    }
  }

  /** Adds a user; attributes must hold its "uid". */
  public User addUser(Map attributes) {
    Entry user = new Entry(attributes);
    users.put(attributes.get("uid"), user);
    return user;
  }

  public Group addGroup(Map attributes) {
    return new Entry(attributes);
  }

  public void addMember(Group group, Principal member) {
    ((Entry) member).groups.add(group);
  }

  public Object getPortletService(Class serviceClass) {
    return serviceClass.isInstance(this) ? this : null;
  }

  public PumaProfile getProfile(ServletRequest request) {
    return new Puma((HttpServletRequest) request);
  }

  public PumaController getController(ServletRequest request) {
    return new Puma((HttpServletRequest) request);
  }

  public PumaLocator getLocator(ServletRequest request) {
    return new Puma((HttpServletRequest) request);
  }

  /** PUMA for one request: its current user is the request's remote user. */
  private class Puma implements PumaProfile, PumaController, PumaLocator {
    private final HttpServletRequest request;

    Puma(HttpServletRequest request) {
      this.request = request;
    }

    public User getCurrentUser() throws PumaException {
      User user = (User) users.get(request.getRemoteUser());
      if (user == null) {
        throw new PumaException("no user " + request.getRemoteUser());
      }
      return user;
    }

    public Map getAttributes(Principal principal, List attributeNames) {
      Map attributes = new HashMap();
      for (Iterator iter = attributeNames.iterator(); iter.hasNext();) {
        Object name = iter.next();
        if (((Entry) principal).attributes.containsKey(name)) {
          attributes.put(name, ((Entry) principal).attributes.get(name));
        }
      }
      return attributes;
    }

    public List findGroupsByPrincipal(Principal principal, boolean nested) {
      return new ArrayList(((Entry) principal).groups);
    }
  }

  /**
   * A render request that is the given portlet request and servlet request at once, as the portal's
   * are: each call goes to the one whose type declares the method, the portlet request first.
   */
  public static RenderRequest portalRequest(final RenderRequest portletRequest,
      final HttpServletRequest servletRequest) {
    return (RenderRequest) Proxy.newProxyInstance(UserDirectory.class.getClassLoader(),
        new Class[] {RenderRequest.class, HttpServletRequest.class}, new InvocationHandler() {
          public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object target = method.getDeclaringClass().isInstance(portletRequest) ? portletRequest : servletRequest;
            try {
              return method.invoke(target, args);
            } catch (InvocationTargetException e) {
              throw e.getCause();
            }
          }
        });
  }
}
