/*
 * Renders one static resource reference as raw markup. The context path is joined with the
 * component value, and the file suffix then picks a script tag (.js), a link tag (.css) or an
 * image tag (.jpg, .jpeg, .gif, .png). encodeBegin writes everything through the response writer,
 * and encodeChildren and encodeEnd do nothing, so child components never render. title, alt and
 * rel survive postbacks through saveState and restoreState, which share a fixed array order.
 */
package de.fenvino.jsf.components;

import de.fenvino.jsf.util.FacesUtil;

import java.io.IOException;

import javax.faces.component.UIOutput;
import javax.faces.context.FacesContext;

public class Resource extends UIOutput {

  public static final String COMPONENT_TYPE = "de.fenvino.core.Resource";

  /**
   * Suffix checks use String.endsWith and are case-sensitive, so "logo.PNG" matches none of these
   * and ends in IllegalStateException.
   */
  private static final String[] IMAGE_TYPES = new String[]{".jpg",".jpeg",".gif",".png"};

  private String title;
  private String alt;
  private String rel;

  /**
   * Order is title, alt, rel, then the superclass state, matching the reads in restoreState.
   */
  public Object saveState(FacesContext context) {
    return new Object[]{title, alt, rel, super.saveState(context)};
  }

  public void restoreState(FacesContext context, Object state) {
    Object[] states = (Object[]) state;
    int i=0;
    title = (String)states[i++];
    alt = (String)states[i++];
    rel = (String)states[i++];
    super.restoreState(context, states[i++]);
  }

  public void encodeBegin(FacesContext context) throws IOException {
    context.getResponseWriter().write(encode(getResource(FacesUtil.getContextPath())));
  }

  public void encodeChildren(FacesContext context) throws IOException {    
  }

  public void encodeEnd(FacesContext context) throws IOException {
  }

  /**
   * Example: context path "/shop" and value "/js/app.js" give "/shop/js/app.js". A null context
   * path becomes the text "null" through String.valueOf.
   */
  protected String getResource(String contextPath){
    return new StringBuffer(String.valueOf(contextPath))
      .append(getValue())
      .toString();
  }

  /**
   * The suffix alone decides the tag; title, alt and rel are ignored for scripts. Any suffix not
   * listed raises IllegalStateException while the page renders.
   */
  protected String encode(String value){
    if(value.endsWith(".js")){
      return new StringBuffer("<script type=\"text/javascript\" src=\"")
        .append(value)
        .append("\" /></script>")
        .toString();
    }
    if(value.endsWith(".css")){
      return encodeStylesheet(value);
    }
    if(endsWith(value, IMAGE_TYPES)){
      return encodeImage(value);
    }
    throw new IllegalStateException("Unknown resource type");
  }

  /**
   * rel replaces the default "stylesheet". Example: rel "alternate stylesheet" and href "/a.css"
   * give <link rel="alternate stylesheet" type="text/css" href="/a.css" />.
   */
  private String encodeStylesheet(String value) {
    StringBuffer sb = new StringBuffer();

    sb.append("<link rel=\"");

    if(rel != null){
      sb.append(rel);
    }
    else{
      sb.append("stylesheet");
    }

    sb.append("\"");
    
    sb.append(" type=\"text/css\" href=\"");
    sb.append(value);
    sb.append("\" />");

    return sb.toString();
  }

  /**
   * rel, title and alt are each written only when non-null, in that order. An empty string still
   * yields an empty attribute.
   */
  private String encodeImage(String value) {
    StringBuffer sb = new StringBuffer();
    
    sb.append("<image src=\"");
    sb.append(value);
    sb.append("\"");

    if(rel != null){
      sb.append(" rel=\"");
      sb.append(rel);
      sb.append("\"");
    }

    if(title != null){
      sb.append(" title=\"");
      sb.append(title);
      sb.append("\"");
    }

    if(alt != null){
      sb.append(" alt=\"");
      sb.append(alt);
      sb.append("\"");
    }

    sb.append(" />");
    return sb.toString();
  }

  /**
   * Returns true at the first matching suffix; an empty array returns false.
   */
  private boolean endsWith(String value, String[] possibilites) {
    for(int i=0;i<possibilites.length;i++){
      if(value.endsWith(possibilites[i])){
        return true;
      }
    }
    return false;
  }

  public void setAlt(String alt) {
    this.alt = alt;
  }

  public void setRel(String rel) {
    this.rel = rel;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
