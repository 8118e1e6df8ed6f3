/*
 * Feeds movies to the shared home carousel card. The title comes from nome, and the image comes
 * from posterUrl on the base URL rather than from an imageUrl field.
 */
package app.home.showcase;

import android.content.Context;

import app.model2.Movie;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.List;

/**
 * Movies carousel of the dynamic home (section "filmes").
 */
public final class FilmeAdapter extends HomeCarouselAdapter<Movie> {

    public FilmeAdapter(Context context, List<Movie> items) {
        super(context, items, R.drawable.destaques_dinamica_carrossel_placeholder_filmes);
    }

    @Override
    public String getImageUrl(Context context, Movie item) {
        // An empty posterUrl makes fromBaseUrl return null, so the movies placeholder is shown.
        return fromBaseUrl(context, item.posterUrl);
    }

    @Override
    public String getTitle(Movie item) {
        return item.nome;
    }
}
