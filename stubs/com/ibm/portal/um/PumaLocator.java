/* Stand-in for WebSphere Portal's PUMA API (not served by any registry): only what WPS51UsermanagementService calls. */
package com.ibm.portal.um;

import com.ibm.portal.um.exceptions.PumaException;

import java.util.List;

public interface PumaLocator {

  /** The groups the principal is a member of. */
  List findGroupsByPrincipal(Principal principal, boolean nested) throws PumaException;
}
