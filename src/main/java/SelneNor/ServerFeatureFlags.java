/*
 * Answers whether a numbered feature is on. isDesktopServer checks whether the SERVER_SOFTWARE
 * header of the current request context starts with a fixed prefix, and returns false when there
 * is no context. isFeatureEnabled turns ids 2, 3, 4, 5, 7, 8, 10 and 12 on unconditionally, id 1
 * only when not on a desktop server and id 9 only when on one. Every other id is off.
 */
package SelneNor;

public class ServerFeatureFlags {
    static final int FEATURE_ID_9 = 9;
    static final int FEATURE_ID_10 = 10;
    static final int FEATURE_ID_4 = 4;
    public static final int FEATURE_ID_12 = 12;
    static final int FEATURE_ID_2 = 2;
    static final int FEATURE_ID_3 = 3;
    static final int FEATURE_ID_8 = 8;
    static final int FEATURE_ID_1 = 1;
    static final int FEATURE_ID_5 = 5;
    static final int FEATURE_ID_7 = 7;
    static final int FEATURE_ID_11 = 11;

    static boolean isDesktopServer() {
        RecordSource httpContext = RequestContext2.get();
        if (httpContext == null) 
            return false;

        KeyValueStore header = httpContext.getHeader();
        String header_val = header.getValue("SERVER_SOFTWARE");
        // A prefix match, so any text after the fixed prefix still counts as a desktop server.
        if (header_val.startsWith("Example Desktop Server"))
            return true;

        return false;
    }

    static boolean isFeatureEnabled(int id) {
        boolean result = false;
        switch (id) {
            case FEATURE_ID_1 :
                result = true;
                if (isDesktopServer())
                    result = false; 
                break;
            case FEATURE_ID_2 :
                result = true;
                break;
            case FEATURE_ID_3 :
                result = true;
                break;
            case FEATURE_ID_8 :
                result = true;
                break;
            case FEATURE_ID_4 :
                result = true;
                break;
            case FEATURE_ID_5 :
                result = true;
                break;
            case FEATURE_ID_7 :
                result = true;
                break;
            case FEATURE_ID_9 :
                if (isDesktopServer())
                    result = true;
                else 
                    result = false;
                break;
            case FEATURE_ID_10 :
                result = true;
                break;
            case FEATURE_ID_12 :
                result = true;
                break;
            // FEATURE_ID_11 has no case of its own, so it lands here and is off.
            default :
                result = false;
        }
        return result;
    }

}
