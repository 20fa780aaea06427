/* Stand-in for WebSphere Portal's PUMA API (not served by any registry): only what WPS51UsermanagementService calls. */
package com.ibm.portal.um;

import com.ibm.portal.um.exceptions.PumaException;

import java.util.List;
import java.util.Map;

public interface PumaProfile {

  User getCurrentUser() throws PumaException;

  /** The values of the named attributes that the principal has. */
  Map getAttributes(Principal principal, List attributeNames) throws PumaException;
}
