/* Stand-in for WebSphere Portal's PUMA API (not served by any registry): only what WPS51UsermanagementService calls. */
package com.ibm.portal.um;

public interface Group extends Principal {
}
