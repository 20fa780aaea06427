/* Stand-in for WebSphere Portal's PUMA API (not served by any registry): only what WPS51UsermanagementService calls. */
package com.ibm.portal.um.exceptions;

public class PumaException extends Exception {

  private static final long serialVersionUID = 1L;

  public PumaException(String message) {
    super(message);
  }
}
