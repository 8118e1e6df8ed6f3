package app.home.showcase;

import android.content.Context;

import app.model2.News;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.List;

/**
 * News carousel of the dynamic home (section "noticias"). News images are complete addresses, with no base URL in front.
 */
public final class NoticiaAdapter extends HomeCarouselAdapter<News> {

    public NoticiaAdapter(List<News> items) {
        super(null, items, R.drawable.destaques_dinamica_carrossel_placeholder_noticias);
    }

    @Override
    public String getImageUrl(Context context, News item) {
        return item.imageUrl;
    }

    @Override
    public String getTitle(News item) {
        return item.titulo;
    }
}
