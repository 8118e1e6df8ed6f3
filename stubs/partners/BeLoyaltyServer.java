/*
 * Stand-in for the BE Sistemas loyalty host (the partner's loyalty site), which can't be had here. It issues a
 * one-time access token for a mall customer and the address of its loyalty page carrying that token. The mall API
 * stand-in asks it for the redirect that the app's BE loyalty button opens; its address is the seed's
 * "be_sistemas.url" (this machine).
 */
package partners;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class BeLoyaltyServer {

    private final String pageUrl;

    public BeLoyaltyServer(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    /** A new token for the customer; returns the loyalty page address that carries it and the customer's CPF. */
    public String issue(String cpf, String name) {
        String token = UUID.randomUUID().toString().replace("-", "");
        return pageUrl + "?token=" + token + "&cpf=" + cpf + "&nome=" + URLEncoder.encode(name, StandardCharsets.UTF_8);
    }
}
