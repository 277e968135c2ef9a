// Stand-in for the maker's web security library (not served by any registry): the request that
// SecurityFilter is serving on this thread, and the CSRF names that the filter was configured with.
package com.adventnet.iam.security;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class SecurityUtil {

	private static final ThreadLocal<HttpServletRequest> CURRENT_REQUEST = new ThreadLocal<>();

	static void setCurrentRequest(HttpServletRequest request) {
		if (request == null) {
			CURRENT_REQUEST.remove();
		} else {
			CURRENT_REQUEST.set(request);
		}
	}

	public static HttpServletRequest getCurrentRequest() {
		return CURRENT_REQUEST.get();
	}

	/** The request URI less the context path. */
	public static String getRequestPath(HttpServletRequest request) {
		return request.getRequestURI().substring(request.getContextPath().length());
	}

	public static String getCSRFParamName(HttpServletRequest request) {
		return (String) request.getAttribute(SecurityFilter.CSRF_PARAM_NAME);
	}

	/** The value of the CSRF cookie on the request, or null. */
	public static String getCSRFCookie(HttpServletRequest request) {
		String cookieName = (String) request.getAttribute(SecurityFilter.CSRF_COOKIE_NAME);
		if (cookieName != null && request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				if (cookieName.equals(cookie.getName())) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}
}
