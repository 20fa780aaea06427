/* Stand-in for WebSphere Portal's PUMA API (not served by any registry): only what WPS51UsermanagementService calls. */
package com.ibm.portal.um;

import com.ibm.portal.um.exceptions.PumaException;

public interface PumaController {

  User getCurrentUser() throws PumaException;
}
