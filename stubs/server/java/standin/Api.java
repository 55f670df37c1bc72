package standin;
/** One part of the stand-in's API. */
public interface Api {
    /** The reply for this path (leading slashes stripped, e.g. "server/NewUserLogin" or "api/GetAllController"): a Map (sent as JSON), a byte[] (sent as is, e.g. an image), or null when the path is not this part's. query is the decoded query string; token is the "token" request header ("" when absent). */
    Object handle(String path, java.util.Map<String, String> query, String token) throws Exception;
    /** Back to the state the data files give. */
    void reset();
}
