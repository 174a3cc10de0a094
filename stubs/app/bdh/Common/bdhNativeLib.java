/*
 * Stand-in for the app's native 3-D engine and its model store (a C++ library in the real app).
 * It is not rebuilt: it keeps downloaded models and textures in memory and reads a model stream in
 * the plain text format that the stand-in server writes, one entry a line:
 *   texture <path>                   a texture to fetch from Config.BASE_URL + path
 *   object <TAB> <layer> <TAB> <name>  an object of the model and the layer it belongs to
 * loadModel makes a stored model the one in the scene; EngineView, in place of the 3-D scene, draws a
 * plain placeholder shape with that model's name, and a band for each object of a shown layer, which a
 * tap selects (or, with the dissect tool on, takes away). The quiz members work over those objects.
 */
package bdh.Common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class bdhNativeLib {

    private static final Map<String, MyHumanContainer> _bookmarks = new HashMap<>();
    private static final Map<String, byte[]> _streams = new HashMap<>();
    private static final Map<String, byte[]> _textures = new HashMap<>();
    /** Key (title|sex) of the loaded model, whose stream is _streams.get(_loadedKey); null before the first load. */
    private static String _loadedKey;
    /** The loaded model's objects (name to layer) in stream order, and its layers' visibility (1 shown, 0 hidden). */
    private static final Map<String, String> _objects = new LinkedHashMap<>();
    private static HashMap<String, Integer> _layerVisibility = new LinkedHashMap<>();

    private static final Random _random = new Random();
    /** 0 name the highlighted object, 1 find the named object, -1 no quiz. */
    private static int _quizMode = -1;
    private static boolean _xray, _dissect;
    private static String[] _options = new String[0];
    /** The highlighted (mode 0) or wanted (mode 1) object, the object a tap selected, the one zoomed to. */
    private static String _correct, _selected, _focus;
    private static final LinkedList<String> _dissected = new LinkedList<>();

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
        _objects.clear();
        _layerVisibility = new LinkedHashMap<>();
        for (String line : new String(_streams.get(_loadedKey), StandardCharsets.UTF_8).split("\n")) {
            String[] entry = line.split("\t");
            if (entry.length == 3 && entry[0].equals("object")) {
                _objects.put(entry[2], entry[1]);
                _layerVisibility.put(entry[1], 1);
            }
        }
        resetScene();
        return true;
    }

    /** The loaded model's layer visibility, layer name to 1 (shown) or 0 (hidden); the view reads it as it draws. */
    public static HashMap<String, Integer> getAnatomyLayerVisibility() {
        return _layerVisibility;
    }

    public static void beginQuizMode(boolean on, int mode) {
        _quizMode = on ? mode : -1;
        _xray = false;
    }

    public static void setXrayMode(boolean on) {
        _xray = on;
    }

    public static void toggleDissectMode(boolean on) {
        _dissect = on;
    }

    public static void undoDissectButton() {
        if (!_dissected.isEmpty()) _dissected.removeLast();
    }

    /** Brings back the dissected objects, turns dissect off and clears the selection and zoom. */
    public static void resetScene() {
        _dissected.clear();
        _dissect = false;
        _selected = null;
        _focus = null;
    }

    /** count of the loaded model's object names in random order, one of them (picked at random) highlighted. */
    public static String[] getRandomizedObjectNames(int count) {
        List<String> names = new ArrayList<>(_objects.keySet());
        Collections.shuffle(names, _random);
        _options = names.subList(0, Math.min(count, names.size())).toArray(new String[0]);
        _correct = _options[_random.nextInt(_options.length)];
        return _options;
    }

    public static boolean checkSelectedAnswer(int index) {
        return _options[index].equals(_correct);
    }

    /** Finding an object, the one the view's tap selected; naming one, the answer at index. */
    public static String getSelectedObjectName(int index) {
        return _quizMode == 1 ? _selected : _options[index];
    }

    public static String getCorrectObjectName() {
        return _correct;
    }

    public static void zoomToSelectedIndex(int index) {
        _focus = getSelectedObjectName(index);
    }

    public static void zoomToCorrectAnswer() {
        _focus = _correct;
    }

    /** Picks one of the loaded model's objects at random as the one to find. */
    public static String getRandomizedObjectHardQuiz() {
        List<String> names = new ArrayList<>(_objects.keySet());
        _correct = names.get(_random.nextInt(names.size()));
        return _correct;
    }

    /** -1 nothing selected, 0 the selected object is not the one to find, 1 it is. */
    public static int checkSelectObjectHardQuiz() {
        return _selected == null ? -1 : _selected.equals(_correct) ? 1 : 0;
    }

    /** The objects the view shows: those of shown layers, less the dissected ones. */
    private static List<String> shownObjects() {
        List<String> shown = new ArrayList<>();
        for (Map.Entry<String, String> object : _objects.entrySet()) {
            if (Integer.valueOf(1).equals(_layerVisibility.get(object.getValue())) && !_dissected.contains(object.getKey())) {
                shown.add(object.getKey());
            }
        }
        return shown;
    }

    /**
     * The engine's view: a plain placeholder shape, the shown objects as bands one under the other over
     * the middle half of the view (highlighted or zoomed to yellow, selected red), and the loaded
     * model's title and sex.
     */
    public static class EngineView extends View {
        private static final float TOP = 0.15f, SPAN = 0.5f;
        private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public EngineView(Context context) {
            super(context);
        }

        /** The shown object drawn at height y, or null. */
        public String objectAt(float y) {
            List<String> shown = shownObjects();
            int i = (int) Math.floor((y / getHeight() - TOP) / SPAN * shown.size());
            return i >= 0 && i < shown.size() ? shown.get(i) : null;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                String object = objectAt(event.getY());
                if (_dissect && object != null) _dissected.add(object);
                else _selected = object;
                invalidate();
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight(), density = getResources().getDisplayMetrics().density;
            canvas.drawColor(Color.rgb(48, 48, 56));
            _paint.setColor(_loadedKey == null ? Color.GRAY : Color.rgb(224, 172, 150));
            canvas.drawOval(w * 0.3f, h * 0.2f, w * 0.7f, h * 0.7f, _paint);
            List<String> shown = shownObjects();
            _paint.setTextAlign(Paint.Align.CENTER);
            _paint.setTextSize(14 * density);
            for (int i = 0; i < shown.size(); i++) {
                String object = shown.get(i);
                float top = h * (TOP + SPAN * i / shown.size()), bottom = h * (TOP + SPAN * (i + 1) / shown.size()) - 2 * density;
                boolean highlighted = object.equals(_focus) || _quizMode == 0 && object.equals(_correct);
                _paint.setColor(highlighted ? Color.YELLOW : object.equals(_selected) ? Color.rgb(200, 40, 40) : Color.rgb(150, 90, 80));
                if (_xray && !highlighted) _paint.setAlpha(90);
                canvas.drawRect(w * 0.15f, top, w * 0.85f, bottom, _paint);
                _paint.setColor(highlighted ? Color.BLACK : Color.WHITE);
                canvas.drawText(object, w / 2, (top + bottom) / 2 + 5 * density, _paint);
            }
            _paint.setColor(Color.WHITE);
            _paint.setTextSize(18 * density);
            canvas.drawText(_loadedKey == null ? "No model loaded" : _loadedKey.replace("|", ", "), w / 2, h * 0.8f, _paint);
        }
    }
}
