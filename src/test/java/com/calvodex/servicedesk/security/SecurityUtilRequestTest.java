/*
 * The servlet logs a remote command, then answers with the CSRF parameter name, the CSRF value and
 * the client address joined by bars. A handler on the RemoteCommandMonitoring logger captures each
 * record, so a test can compare its parameters with the request it sent.
 */
package com.calvodex.servicedesk.security;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.iam.security.SecurityFilter;
import com.calvodex.mdh.MDHThreadLocal;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The request jobs, in a servlet that embedded Tomcat serves behind the security filter. */
class SecurityUtilRequestTest {

	/**
	 * A copy-on-write list, because records are added on Tomcat's request threads while the test
	 * thread reads and clears it.
	 */
	private static final List<LogRecord> LOGGED = new CopyOnWriteArrayList<>();
	/**
	 * Held in a static field so the logger, and the handler added to it, stay reachable for the
	 * whole run.
	 */
	private static final Logger REMOTE_COMMAND_LOGGER = Logger.getLogger("RemoteCommandMonitoring");
	private static Tomcat tomcat;

	@BeforeAll
	static void start(@TempDir Path baseDir) throws Exception {
		REMOTE_COMMAND_LOGGER.addHandler(new Handler() {
			public void publish(LogRecord record) { LOGGED.add(record); }
			public void flush() { }
			public void close() { }
		});
		tomcat = new Tomcat();
		tomcat.setBaseDir(baseDir.toString());
		// Port 0 lets the system pick a free port, and get() reads the real one back from the
		// connector.
		tomcat.setPort(0);
		Context context = tomcat.addContext("/sdp", null);
		FilterDef filterDef = new FilterDef();
		filterDef.setFilterName("security");
		filterDef.setFilter(new SecurityFilter());
		// The filter gets the same CSRF parameter and cookie names that SecurityUtil uses, so both
		// read the same values.
		filterDef.addInitParameter("csrfParamName", SecurityUtil.CSRF_PARAM_NAME);
		filterDef.addInitParameter("csrfCookieName", SecurityUtil.CSRF_COOKIE_NAME);
		context.addFilterDef(filterDef);
		FilterMap filterMap = new FilterMap();
		filterMap.setFilterName("security");
		filterMap.addURLPattern("/*");
		context.addFilterMap(filterMap);
		Tomcat.addServlet(context, "jobs", new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
				// The user is set on the request thread itself, because MDHThreadLocal values do
				// not cross threads.
				MDHThreadLocal.setUserId(9L);
				SecurityUtil.logRemoteCommand("Backup", "backup.sh");
				SecurityUtil util = SecurityUtil.getInstance();
				response.getWriter().print(util.getCSRFParamName(request) + "|" + util.getCSRFParamValue(request) + "|" + SecurityUtil.getClientIP(request));
			}
		});
		context.addServletMappingDecoded("/api/*", "jobs");
		// getConnector creates the default connector when none exists; without one, start would
		// open no port.
		tomcat.getConnector();
		tomcat.start();
	}

	@AfterAll
	static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	private static String get(String... headers) throws Exception {
		URI uri = URI.create("http://localhost:" + tomcat.getConnector().getLocalPort() + "/sdp/api/run");
		HttpRequest.Builder request = HttpRequest.newBuilder(uri);
		if (headers.length > 0) {
			// Headers are given as name and value pairs, as HttpRequest.Builder.headers expects.
			request.headers(headers);
		}
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	void requestFacts() throws Exception {
		// The cookie value becomes the CSRF value, and the first X-Forwarded-For address is taken
		// as the client IP. With no headers the value is null and the IP is the connected loopback
		// address.
		assertEquals("sdpcsrfparam|abc123|203.0.113.7", get("Cookie", "sdpcsrfcookie=abc123", "X-Forwarded-For", "203.0.113.7, 198.51.100.2"));
		assertEquals("sdpcsrfparam|null|127.0.0.1", get());
	}

	@Test
	void remoteCommandIsLoggedWithUserPathAndConnectedAddress() throws Exception {
		LOGGED.clear();
		get("X-Forwarded-For", "203.0.113.7");
		// The parameters are command, user, request path, connected address and name. The
		// forwarded header plays no part here, unlike in getClientIP.
		assertArrayEquals(new Object[] {"backup.sh", 9L, "/api/run", "127.0.0.1", "Backup"}, LOGGED.get(0).getParameters());

		LOGGED.clear();
		// Outside a request there is no user, and the path and address fall back to NA.
		SecurityUtil.logRemoteCommand("Backup", "backup.sh");
		assertArrayEquals(new Object[] {"backup.sh", null, "NA", "NA", "Backup"}, LOGGED.get(0).getParameters());
	}
}
