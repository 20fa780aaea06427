/*
 * A JSF output component that wraps its children in a div only when rendering inside a portlet, so
 * that portlet-side scripts can target them. The div's id is the portlet namespace from FacesUtil,
 * with an optional CSS class. After the div closes, a script calls jQuery's apply on that div with
 * the applyJS string. Outside a portlet, encodeBegin and encodeEnd write nothing, so children
 * render unwrapped. Markup goes through HTMLWriter.getInstance() rather than the context's
 * response writer.
 */
package de.fenvino.jsf.components;

import de.fenvino.jsf.util.FacesUtil;
import de.fenvino.jsf.util.HTMLWriter;

import java.io.IOException;

import javax.faces.component.UIOutput;
import javax.faces.context.FacesContext;

public class Portlet extends UIOutput{

  public static final String COMPONENT_TYPE = "de.fenvino.core.Portlet";

  private String styleClass;
  private String applyJS;

  /**
   * Array order is styleClass, applyJS, then the superclass state; restoreState reads positions in
   * exactly this order, so both must change together.
   */
  public Object saveState(FacesContext context) {
    return new Object[]{styleClass, applyJS, super.saveState(context)};
  }

  public void restoreState(FacesContext context, Object state) {
    Object[] states = (Object[]) state;
    int i=0;
    styleClass = (String)states[i++];
    applyJS = (String)states[i++];
    super.restoreState(context, states[i++]);
  }

  public void encodeBegin(FacesContext context) throws IOException {
    if(Functions.isPortlet().booleanValue()){
      final HTMLWriter writer = HTMLWriter.getInstance();
      writer.startElement("div");
      
      writer.writeAttribute("id", FacesUtil.getNamespace());
      
      // A null or empty styleClass leaves out the class attribute entirely.
      if (styleClass != null && styleClass.length() > 0) {
        writer.writeAttribute("class", styleClass);
      }
    }
  }

  /**
   * Children render between the div start written by encodeBegin and the div end written by
   * encodeEnd.
   */
  public void encodeChildren(FacesContext context) throws IOException {
    super.encodeChildren(context);
  }

  public void encodeEnd(FacesContext context) throws IOException {
    if(Functions.isPortlet().booleanValue()){
      final HTMLWriter writer = HTMLWriter.getInstance();
      writer.endElement("div");

      // The script is written after the div is closed, so the element with that id already exists
      // when the script runs.
      if(applyJS != null && applyJS.length() > 0){
        writer.startElement("script");
        writer.writeAttribute("type", "text/javascript");
        // Example: namespace "ns1" and applyJS "tabs" produce jQuery(function(){
        // jQuery('#ns1').apply('tabs'); }). applyJS is inserted inside single quotes as it stands.
        writer.writeText(new StringBuffer("jQuery(function(){ jQuery('#")
          .append(FacesUtil.getNamespace())
          .append("').apply('")
          .append(applyJS)
          .append("'); });").toString());
        writer.endElement("script");
      }
    }
  }

  public void setStyleClass(String name) {
    this.styleClass = name;
  }

  public void setApplyJS(String plugins) {
    this.applyJS = plugins;
  }
}
