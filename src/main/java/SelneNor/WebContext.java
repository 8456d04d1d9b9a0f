/*
 * Adapts a servlet context, request and response to the RecordSource interface. Context
 * attributes, the existing session, user identity and path resolution come from the servlet
 * objects. Headers, CGI-style variables and cookies are exposed as key-value stores: most are
 * snapshots copied at call time, while the response headers and cookie writes go to the live
 * response.
 */
package SelneNor;

import java.io.File;
import java.security.Principal;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebContext implements RecordSource {
	private ServletContext servletContext;
	private HttpRequestState appState;
	private HttpResponseChannel responseWrapper;
	private HttpServletRequest request;
	private SessionStore session;
	private HttpServletResponse response;

	public WebContext(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response) {
		this.servletContext = servletContext;

		this.response = response;
		// With a null response, responseWrapper stays null, so getResponse returns null.
		if (response != null)
			this.responseWrapper = new HttpResponseChannel(response);

		// The session is wrapped only when one already exists. getSession(false) does not create
		// one, so getSession can return null.
		if (request != null) {
			this.request = request;
			appState = new HttpRequestState(request, response, this.servletContext);

			// only create the session if it already exists
			if (request.getSession(false) != null)
				session = new SessionStore(request.getSession());
		}
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	public Object getAttribute(String key) {
		return servletContext.getAttribute(key);
	}

	public void setAttribute(String key, Object value) {
		servletContext.setAttribute(key, value);
	}

	public void removeAttribute(String key) {
		servletContext.removeAttribute(key);
	}

	@Override
	public String getAuthType() {
		return request.getAuthType();
	}

	@Override
	public SourceUri getAppState() {
		return appState;
	}

	@Override
	public ReadWriteChannel getResponse() {
		return responseWrapper;
	}

	@Override
	public KeyValueStore getSession() {
		return session;
	}

	@Override
	public String getUserName() {
		Principal p = request.getUserPrincipal();
		if (p != null)
			return p.getName();
		return null;
	}

	@Override
	public boolean isAuthenticated() {
		return getUserName() != null;
	}

	@Override
	public boolean isUserInRole(String role) {
		return request.isUserInRole(role);
	}

	/**
	 * A leading "~" is dropped and the rest is joined to the application root. For example,
	 * "~/data/x.xml" under root "/srv/app/" gives "/srv/app/data/x.xml".
	 */
	@Override
	public String resolvePath(String filePath) {
		// extract the relative path
		String resolvedPath = filePath;
		if (filePath.startsWith("~"))
			resolvedPath = filePath.substring(1);

		// properly join the paths
		String base = servletContext.getRealPath("/");
		// When the container gives no real path for the root, the stripped relative path is
		// returned unchanged.
		if (base == null)
			return resolvedPath;

		// get the absolute path
		File temp = new File(base, resolvedPath);
		String actualPath = temp.getAbsolutePath();
		if (actualPath == null)
			return resolvedPath;

		return actualPath;
	}

	/** A store over fixed name-value pairs; what is put is kept with them. */
	private static class MapStore implements KeyValueStore {
		/**
		 * Insertion order is kept. Keys are stored case-sensitively, but get matches
		 * case-insensitively.
		 */
		private final java.util.LinkedHashMap<String, String> values = new java.util.LinkedHashMap<String, String>();

		@Override
		public String[] getKeys() {
			return values.keySet().toArray(new String[0]);
		}

		@Override
		public String get(String key) {
			// This is a linear scan that returns the first key equal ignoring case. If both "Host"
			// and "host" were put, get("HOST") returns the value put first.
			for (java.util.Map.Entry<String, String> e : values.entrySet())
				if (e.getKey().equalsIgnoreCase(key))
					return e.getValue();
			return null;
		}

		@Override
		public void put(String key, String value) {
			values.put(key, value);
		}
	}

	@Override
	public KeyValueStore getRequestHeaders() {
		// A copy taken at call time, so put on the result never reaches the request. For a
		// repeated header name, getHeader supplies only the first value.
		MapStore headers = new MapStore();
		if (request != null)
			for (java.util.Enumeration e = request.getHeaderNames(); e != null && e.hasMoreElements();) {
				String name = (String) e.nextElement();
				headers.put(name, request.getHeader(name));
			}
		return headers;
	}

	@Override
	public KeyValueStore getResponseHeaders() {
		// The store works on the live response. When there is no response wrapper, it reads as
		// empty and ignores puts.
		final HttpServletResponse response = responseWrapper == null ? null : this.response;
		return new KeyValueStore() {
			@Override
			public String[] getKeys() {
				return response == null ? new String[0] : response.getHeaderNames().toArray(new String[0]);
			}

			@Override
			public String get(String key) {
				return response == null ? null : response.getHeader(key);
			}

			@Override
			public void put(String key, String value) {
				if (response != null)
					response.setHeader(key, value);
			}
		};
	}

	@Override
	public KeyValueStore getHeader() {
		// A QUERY_STRING entry is stored as null when the request has no query string.
		MapStore vars = new MapStore();
		if (servletContext != null)
			vars.put("SERVER_SOFTWARE", servletContext.getServerInfo());
		if (request != null) {
			vars.put("REMOTE_ADDR", request.getRemoteAddr());
			vars.put("REQUEST_METHOD", request.getMethod());
			vars.put("SERVER_NAME", request.getServerName());
			vars.put("SERVER_PORT", String.valueOf(request.getServerPort()));
			vars.put("QUERY_STRING", request.getQueryString());
		}
		return vars;
	}

	@Override
	public KeyValueStore reader() {
		MapStore cookies = new MapStore();
		// Cookies are copied at call time; a request without cookies gives an empty store.
		javax.servlet.http.Cookie[] all = request == null ? null : request.getCookies();
		if (all != null)
			for (int i = 0; i < all.length; i++)
				cookies.put(all[i].getName(), all[i].getValue());
		return cookies;
	}

	@Override
	public KeyValueStore writer() {
		// Each call takes a fresh cookie snapshot, so values put through one writer are not seen
		// by a later reader or writer call.
		final KeyValueStore sent = reader();
		return new KeyValueStore() {
			@Override
			public String[] getKeys() {
				return sent.getKeys();
			}

			@Override
			public String get(String key) {
				return sent.get(key);
			}

			@Override
			public void put(String key, String value) {
				// The snapshot is updated for this store's own reads, and a cookie is added to the
				// response when one exists.
				sent.put(key, value);
				if (response != null)
					response.addCookie(new javax.servlet.http.Cookie(key, value));
			}
		};
	}

	@Override
	public String getRequestUrl() {
		// Returns an empty string, not null, when there is no request or no URL.
		return request == null || request.getRequestURL() == null ? "" : request.getRequestURL().toString();
	}
}
