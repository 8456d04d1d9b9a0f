/*
 * Exposes the headers of the record source returned by RequestContext2.get() as a named data item.
 * Reads come from the request headers and writes go to the response headers; a content-type write
 * is also copied onto the request's response. filter returns a fresh instance restricted by a
 * wildcard pattern.
 */
package SelneNor;

import java.util.Vector;

class HttpHeadersVariable extends SessionSource {

    public static final String HTTP_HEADERS_NAME = "_httpheaders";

    private RequestContext request = null;

    public HttpHeadersVariable(RequestContext request) {
        this.request = request;
        name = HTTP_HEADERS_NAME;
        store = RequestContext2.get();
    }

    public String namePattern = "*";

    @Override
    public DataItem filter(String namePattern, boolean isPred) {
	    HttpHeadersVariable filteredParamsVar = new HttpHeadersVariable(request);
        filteredParamsVar.namePattern = namePattern;
        return filteredParamsVar;
    }

    @Override
    public String getValue(String key, boolean isPred) {
        if (store != null) {
            return store.getRequestHeaders().get(key);
        }
        return null;
    }

    /**
     * Instance initializers run before the constructor body, so this null default does not undo
     * the store assigned there.
     */
    private RecordSource store = null;

    @Override
    public Vector getKeys(String filter, boolean isPred) {
        if (filter == null) {
            filter = "*";
        }
        Vector keys = new Vector();
        if (store != null) {
            String[] keysArray = store.getRequestHeaders().getNames();
            for (int i = 0; i < keysArray.length; i++) {
                String key = keysArray[i];
                // A header is listed only if it matches both this call's filter and this
                // instance's pattern; a null filter becomes "*".
                if (WildcardMatcher.matches(key, filter) && WildcardMatcher.matches(key, namePattern)) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    @Override
    public void setValue(String key, String value) {
        if (key.toLowerCase().equals("content-type")) {
            request.response.contentType = value;
        }
        if (store != null) {
            store.getResponseHeaders().set(key, value);
        }
    }
}
