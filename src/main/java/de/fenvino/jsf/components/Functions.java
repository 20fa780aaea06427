/*
 * Static helpers for JSF pages and expressions. bundle and isPortlet read the current
 * FacesContext, so they only work during an active faces request. asSelectItems wraps each list
 * element in a SelectItem, and asJson serializes any object through a stringtree JSONWriter.
 */
package de.fenvino.jsf.components;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.portlet.PortletRequest;

import org.stringtree.json.JSONWriter;

public class Functions {

  /**
   * Plain access to ResourceBundle in portletspace or portal.
   * 
   * @param code
   * @return value for given code
   */
  public static String bundle(String code) {
    Map bundle = (Map)FacesContext.getCurrentInstance().getExternalContext().getRequestMap().get("bundle");
    // A missing "bundle" request attribute or an unknown code ends in a NullPointerException,
    // since there is no fallback value.
    return bundle.get(code).toString();
  }

  public static Boolean isPortlet() {
    Object request = FacesContext.getCurrentInstance().getExternalContext().getRequest();
    return request instanceof PortletRequest ? Boolean.TRUE : Boolean.FALSE;
  }

  /**
   * Output keeps input order and size; each element becomes the item value, and SelectItem derives
   * the label from it.
   */
  public static List asSelectItems(List objects){
    List selectItems = new ArrayList();
    for(Iterator iter = objects.iterator(); iter.hasNext();){
      selectItems.add(new SelectItem(iter.next()));
    }
    return selectItems;
  }
  
  public static String asJson(Object object){
    return new JSONWriter().write(object);
  }
  
}
