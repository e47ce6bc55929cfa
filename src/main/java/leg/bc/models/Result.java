package leg.bc.models;

/**
 * One saved reorder item, read back with Gson from [{"data": "..."}].
 */
public class Result {
    private String data;

    public String getData() {
        return data;
    }
}
