/* Stand-in for WebSphere Portal's PUMA API (not served by any registry): only what WPS51UsermanagementService calls. */
package com.ibm.portal.um;

import javax.servlet.ServletRequest;

public interface PumaHome {

  PumaProfile getProfile(ServletRequest request);

  PumaController getController(ServletRequest request);

  PumaLocator getLocator(ServletRequest request);
}
