/*
 * Runs one of three deferred jobs chosen by kind, with its inputs kept in three untyped fields
 * that run casts back. Kind 0 posts the device's push token and favorite ids through
 * HttpPoster.post and saves the token on success. Kind 1 hands a platform method call to a
 * ChannelHandler, and any other kind passes the fields to KeyEmbedderResponder.a. Callers must
 * pass objects of the types each kind casts to, or run throws ClassCastException.
 */
package network;

import android.view.KeyEvent;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

import call.MethodCallRequest;

import channel.ChannelHandler;
import channel.ChannelRegistry;

import config.AppConfig;

import br.com.ralratro.mobitsplaza.db.FavoriteSpot;

import io.flutter.embedding.android.KeyEmbedderResponder;
import io.flutter.embedding.android.KeyboardMap;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import tasks.DispatchRunnable;

public final class DispatchTask
implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchTask(int n, Object object, Object object2, Object object3) {
        this.kind = n;
        this.first = object;
        this.second = object2;
        this.third = object3;
    }

    /**
     * Builds a kind-0 task. favorites goes into third and cookie into second, the reverse of the
     * argument order, and case 0 reads them back the same way.
     */
    public DispatchTask(String token, List favorites, String cookie) {
        this.kind = 0;
        this.first = token;
        this.third = favorites;
        this.second = cookie;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // registers the device's push token together with its favorites
                String token = (String) this.first;
                List favorites = (List) this.third;
                String cookie = (String) this.second;
                if (token != null && !token.isEmpty()) {
                    int state = AppConfig.state;
                    String url = RalratroPlazaApplication.getBaseUrl() + "/aparelhos.json";
                    HashMap<String, String> map = new HashMap<>();
                    map.put("token", token);
                    map.put("plataforma", "android");
                    // Joins ids with commas and no trailing comma: ids 3, 7 and 9 give "3,7,9", a
                    // single id 5 skips the loop and gives "5", and an empty list gives an empty
                    // string. favorites must not be null here.
                    int size = favorites.size();
                    int i = 0;
                    String joined;
                    if (size == 0) {
                        joined = "";
                    } else {
                        StringBuilder builder = new StringBuilder(favorites.size());
                        for (; i < favorites.size() - 1; i++) {
                            builder.append(((FavoriteSpot) favorites.get(i)).id + ",");
                        }
                        joined = builder.append(((FavoriteSpot) favorites.get(favorites.size() - 1)).id).toString();
                    }
                    map.put("favoritas", joined);
                    // Only IOException clears the saved token; an IllegalArgumentException from a
                    // malformed base URL leaves the token unchanged and escapes run.
                    try {
                        HttpPoster.post(url, cookie, map);
                        RalratroPlazaApplication.saveGcmToken(token);
                    } catch (IOException e) {
                        RalratroPlazaApplication.saveGcmToken(null);
                    }
                }
                return;
            }
            case 1: {
                MethodCall call = (MethodCall) this.first;
                MethodChannel.Result result = (MethodChannel.Result) this.second;
                ChannelHandler handler = (ChannelHandler) this.third;
                HashMap registered = ChannelRegistry.handlers;
                MethodCallRequest request = new MethodCallRequest(call, result);
                // The request that wraps call and result goes to the handler together with a
                // DispatchRunnable built from the same handler and request.
                handler.handle(request, new DispatchRunnable(handler, 18, request));
                return;
            }
            // Any kind other than 0 or 1 lands here, so the fields must be a KeyEmbedderResponder,
            // a KeyboardMap.KeyPair and a KeyEvent, in that order.
            default:
                KeyEmbedderResponder.a((KeyEmbedderResponder) this.first, (KeyboardMap.KeyPair) this.second, (KeyEvent) this.third);
                return;
        }
    }
}
