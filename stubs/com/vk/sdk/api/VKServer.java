/* Stand-in for VK's API servers (unreachable here), behind the VK SDK stand-in: answers from catalogue.json. */
package com.vk.sdk.api;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * The catalogue's user, audio and lists; the user's own audio is kept per session and changed by
 * audio.add and audio.delete.
 */
public final class VKServer {
    private static JSONObject sCatalogue;
    private static VKAccessToken sSession;
    private static List<JSONObject> sMine;

    private VKServer() {
    }

    /** Id of the catalogue's user. */
    public static String userId() {
        return catalogue().optJSONObject("user").optString("id");
    }

    /** Answers a call with VK's reply ({"response": ...}) or a VKError. */
    static Object answer(String method, VKParameters p) throws JSONException {
        VKAccessToken token = VKSdk.getAccessToken();
        if (token == null) {
            return new VKError(5, "User authorization failed: no access_token passed.");
        }
        JSONObject c = catalogue();
        // The user's audio is rebuilt from the catalogue's "my" list whenever the session token
        // changes, so audio.add and audio.delete last only one session, whereas VK keeps them on
        // the account.
        if (token != sSession) {
            sSession = token;
            sMine = pick(c.getJSONArray("my"));
        }
        int user = Integer.parseInt(userId());
        Object response;
        switch (method) {
            case "audio.get":
                response = page(sMine, p);
                break;
            case "audio.getRecommendations":
                response = page(pick(c.getJSONArray("recommendations")), p);
                break;
            case "audio.getPopular":
                response = page(pick(c.getJSONArray("popular")), p);
                break;
            case "audio.search": {
                String q = p.get("q") == null ? "" : p.get("q").toString().trim().toLowerCase(Locale.ROOT);
                if (q.isEmpty()) {
                    return new VKError(100, "One of the parameters specified was missing or invalid: q is undefined");
                }
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject a : all()) {
                    if ((a.getString("artist") + " " + a.getString("title")).toLowerCase(Locale.ROOT).contains(q)) {
                        found.add(a);
                    }
                }
                response = page(found, p);
                break;
            }
            case "audio.add": {
                JSONObject a = find(intParam(p, "audio_id", -1), intParam(p, "owner_id", -1), user);
                if (a == null) {
                    return new VKError(100, "One of the parameters specified was missing or invalid");
                }
                if (indexInMine(a.getInt("id")) < 0) {
                    sMine.add(0, new JSONObject(a.toString()).put("owner_id", user));
                }
                response = a.getInt("id");
                break;
            }
            case "audio.delete": {
                int id = intParam(p, "audio_id", -1);
                int i = find(id, intParam(p, "owner_id", -1), user) == null ? -1 : indexInMine(id);
                if (i < 0) {
                    return new VKError(15, "Access denied");
                }
                sMine.remove(i);
                response = 1;
                break;
            }
            case "users.get": {
                JSONObject u = c.getJSONObject("user");
                JSONObject out = new JSONObject().put("id", u.getInt("id"))
                        .put("first_name", u.getString("first_name")).put("last_name", u.getString("last_name"));
                String fields = p.get("fields") == null ? "" : p.get("fields").toString();
                for (String f : fields.split(",")) {
                    if (u.has(f.trim())) {
                        out.put(f.trim(), u.get(f.trim()));
                    }
                }
                response = new JSONArray().put(out);
                break;
            }
            default:
                return new VKError(3, "Unknown method passed");
        }
        return new JSONObject().put("response", response);
    }

    private static JSONObject catalogue() {
        if (sCatalogue == null) {
            try (InputStream in = VKServer.class.getResourceAsStream("/com/vk/sdk/catalogue.json")) {
                sCatalogue = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("VK catalogue unreadable", e);
            }
        }
        return sCatalogue;
    }

    private static List<JSONObject> all() throws JSONException {
        JSONArray audio = catalogue().getJSONArray("audio");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < audio.length(); i++) {
            list.add(audio.getJSONObject(i));
        }
        return list;
    }

    /** The catalogue's audio with the given ids, in their order. */
    private static List<JSONObject> pick(JSONArray ids) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            for (JSONObject a : all()) {
                if (a.getInt("id") == ids.getInt(i)) {
                    list.add(a);
                }
            }
        }
        return list;
    }

    /** The catalogue's track named by id and its owner, or by id and the user (as in the user's audio). */
    private static JSONObject find(int id, int owner, int user) throws JSONException {
        for (JSONObject a : all()) {
            if (a.getInt("id") == id && (a.getInt("owner_id") == owner || owner == user)) {
                return a;
            }
        }
        return null;
    }

    private static int indexInMine(int id) throws JSONException {
        for (int i = 0; i < sMine.size(); i++) {
            if (sMine.get(i).getInt("id") == id) {
                return i;
            }
        }
        return -1;
    }

    /** {"count": all, "items": the slice from offset, count long}. */
    private static JSONObject page(List<JSONObject> list, VKParameters p) throws JSONException {
        int from = Math.min(Math.max(intParam(p, "offset", 0), 0), list.size());
        int to = Math.min(from + Math.max(intParam(p, "count", 100), 0), list.size());
        return new JSONObject().put("count", list.size()).put("items", new JSONArray(list.subList(from, to)));
    }

    private static int intParam(VKParameters p, String name, int fallback) {
        Object v = p.get(name);
        return v == null ? fallback : Integer.parseInt(v.toString());
    }
}
