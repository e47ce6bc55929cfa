package leg.bc.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one ad setting in remote config: {"x": 3, "adUnit": "..."}.
 */
public class DataFirebase {
    @SerializedName("x")
    private long x;

    @SerializedName("adUnit")
    private String adUnit;

    public long getX() {
        return x;
    }

    public String getAdUnit() {
        return adUnit;
    }
}
