/*
 * Builds HTTP Digest Authorization header values. Callers set credentials and request, pass the
 * server's challenge to parseChallenge, then call buildAuthorizationHeader, which raises the nonce
 * count and has computeResponse hash credentials, challenge values and request into the response
 * field. reset clears only challenge state; clear also wipes credentials and request.
 */
package SelneNor;

class DigestAuthenticator
{
    // Values given in server challenge.
    private String realm;
    private String qop;
    private String nonce;
    private String opaque;
    private String algorithm;

    // Client generated nonce.
    private String cnonce;

    // Count of how many times this cnonce has been used
    private int nonceCount;

    // Credentials for authentication.
    private String username;
    private String password;

    // Request parameters.
    private String uri;
    private String method;
    /**
     * Never null after clear or setRequest; hashed into A2 only when qop is auth-int.
     */
    private byte[] entityBody;

    /**
     * Keeps credentials and request data; the algorithm falls back to MD5.
     */
    public void reset ()
    {
        realm = "";
        qop = "";
        nonce = "";
        opaque = "";
        algorithm = "MD5";
        cnonce = "";
        nonceCount = 0;
    }

    /**
     * Also leaves username empty, so buildAuthorizationHeader returns an empty string until
     * credentials are set again.
     */
    public void clear ()
    {
        reset();

        username = "";
        password = "";
        uri = "";
        method = "";
        entityBody = new byte[0];
    }

    public DigestAuthenticator ()
    {
        clear();
    }

    public void setCredentials (
        String username, String password)
    {
        this.username = username;
        this.password = password;
    }

    public void setRequest (
        String method,
        String uri,
        byte[] entityBody)
    {
        this.method = method;
        this.uri = uri;
        this.entityBody = entityBody;
        if (this.entityBody == null)
        {
            this.entityBody = new byte[0];
        }
    }

    public void parseChallenge (
        String challenge)
    {
        // Any earlier nonce, cnonce and count are discarded before the new challenge is read.
        reset();

        qop = extractParam (challenge, "qop");
        algorithm = extractParam (challenge, "algorithm");
        if (algorithm.length() == 0)
        {
            // Default algorithm is MD5
            algorithm = "MD5";
        }
        realm = extractParam (challenge, "realm");
        nonce = extractParam (challenge, "nonce");
        opaque = extractParam (challenge, "opaque");

        if (qop.length() > 0)
        {
            // Keeps the first option that is auth or auth-int, e.g. "auth-int,auth" keeps
            // auth-int; if neither appears qop becomes empty and the response omits nc, cnonce and
            // qop.
            String[] options = StringUtils2.split(qop, true, ",");
            // If the server returned a list of qop values, select only a single value.
            qop = "";
            for (int i = 0; i < options.length; i++)
            {
                if (options[i].equals("auth") || options[i].equals("auth-int"))
                {
                    qop = options[i];
                    break;
                }
            }
        }

        // A cnonce starting with * is not generated here; the
        // preceding * is stripped off when it is used below.
        if (qop.length() > 0 && !cnonce.startsWith ("*"))
        {
            // Hashes the current time together with the challenge values so each challenge gets a
            // fresh cnonce; the count restarts at 0 and is 1 on the first header.
            cnonce = Long.toString (System.currentTimeMillis());
            cnonce = qop + algorithm + realm + nonce + opaque + cnonce;
            cnonce = hashMd5 (6, cnonce);
            nonceCount = 0;
        }
    }

    /**
     * Returns H(H(A1):nonce:nc:cnonce:qop:H(A2)), or H(H(A1):nonce:H(A2)) with no qop, where H is
     * hashMd5, A1 is username:realm:password (for MD5-sess, H of that:nonce:cnonce) and A2 is
     * method:uri plus :H(body) for auth-int.
     */
    public String computeResponse ()
    {
        // A cnonce with a leading * has it stripped off here.
        String a1;
        String a2;
        int hashAlgorithm = -1;
        String cnonceToUse = cnonce;

        if (cnonceToUse.startsWith ("*"))
        {
            cnonceToUse = cnonceToUse.substring (1);
        }

        a1 = "";

        // For an algorithm not starting with MD5, a1 stays empty and every hash call receives -1.
        if (algorithm.startsWith ("MD5"))
        {
            hashAlgorithm = 6;
            a1 = username + ":" + realm + ":" + password;
            if (algorithm.equals ("MD5-sess"))
            {
                a1 = hashMd5 (hashAlgorithm, a1) + ":" + nonce + ":" + cnonceToUse;
            }
        }

        a2 = method + ":" + uri;

        if (qop.equalsIgnoreCase ("auth-int"))
        {
            a2 = a2 + ":" + hashMd5 (hashAlgorithm, StringUtils2.bytesToString(entityBody));
        }

        String b1 = nonce + ":";
        if (qop.length() > 0)
        {
            // nc uses the current nonceCount, so it matches the nc that buildAuthorizationHeader
            // writes just before calling this.
            byte[] prefix = StringUtils2.toBytes(nonceCount, 4);
            prefix = StringUtils2.encode(8, prefix);
            String nc = StringUtils2.bytesToString(prefix);
            b1 = b1 + nc + ":" + cnonceToUse + ":" + qop + ":";
        }

        b1 = b1 + hashMd5 (hashAlgorithm, a2);
        String response = hashJoined (hashAlgorithm, hashMd5 (hashAlgorithm, a1), b1);

        return response;
    }

