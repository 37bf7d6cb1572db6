// Stand-in for Facebook's SDK: answers from stubs/facebook.json.
package com.facebook;

import android.os.Bundle;
import java.nio.file.*;
import java.util.*;
import org.json.*;

/**
 * Answers me and friends requests from stubs/facebook.json instead of the Graph API; a user id
 * missing from its accounts list comes back as a FacebookException in the response.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback { void onCompleted(JSONObject o, GraphResponse r); }
    public interface GraphJSONArrayCallback { void onCompleted(JSONArray a, GraphResponse r); }

    private final AccessToken token;
    private final Object callback;
    private String fields;

    private GraphRequest(AccessToken t, Object c) { token = t; callback = c; }

    public static GraphRequest newMeRequest(AccessToken t, GraphJSONObjectCallback c) { return new GraphRequest(t, c); }
    public static GraphRequest newMyFriendsRequest(AccessToken t, GraphJSONArrayCallback c) { return new GraphRequest(t, c); }
    public void setParameters(Bundle p) { fields = p.getString("fields"); }

    /**
     * Reads the file on the calling thread and returns nothing, whereas the SDK sends the batch
     * over the network and returns a GraphRequestAsyncTask.
     */
    public static void executeBatchAsync(GraphRequest... requests) {
        for (GraphRequest r : requests) r.execute();
    }

    private void execute() {
        boolean friends = callback instanceof GraphJSONArrayCallback;
        String id = token.getUserId();
        JSONArray out = new JSONArray();
        FacebookException err = null;
        try {
            JSONObject data = new JSONObject(Files.readString(Path.of("stubs/facebook.json")));
            JSONArray a = data.getJSONArray("accounts"), pairs = data.getJSONArray("friends");
            Map<String, JSONObject> byId = new HashMap<>();
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                byId.put(o.getString("id"), fields == null ? o : new JSONObject(o, fields.split(",")));
            }
            if (!byId.containsKey(id)) throw new Exception("unknown user " + id);
            if (!friends) out.put(byId.get(id));
            for (int i = 0; friends && i < pairs.length(); i++) {
                JSONArray q = pairs.getJSONArray(i);
                for (int k = 0; k < 2; k++) if (q.getString(k).equals(id)) out.put(byId.get(q.getString(1 - k)));
            }
        } catch (Exception e) {
            err = new FacebookException(e.getMessage());
        }
        Object d = err != null ? null : friends ? out : out.opt(0);
        System.out.println("facebook: graph /me" + (friends ? "/friends" : "") + " of " + id + ": "
                + (err != null ? err.getMessage() : friends ? out.length() : d));
        GraphResponse r = new GraphResponse(err);
        FacebookSdk.post(() -> {
            if (friends) ((GraphJSONArrayCallback) callback).onCompleted((JSONArray) d, r);
            else ((GraphJSONObjectCallback) callback).onCompleted((JSONObject) d, r);
        });
    }
}
