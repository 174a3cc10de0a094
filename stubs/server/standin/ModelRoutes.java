/*
 * The model routes of the stand-in server (see StandInServer): the catalogue searches on
 * models.example, the model streams, and their textures on app.anatomy-app.example, all from the
 * catalogue models.json beside this file. A model comes in each sex it lists, with the id
 * "<id>-<sex>". Its stream is plain text in the format bdhNativeLib reads: a "texture <path>" line
 * per layer, then an "object <TAB> <layer> <TAB> <name>" line per object. Every texture is the
 * placeholder image thumbnail.png.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public class ModelRoutes {

    static class Catalogue {
        String author, created;
        List<Model> models;
    }

    static class Model {
        String id, title, category, medline, description;
        List<String> tags, sexes;
        LinkedHashMap<String, List<String>> layers;
        double cost;
    }

    private static Catalogue _catalogue;

    public static void register(StandInServer server) {
        try {
            _catalogue = StandInServer.seed("models.json", Catalogue.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.route("models.example", "/search/*", ModelRoutes::search);
        server.route("models.example", "/streams/*", ModelRoutes::stream);
        server.route("app.anatomy-app.example", "/textures/*", ModelRoutes::texture);
    }

    /**
     * /search/{anatomy,conditions,bookmarks}[/<tag>]?q=<words>[&m=<Medline system>]: the models of
     * that category (and tag, and system) in whose title, tags, category or sex each query word
     * begins a word, as {"results":[item,...]}.
     */
    static Reply search(Request request) {
        String[] path = request.path.split("/");
        String category = path[2].replaceFirst("s$", ""), tag = path.length > 3 ? path[3] : null;
        String medline = request.query.get("m"), query = request.query.getOrDefault("q", "");
        JsonArray results = new JsonArray();
        for (Model model : _catalogue.models) {
            for (String sex : model.sexes) {
                if (model.category.equals(category) && (tag == null || model.tags.contains(tag))
                        && (medline == null || medline.equals(model.medline))
                        && matches(model.title + " " + model.tags + " " + category + " " + sex, query)) {
                    results.add(item(model, sex));
                }
            }
        }
        JsonObject root = new JsonObject();
        root.add("results", results);
        return Reply.json(200, root);
    }

    private static boolean matches(String text, String query) {
        String[] words = text.toLowerCase(Locale.ROOT).split("[^a-z0-9]+");
        for (String wanted : query.toLowerCase(Locale.ROOT).split("[^a-z0-9]+")) {
            boolean found = wanted.isEmpty();
            for (String word : words) found |= word.startsWith(wanted);
            if (!found) return false;
        }
        return true;
    }

    private static JsonObject item(Model model, String sex) {
        String id = model.id + "-" + sex;
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("title", model.title);
        item.addProperty("sex", sex);
        item.addProperty("description", model.description);
        item.addProperty("author", _catalogue.author);
        item.addProperty("category", model.category);
        item.addProperty("embed_url", "/embed/" + id);
        item.addProperty("share_url", "/share/" + id);
        item.addProperty("stream_url", "/streams/" + id);
        item.addProperty("create_date_time", _catalogue.created);
        item.addProperty("cost", model.cost);
        return item;
    }

    /** The model of an id "<id>-<sex>", or null. */
    private static Model find(String id) {
        int dash = id == null ? -1 : id.lastIndexOf('-');
        for (Model model : _catalogue.models) {
            if (dash > 0 && model.id.equals(id.substring(0, dash)) && model.sexes.contains(id.substring(dash + 1))) {
                return model;
            }
        }
        return null;
    }

    private static String texturePath(Model model, String layer) {
        return "/textures/" + model.id + "/" + layer.toLowerCase(Locale.ROOT).replace(' ', '-') + ".png";
    }

    /** /streams/<id>: the model's stream. */
    static Reply stream(Request request) {
        Model model = find(request.path.substring("/streams/".length()));
        if (model == null) return Reply.error(404, "No such stream: " + request.path);
        StringBuilder text = new StringBuilder();
        for (String layer : model.layers.keySet()) text.append("texture ").append(texturePath(model, layer)).append('\n');
        for (Map.Entry<String, List<String>> layer : model.layers.entrySet()) {
            for (String name : layer.getValue()) {
                text.append("object\t").append(layer.getKey()).append('\t').append(name).append('\n');
            }
        }
        return new Reply(200, "application/octet-stream", text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** /textures/<model id>/<layer>.png: a texture that a model's stream names. */
    static Reply texture(Request request) throws IOException {
        for (Model model : _catalogue.models) {
            for (String layer : model.layers.keySet()) {
                if (texturePath(model, layer).equals(request.path)) {
                    return new Reply(200, "image/png", StandInServer.resource("thumbnail.png"));
                }
            }
        }
        return Reply.error(404, "No such texture: " + request.path);
    }
}
