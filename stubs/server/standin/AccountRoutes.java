/*
 * Stand-in for the account services of human.pelrivo.com (see StandInServer): users and their
 * sessions, profiles, premium status, mobile subscriptions, passwords, group codes and thumbnails,
 * kept in memory and seeded from accounts.json beside this file. reset() goes back to the seed.
 */
package standin;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class AccountRoutes {
    static final String HOST = "human.pelrivo.com";

    /** One account, as accounts.json spells it. */
    public static class User {
        public String email, password, first_name, last_name, grade_level, institution;
        /** A premium subscription bought on the web. */
        public boolean web_premium;
        public List<String> groups = new ArrayList<>();
        /** Mobile subscriptions, newest first: subscription_type, subscription_start_date, subscription_end_date, ... */
        public List<Map<String, String>> subscriptions = new ArrayList<>();
    }

    static class Group {
        String name, code;
    }

    static class Seed {
        List<User> users;
        List<Group> groups;
    }

    static final SimpleDateFormat DATE = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    static final Map<String, User> USERS = new LinkedHashMap<>();
    static final Map<String, Group> GROUPS = new HashMap<>();
    static final Map<String, String> SESSIONS = new HashMap<>();
    /** Emails a password reset was asked for, in order. */
    public static final List<String> RESETS = new ArrayList<>();

    public static void register(StandInServer server) {
        reset();
        server.route(HOST, "/ws/user/sign/in", request -> {
            User user = USERS.get(request.form.get("email"));
            if (user == null) return StandInServer.Reply.error(404, "No account uses this email address.");
            if (!user.password.equals(request.form.get("password")))
                return StandInServer.Reply.error(401, "The password is not correct for this account.");
            return session(user);
        });
        server.route(HOST, "/ws/user/sign/up", request -> {
            Map<String, String> form = request.form;
            if (empty(form.get("email")) || empty(form.get("password")))
                return StandInServer.Reply.error(400, "An email address and a password are required.");
            if (USERS.containsKey(form.get("email")))
                return StandInServer.Reply.error(409, "An account already exists for this email address.");
            User user = new User();
            user.email = form.get("email");
            user.password = form.get("password");
            user.first_name = form.get("first_name");
            user.last_name = form.get("last_name");
            user.grade_level = form.get("grade_level");
            user.institution = "";
            USERS.put(user.email, user);
            return session(user);
        });
        server.route(HOST, "/ws/user/profile", request -> {
            User user = signedIn(request);
            if (user == null) return notSignedIn();
            if (request.method.equals("POST")) {
                Map<String, String> form = request.form;
                if (form.containsKey("first_name")) user.first_name = form.get("first_name");
                if (form.containsKey("last_name")) user.last_name = form.get("last_name");
                if (form.containsKey("grade_level")) user.grade_level = form.get("grade_level");
                if (form.containsKey("institution")) user.institution = form.get("institution");
            }
            return StandInServer.Reply.json(200, profile(user));
        });
        server.route(HOST, "/ws/user/is/signed-in", request -> {
            User user = signedIn(request);
            if (user == null) return notSignedIn();
            if (!user.groups.isEmpty()) return StandInServer.Reply.json(200, status("enterprise"));
            if (user.web_premium) return StandInServer.Reply.json(200, status("premium"));
            return StandInServer.Reply.error(402, "No premium subscription.");
        });
        server.route(HOST, "/ws/professional/mobile/subscription", request -> {
            User user = signedIn(request);
            if (user == null) return notSignedIn();
            if (request.method.equals("POST")) {
                if (empty(request.form.get("purchase_token")))
                    return StandInServer.Reply.error(400, "A purchase token is required.");
                Map<String, String> bought = new LinkedHashMap<>(request.form);
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(Long.parseLong(request.form.get("purchase_time")));
                bought.put("subscription_type", "Premium - Mobile Only");
                bought.put("subscription_start_date", DATE.format(time.getTime()));
                time.add(Calendar.YEAR, 1);
                bought.put("subscription_end_date", DATE.format(time.getTime()));
                user.subscriptions.add(0, bought);
                return StandInServer.Reply.json(200, bought);
            }
            List<Map<String, Object>> replies = new ArrayList<>();
            for (Map<String, String> subscription : user.subscriptions) {
                Map<String, Object> reply = new LinkedHashMap<String, Object>(subscription);
                Date end = parse(subscription.get("subscription_end_date"));
                reply.put("subscription_is_active", end.after(new Date()));
                replies.add(reply);
            }
            return StandInServer.Reply.json(200, replies);
        });
        server.route(HOST, "/ws/user/password/change", request -> {
            User user = signedIn(request);
            if (user == null) return notSignedIn();
            Map<String, String> form = request.form;
            if (!user.password.equals(form.get("current_password")))
                return StandInServer.Reply.error(403, "Your current password is not correct.");
            if (empty(form.get("new_password")) || !form.get("new_password").equals(form.get("confirm_new_password")))
                return StandInServer.Reply.error(400, "The new password is empty or does not match its confirmation.");
            user.password = form.get("new_password");
            return StandInServer.Reply.json(200, "{}");
        });
        server.route(HOST, "/ws/user/password/forgot", request -> {
            String email = request.form.get("email");
            if (!USERS.containsKey(email)) return StandInServer.Reply.error(404, "No account uses this email address.");
            RESETS.add(email);
            return StandInServer.Reply.json(200, "{}");
        });
        server.route(HOST, "/ws/enterprise/user/add", request -> {
            User user = signedIn(request);
            if (user == null) return notSignedIn();
            Group group = GROUPS.get(request.form.get("group_code"));
            if (group == null) return StandInServer.Reply.error(404, "No group has the code " + request.form.get("group_code") + ".");
            if (!user.groups.contains(group.name)) user.groups.add(group.name);
            Map<String, String> reply = new HashMap<>();
            reply.put("organization_name", group.name);
            return StandInServer.Reply.json(200, reply);
        });
        StandInServer.Handler thumbnail = request -> {
            String name = request.path.endsWith("/bookmarks") ? request.query.get("eid") : request.query.get("dn");
            if (empty(name)) return StandInServer.Reply.error(404, "No thumbnail.");
            return new StandInServer.Reply(200, "image/png", StandInServer.resource("thumbnail.png"));
        };
        server.route(HOST, "/thumbnails", thumbnail);
        server.route(HOST, "/thumbnails/bookmarks", thumbnail);
    }

    /** Back to the seed state: the seeded users and groups, no sessions, no reset requests. */
    public static synchronized void reset() {
        try {
            Seed seed = StandInServer.seed("accounts.json", Seed.class);
            USERS.clear();
            GROUPS.clear();
            SESSIONS.clear();
            RESETS.clear();
            for (User user : seed.users) USERS.put(user.email, user);
            for (Group group : seed.groups) GROUPS.put(group.code, group);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static User user(String email) {
        return USERS.get(email);
    }

    /** Opens a session for a user, as a third-party provider's sign-in does, and returns its uid. */
    public static String signIn(String email) {
        String uid = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(uid, email);
        return uid;
    }

    private static StandInServer.Reply session(User user) {
        return StandInServer.Reply.json(200, profile(user)).header("Set-Cookie", "uid=" + signIn(user.email) + "; Path=/");
    }

    private static User signedIn(StandInServer.Request request) {
        String email = SESSIONS.get(request.cookie("uid"));
        return email == null ? null : USERS.get(email);
    }

    private static StandInServer.Reply notSignedIn() {
        return StandInServer.Reply.error(401, "Please sign in.");
    }

    private static Map<String, Object> profile(User user) {
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("email", user.email);
        profile.put("first_name", user.first_name);
        profile.put("last_name", user.last_name);
        profile.put("grade_level", user.grade_level);
        profile.put("institution", user.institution);
        List<Map<String, String>> organizations = new ArrayList<>();
        for (String name : user.groups) {
            Map<String, String> group = new HashMap<>();
            group.put("name", name);
            organizations.add(group);
        }
        profile.put("organizations", organizations);
        return profile;
    }

    private static Map<String, String> status(String status) {
        Map<String, String> reply = new HashMap<>();
        reply.put("status", status);
        return reply;
    }

    private static Date parse(String date) {
        try {
            return DATE.parse(date);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
