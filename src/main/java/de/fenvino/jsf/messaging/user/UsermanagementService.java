package de.fenvino.jsf.messaging.user;

/**
 *  
 * Portal Service for accessing the current {@link User} object and 
 * the current context's {@link Group}s.
 * <br>
 * <br> <b>Usage example:</b>
 * In order to access all groups the current user has, the following code can be used:
 * <br><code>
 * <br>Group[] groups = ums.getGroups();
 * <br>for (int i = 0; i < groups.length; i++) {
 * <br>   log.debug(groups[i]);
 * <br>}
 * </code>
 * 
 *
 */
public interface UsermanagementService {

	/**
	 * The JSF/Spring variable name
	 */
	public static final String SESSION_KEY = "de.fenvino.jsf.messaging.user.UsermanagementService.SESSION_KEY";

	/**
	 * get the user of the current session
	 * @return the portal user for the current session
	 */
	public abstract User getUser();
	
	/**
	 * get the groups of the current session
	 * @return an array of portal groups for the current session
	 */
	public abstract Group[] getGroups();

}
