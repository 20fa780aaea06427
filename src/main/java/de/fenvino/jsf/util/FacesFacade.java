package de.fenvino.jsf.util;

import java.util.HashMap;
import java.util.Map;

import javax.faces.context.FacesContext;

/**
 * 
 * JUnit-testable facade, hiding static {@link FacesUtil} methods
 * and setting backing hash table.
 * 
 *
 */
public class FacesFacade {
	/**
	  * Value binding for getting or querying the variable of a data-table,
	  * new value for setting it.
	  */
	 public static final String DATA_TABLE_ITEM = "#{item}";
	 
	private Map bindings;
	
	public FacesFacade() {
		// Without a FacesContext (e.g. in JUnit), values go to a local map. Reads keep this choice
		// for the lifetime of the facade.
		if (FacesContext.getCurrentInstance() == null) {
			this.bindings = new HashMap();
		}
	}
	
	public Object getItem() {
		return getValuebinding(DATA_TABLE_ITEM);
	}
	
	public void setItem(Object obj) {
		setValueBinding(DATA_TABLE_ITEM, obj);
	}
	
	public Object getValuebinding(String binding) {
		if (this.bindings != null) {
			return this.bindings.get(binding);
		}
		else {
			return FacesUtil.getValueBinding(binding);
		}
	}
	
	public void setValueBinding(String binding, Object value) {
		// Writes follow the mode fixed at construction, as reads do.
		if (this.bindings != null) {
			this.bindings.put(binding, value);
		} else {
			FacesUtil.setValueBinding(binding, value);
		}
	}
}
