/*
 * Contract for turning an incoming Android Intent into a NoticiaItem; each subclass supplies its
 * own parsing.
 */
package app.intent;

import android.content.Intent;

import app.model.NoticiaItem;

public abstract class IntentParser {
    public abstract NoticiaItem parseIntent( Intent intent );
}
