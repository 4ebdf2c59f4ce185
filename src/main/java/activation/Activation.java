package activation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the user's activations list: a is the entry id, b the shop product id and c "1"
 * while the activation is active.
 */
public final class Activation {
    public final String a;
    public final String b;
    public final String c;

    public Activation(String id, String productId, String active) {
        this.a = id;
        this.b = productId;
        this.c = active;
    }

    /**
     * Returns null when a field is missing.
     */
    public static Activation fromJson(JSONObject json) {
        try {
            return new Activation(json.getString("id"), json.getString("productid"), json.getString("active"));
        } catch (JSONException e) {
            return null;
        }
    }
}
