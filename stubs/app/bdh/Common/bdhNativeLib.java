/*
 * Stand-in for the app's native 3-D engine and its model store (a C++ library in the real app).
 * It is not rebuilt: it keeps downloaded models and textures in memory and reads a model stream in
 * the plain text format that the stand-in server writes, one entry a line:
 *   texture <path>                   a texture to fetch from Config.BASE_URL + path
 *   object <TAB> <layer> <TAB> <name>  an object of the model and the layer it belongs to
 * loadModel makes a stored model the one in the scene; EngineView, in place of the 3-D scene, draws a
 * plain placeholder shape with that model's name.
 */
package bdh.Common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class bdhNativeLib {

    private static final Map<String, MyHumanContainer> _bookmarks = new HashMap<>();
    private static final Map<String, byte[]> _streams = new HashMap<>();
    private static final Map<String, byte[]> _textures = new HashMap<>();
    /** Key (title|sex) of the loaded model, whose stream is _streams.get(_loadedKey); null before the first load. */
    private static String _loadedKey;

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

    /** Loads a stored model into the scene; false, and the scene unchanged, when it is not stored. */
    public static boolean loadModel(String title, String sex) {
        if (getMyHumanItemByTitle(title, sex) == null) return false;
        _loadedKey = title + "|" + sex;
        return true;
    }

    /** The engine's view: a plain placeholder shape and the loaded model's title and sex. */
    public static class EngineView extends View {
        private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public EngineView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            canvas.drawColor(Color.rgb(48, 48, 56));
            _paint.setColor(_loadedKey == null ? Color.GRAY : Color.rgb(224, 172, 150));
            canvas.drawOval(w * 0.3f, h * 0.2f, w * 0.7f, h * 0.7f, _paint);
            _paint.setColor(Color.WHITE);
            _paint.setTextAlign(Paint.Align.CENTER);
            _paint.setTextSize(18 * getResources().getDisplayMetrics().density);
            canvas.drawText(_loadedKey == null ? "No model loaded" : _loadedKey.replace("|", ", "), w / 2, h * 0.8f, _paint);
        }
    }
}
