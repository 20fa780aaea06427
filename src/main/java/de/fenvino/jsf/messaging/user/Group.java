package de.fenvino.jsf.messaging.user;

/**
 * 
 * This interface has to be implemented for attaching a specific
 * group to web applications.
 * 
 *
 */
public interface Group {


	/**
	 * @return the group name of this group
	 */
	public String getName();
}
