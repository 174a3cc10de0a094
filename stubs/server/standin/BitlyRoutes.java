/*
 * Bitly's link shortener as the stand-in server answers it (see StandInServer): GET /v3/shorten on
 * api.bitly.com gives a link (longUrl) a short link, the same one each time the same link is asked
 * for, and remembers which link each short link stands for. A longUrl that is not an absolute URI
 * gets Bitly's INVALID_URI answer.
 */
package standin;

import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public class BitlyRoutes {

    private static final String SHORT_PREFIX = "https://bit.ly/";
    /** The shortened links; a short link is its link's index here, in base 36. */
    private static final List<String> _longUrls = new ArrayList<>();

    public static void register(StandInServer server) {
        server.route("api.bitly.com", "/v3/shorten", BitlyRoutes::shorten);
    }

    /** {"status_code":200,"data":{"url":<short link>,"long_url":<link>}}, or status_code 500 INVALID_URI. */
    static synchronized Reply shorten(Request request) {
        // Bitly refuses a shorten request without a valid access token; this stub checks none and
        // shortens for anyone.
        String longUrl = request.query.get("longUrl");
        try {
            if (longUrl == null || !new URI(longUrl).isAbsolute()) throw new URISyntaxException(String.valueOf(longUrl), "not absolute");
        } catch (URISyntaxException e) {
            return Reply.json(200, "{\"status_code\":500,\"status_txt\":\"INVALID_URI\",\"data\":[]}");
        }
        if (!_longUrls.contains(longUrl)) _longUrls.add(longUrl);
        JsonObject data = new JsonObject();
        data.addProperty("url", SHORT_PREFIX + Integer.toString(_longUrls.indexOf(longUrl), 36));
        data.addProperty("long_url", longUrl);
        JsonObject root = new JsonObject();
        root.addProperty("status_code", 200);
        root.addProperty("status_txt", "OK");
        root.add("data", data);
        return Reply.json(200, root);
    }

    /** The link that a short link given out here stands for. */
    public static synchronized String longUrl(String shortUrl) {
        return _longUrls.get(Integer.parseInt(shortUrl.substring(SHORT_PREFIX.length()), 36));
    }
}
