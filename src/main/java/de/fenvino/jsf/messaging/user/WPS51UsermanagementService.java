package de.fenvino.jsf.messaging.user;

import com.ibm.portal.portlet.service.PortletServiceHome;
import com.ibm.portal.um.Principal;
import com.ibm.portal.um.PumaController;
import com.ibm.portal.um.PumaHome;
import com.ibm.portal.um.PumaLocator;
import com.ibm.portal.um.PumaProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.portlet.PortletRequest;
import javax.servlet.ServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Implementation of the {@link UsermanagementService} using the
 * PUMA portlet service of WebSphere Portal.
 * 
 *  
 */
public class WPS51UsermanagementService implements UsermanagementService {

	/**
	 * the logging instance for this class
	 */
	private static final Log log = LogFactory.getLog(WPS51UsermanagementService.class);

	/**
	 * the current request of this session,
	 * which is needed for accessing the PumaService
	 */
	private PortletRequest request = null;

	/**
	 * our user
	 */
	private User user;

	/**
	 * our groups
	 */
	private Group[] groups;

	/**
	 * loads a new user Service with the current PortletRequest
	 * @param request the current request of this session
	 */
	public WPS51UsermanagementService(PortletRequest request) {
		// Must be set before the eager loads below, because both of them read the request.
		this.request = request;
		// Loads the user and the groups eagerly. Lookup failures are logged rather than thrown.
		getUser();
		getGroups();
	}
	
	/* (non-Javadoc)
	 * @see de.fenvino.jsf.messaging.user.UsermanagementService#getUser()
	 */
	public User getUser() {
		// Once a UserImpl is built it stays cached for this instance, even when its id or name
		// came back null from a failed attribute lookup.
		if (user == null) {
			
			// This is null when the profile or the user cannot be read. The attribute reads below then
			// return null as well.
			com.ibm.portal.um.User wpsUser = getPumaUser(request);
			String name = getPrincipalName(wpsUser, request);
			String id = getPrincipalID(wpsUser, request);
			user = new UserImpl(id, name);
		}
		return user;
	}
	

	/* (non-Javadoc)
	 * @see de.fenvino.jsf.messaging.user.UsermanagementService#getGroups()
	 */
	public Group[] getGroups() {
		if (groups == null) {
      
      // This cast sits outside the try, so a request that is not also a ServletRequest throws here
      // instead of being logged.
      ServletRequest servletRequest = (ServletRequest) this.request;
      List wpsGroups = new LinkedList();
      List retGroup = new LinkedList();
      
      try{
        
        Context ctx = new InitialContext();
        PortletServiceHome psh =
          (PortletServiceHome) ctx.lookup("portletservice/com.ibm.portal.um.portletservice.PumaHome");
        if (psh != null)
        {
          final PumaHome service =
            (PumaHome) psh.getPortletService(PumaHome.class);
          
          PumaController pc = service.getController(servletRequest);
          PumaLocator pl    = service.getLocator(servletRequest);
          
          com.ibm.portal.um.User wpsUser = pc.getCurrentUser();
          wpsGroups = pl.findGroupsByPrincipal(wpsUser, false); // does not findByParent groups
          
          for (Iterator iter = wpsGroups.iterator(); iter.hasNext();) {
            com.ibm.portal.um.Group element = (com.ibm.portal.um.Group) iter.next();
            // A group whose cn cannot be read still becomes a GroupImpl, with a null name. It is
            // not skipped.
            retGroup.add(new GroupImpl(getPrincipalName(element, this.request)));
          }
          
          // The field is assigned only on success. If the service home is null or anything throws,
          // it stays null, no groups are returned and the next call repeats the whole lookup.
          this.groups = (Group[]) retGroup.toArray(new Group[0]);
          
        }
        
      } catch (Exception e) {
        
        log.error(e);
        
      }
		}
		
		return this.groups != null ? this.groups : new Group[0];
	}

	/**
	 * @param request
	 * @return the current user of the given request
	 */
	private com.ibm.portal.um.User getPumaUser(PortletRequest request) {
		try {
			return getPumaProfile(request).getCurrentUser();
		} catch (Exception e) {
			log.error("could not get user!!");
			return null;
		}
	}

	/**
	 * get the name ( = cn ) of the given principal
	 * @param principal
	 * @param request
	 * @return the extracted name of the given principal
	 */
	private String getPrincipalName(Principal principal, PortletRequest request) {
		return getPrincipalField("cn", principal, request);
	}

	/**
	 * get the id ( = uid ) of the given principal
	 * @param principal
	 * @param request
	 * @return the extracted id of the given principal
	 */
	private String getPrincipalID(Principal principal, PortletRequest request) {
		return getPrincipalField("uid", principal, request);
	}

	/**
	 * tries to get the given field (e.g. uid or uniquemember)
	 * from the given Principal using the given PortletRequest
	 * @param field
	 * @param principal
	 * @param request
	 * @return the extracted field of the given principal
	 */
	private String getPrincipalField(String field, Principal principal, PortletRequest request) {
		
		List attribs = new ArrayList();
		attribs.add(field);
		try {
			// Only the requested attribute is fetched. If it is absent, get returns null, the
			// toString call fails inside the try, and the method returns null.
			return getPumaProfile(request).getAttributes(principal, attribs).get(field).toString();
		} catch (Exception e) {
			log.error(e);
			return null;
		}
		
	}

	/**
	 * get the PumaProfile from the PortletService
	 * @param request
	 * @return the PumaProfile according to this request
	 */
	private PumaProfile getPumaProfile(PortletRequest request) {
		
		try {
			
			Context ctx = new InitialContext();
			PortletServiceHome psh =
				(PortletServiceHome) ctx.lookup("portletservice/com.ibm.portal.um.portletservice.PumaHome");
			if (psh != null)
			{
				final PumaHome service =
					(PumaHome) psh.getPortletService(PumaHome.class);
				// Requires the portlet request to also be a ServletRequest. Otherwise the
				// ClassCastException is caught and null is returned.
				return service.getProfile((ServletRequest) request);
			}

			return null;

		} catch (Exception e) {
			log.error("failed to get profile from portletservice", e);
			return null;
		}
	}

}
