// Stand-in for the maker's web security library (not served by any registry): the filter that
// makes each request the current one while it is served. Its init-params csrfParamName and
// csrfCookieName give the CSRF parameter and cookie names.
package com.adventnet.iam.security;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class SecurityFilter implements javax.servlet.Filter {

	static final String CSRF_PARAM_NAME = "csrfParamName";
	static final String CSRF_COOKIE_NAME = "csrfCookieName";
	private String csrfParamName;
	private String csrfCookieName;

	@Override
	public void init(FilterConfig config) {
		csrfParamName = config.getInitParameter(CSRF_PARAM_NAME);
		csrfCookieName = config.getInitParameter(CSRF_COOKIE_NAME);
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		request.setAttribute(CSRF_PARAM_NAME, csrfParamName);
		request.setAttribute(CSRF_COOKIE_NAME, csrfCookieName);
		SecurityUtil.setCurrentRequest((HttpServletRequest) request);
		try {
			chain.doFilter(request, response);
		} finally {
			SecurityUtil.setCurrentRequest(null);
		}
	}
}
