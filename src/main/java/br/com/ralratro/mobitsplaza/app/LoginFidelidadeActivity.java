/*
 * Extends the base loyalty login screen with a blurred background: after the inherited setup runs,
 * it decodes an image resource by its numeric id, blurs it with ImageBlur and places the result in
 * the foto_shopping image view.
 */
package br.com.ralratro.mobitsplaza.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import app.navigation.ImageBlur;

/**
 * Tela de acesso de usuário de fidelidade
 *
 */
public class LoginFidelidadeActivity extends br.com.ralratro.mobitsplaza.LoginFidelidadeActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), 2131231106);
        bitmap = ImageBlur.blurBitmap(this, bitmap);
        ImageView view = (ImageView) findViewById(R.id.foto_shopping);
        // The image is set only if the layout has a foto_shopping view; otherwise the blurred
        // bitmap is dropped.
        if (view != null)
            view.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

}
