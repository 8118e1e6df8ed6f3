/*
 * Reuses the store-list GET and parsing but filters by tag alone; buildQuery replaces the whole
 * query, so the false and "" passed up never reach the path.
 */
package app.api.request;

public final class StoreTagRequest extends StoreListRequest
{
    public String tag;

    public StoreTagRequest(RequestListener listener, String tag, String baseUrl) {
        super(listener, false, "", baseUrl);
        this.tag = tag;
    }

    @Override
    public final java.lang.String buildQuery() {
        StringBuilder query = new StringBuilder();
        query.append("?tag=");
        query.append(this.tag);
        return query.toString();
    }
}
