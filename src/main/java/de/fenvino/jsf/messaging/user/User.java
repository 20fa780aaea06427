package de.fenvino.jsf.messaging.user;

import java.util.List;

/**
 * This interface has to be implemented for attaching a specific
 * Portal user to Web applications
 * 
 * 
 */

public interface User {
	
	/**
	 * @return the id of this user, under which he/she logs into
	 * the portal. In in most cases this is "uid"
	 */
	public abstract String getId();
	
	/**
	 * @return the display name of this user
	 */
	public abstract String getName();
	
	/**
	 * 
	 * @return a List of the groups this user belongs to
	 */
	public abstract List getGroups();

}
