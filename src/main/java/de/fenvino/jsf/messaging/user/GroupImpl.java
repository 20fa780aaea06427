package de.fenvino.jsf.messaging.user;

/**
 * 
 * Simple implementation of {@link Group}, using only strings
 * 
 *
 */
public class GroupImpl implements Group {

	/**
	 * the name of this group, e.g. "Portal-User"
	 */
	private String name;
	/**
	 * creates a new Group, using the given group name
	 * @param name the name of this group
	 */
	public GroupImpl(String name) {
		super();
		this.name = name;
	}


	public String getName() {
		return this.name;
	}

	/**
	 * set the name of this group
	 * @param name a group name, e.g. "Portal-User"
	 */
	@SuppressWarnings("unused")
	private final void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		
		StringBuffer out = new StringBuffer();
		
		// Produces one tab-separated line ending in a newline, e.g. "group name:\tPortal-User\n".
		// A null name prints as "null".
		out.append("group name:\t");
		out.append(getName());
		out.append("\n");
		
		return out.toString();
	}
}