    public String buildAuthorizationHeader ()
    {
        if (username.length() == 0 || nonce.length() == 0)
        {
            // The authenticator hasn't been primed with credentials
            // or server challenge.
            return "";
        }

        StringBuffer header = new StringBuffer ("Digest username=\"" + username + "\"");
        String key;

        key = realm;
        header.append (", realm=\"" + key + "\"");

        if (qop.length() > 0)
        {
            header.append (", qop=\"" + qop + "\"");
        }

        key = algorithm;
        header.append (", algorithm=\"" + key + "\"");

        key = uri;
        header.append (", uri=\"" + key + "\"");

        key = nonce;
        header.append (", nonce=\"" + key + "\"");

        // Raised before computeResponse reads it so the nc sent and the nc hashed agree; each call
        // sends the next count.
        nonceCount++;
        byte[] prefix = StringUtils2.toBytes(nonceCount, 4);
        prefix = StringUtils2.encode(8, prefix);
        key = StringUtils2.bytesToString(prefix);
        header.append (", nc=" + key);

        // Strip off preceding * from cnonce here.
        key = cnonce;
        if (key.startsWith ("*"))
        {
            key = key.substring (1);
        }

        header.append (", cnonce=\"" + key + "\"");

        key = computeResponse();
        header.append (", response=\"" + key + "\"");

        key = opaque;
        if (key.length() > 0)
        {
            header.append (", opaque=\"" + key + "\"");
        }

        return header.toString();
    }

    /**
     * Returns the value after name=, without enclosing quotes, up to the first comma outside
     * quotes or the end, or "" if name= is absent. Example: in realm="a,b", nonce="xy" realm gives
     * a,b since the inner comma comes while numQuotes is 1, and nonce gives xy through the
     * end-of-header quote trim.
     */
    private static String extractParam (
        String header, String name)
    {
        boolean done = false;
        int numQuotes = 0;
        int start;
        int end = -1;

        // Assume param names can't be embedded e.g. username=" realm=\"" is not valid.
        int pos = header.indexOf (name + "=");
        if (pos == -1)
        {
            return "";
        }

        start = pos + name.length() + 1;

        if (header.charAt (start) == '"')
        {
            numQuotes++;
            start++;
        }

        pos = start;
        while (!done && pos < header.length())
        {
            switch (header.charAt (pos))
            {
            case '"':
                numQuotes--;
                break;

            case ',':
                // Delimits name/value pairs.
                if (numQuotes == 0)
                {
                    end = pos;
                    done = true;
                }

                // Drop the closing quote of a quoted value.
                if (end > 0 && header.charAt (end - 1) == '"')
                {
                    end--;
                }
                break;
            }

            pos++;
        }

        if (end == -1)
        {
            end = header.length();

            // Drop the closing quote of a quoted value at the end.
            if (end > start && header.charAt (end - 1) == '"')
            {
                end--;
            }
        }

        return header.substring (start, end);
    }

    /**
     * Converts the string to bytes, passes them through StringUtils2.encode with the given
     * algorithm code and then with code 8, and returns the result as a string.
     */
    private static String hashMd5 (int algorithm, String string)
    {
        byte[] hashed = StringUtils2.toBytes(string);
        hashed = StringUtils2.encode(algorithm, hashed);
        hashed = StringUtils2.encode(8, hashed);
        return StringUtils2.bytesToString(hashed);
    }

    private static String hashJoined (int algorithm, String left, String right)
    {
        return hashMd5 (algorithm, left + ":" + right);
    }
}
