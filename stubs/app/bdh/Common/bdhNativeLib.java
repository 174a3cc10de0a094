/*
 * Stand-in for the app's native 3-D engine and its model store (a C++ library in the real app).
 * It is not rebuilt: it keeps downloaded models and textures in memory and reads a model stream in
 * the plain text format that the stand-in server writes, one entry a line:
 *   texture <path>                   a texture to fetch from Config.BASE_URL + path
 *   object <TAB> <layer> <TAB> <name>  an object of the model and the layer it belongs to
 */
package bdh.Common;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class bdhNativeLib {

    private static final Map<String, MyHumanContainer> _bookmarks = new HashMap<>();
    private static final Map<String, byte[]> _streams = new HashMap<>();
    private static final Map<String, byte[]> _textures = new HashMap<>();

    public static String[] getBookmarkTextureList(byte[] stream, double streamSize) {
        List<String> textures = new ArrayList<>();
        for (String line : new String(stream, StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("texture ")) {
                textures.add(line.substring("texture ".length()).trim());
            }
        }
        return textures.toArray(new String[0]);
    }

    public static void insertOrUpdateTextureRow(String path, byte[] data, float size) {
        _textures.put(path, data);
    }

    public static void insertBookmarkRow(String title, String sex, String streamUrl, String shareUrl, String category,
                                         byte[] stream, String description, String embeddedUrl, double streamSize,
                                         int order, String createDateTime, String author, float price,
                                         String uniqueId, String type) {
        String key = title + "|" + sex;
        _bookmarks.put(key, new MyHumanContainer(uniqueId, title, sex, uniqueId, description, embeddedUrl, shareUrl,
                category, price, order));
        _streams.put(key, stream);
    }

    public static MyHumanContainer getMyHumanItemByTitle(String title, String sex) {
        return _bookmarks.get(title + "|" + sex);
    }
}
