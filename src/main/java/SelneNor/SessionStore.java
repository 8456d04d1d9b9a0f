/*
 * Exposes an HTTP session's attributes as a string key-value store. put saves the value as an
 * attribute, get returns the attribute's toString or null when it is absent, and getKeys lists the
 * attribute names.
 */
package SelneNor;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

// stores name-value pairs in a servlet session
class SessionStore implements KeyValueStore {
    private HttpSession session;

    public SessionStore(HttpSession session) {
        this.session = session;
    }

    @Override
    public String[] getKeys() {
        Enumeration enumer = session.getAttributeNames();
        int count = 0;
        while (enumer.hasMoreElements()) {
            enumer.nextElement();
            count++;
        }

        // The count used up the first enumeration, so a second one is requested to fill an array
        // of exactly that size.
        enumer = session.getAttributeNames();
        String[] keys = new String[count];
        count = 0;
        while (enumer.hasMoreElements()) {
            keys[count] = (String)(enumer.nextElement());
            count++;
        }
        return keys;
    }
    
    @Override
    public String get(String key) {
        Object val = session.getAttribute(key);
        if (val != null) {
            return val.toString();
        }        
        return null;           
    }

    @Override
    public void put(String key, String value) {
        session.setAttribute(key, value);        
    }    
}
