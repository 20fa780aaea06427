package de.fenvino.jsf.messaging.user;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Simple implementation of {@link User}, using only strings
 * 
 *
 */
public class UserImpl implements User {

	/**
	 * the id of this user, e.g. "uid"
	 */
	private String id;
	/**
	 * the display name of this user
	 */
	private String name;
	/**
	 * the groups of this user
	 */
	private List groups = new ArrayList();

	/**
	 * creates a new User, using the given id and name
	 * @param id the login id of this user
	 * @param name the display name of this user
	 */
	public UserImpl(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public List getGroups() {
		return this.groups;
	}
}
