/*
 * Rejects any URI whose path or full string form does not begin with exactly one slash, throwing a
 * RuntimeException; string input is parsed with URI.create and then checked through the URI
 * overload.
 */
package ch.veltavan.util.uri;

import java.net.URI;

public class UriChecker
{

    private static final String EXCEPTION_MSG = "Only relative paths are allowed";

    /**
     *
     * @param url The URL path for example /restService/person
     */
    public static void checkUrl(String url)
    {
        URI uri = URI.create(url);
        checkUrl(uri);
    }

    public static void checkUrl(URI uri)
    {
        checkIsPathValid(uri.getPath());
        // The full string is checked too: "//host/x" has the path "/x", which passes, but its
        // string form starts with "//" and fails.
        checkIsPathValid(uri.toString());
    }


    private static void checkIsPathValid(String url)
    {
        if(!url.startsWith("/"))
        {
            throw new RuntimeException(EXCEPTION_MSG);
        }
        if (url.length() > 1)
        {
	        char secondChar = url.charAt(1);
	        // A leading "//" marks a network path with a host, so it is rejected.
	        if (secondChar == '/')
	        {
	            throw new RuntimeException(EXCEPTION_MSG);
	        }
        }
    }
}
