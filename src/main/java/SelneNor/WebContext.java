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

	public WebContext(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response) {
		this.servletContext = servletContext;

		if (response != null)
			this.responseWrapper = new HttpResponseChannel(response);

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
	public ResourceUri getAppState() {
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

	@Override
	public String resolvePath(String filePath) {
		// extract the relative path
		String resolvedPath = filePath;
		if (filePath.startsWith("~"))
			resolvedPath = filePath.substring(1);

		// properly join the paths
		String base = servletContext.getRealPath("/");
		if (base == null)
			return resolvedPath;

		// get the absolute path
		File temp = new File(base, resolvedPath);
		String actualPath = temp.getAbsolutePath();
		if (actualPath == null)
			return resolvedPath;

		return actualPath;
	}
}
