/*
 * Shows movies in a list. Each cell loads its poster from the base URL plus posterUrl through
 * Picasso, shows the title, and fills synopsis and genre text only where the cell layout shows
 * them. The row at selectedPosition gets the inherited selected background and every other row the
 * transparent one.
 */
package app.shopping.lists;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import app.model2.Movie;

import java.util.List;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class MovieListAdapter extends SelectableBaseAdapter {
    public List<Movie> movies;
    public LayoutInflater inflater;
    /**
     * Position of the highlighted row; -1 (the start value) highlights none. A change shows only
     * when getView runs again for the affected rows.
     */
    public int selectedPosition;

    public final class MovieViewHolder {
        public TextView genre;
        public ImageView poster;
        public TextView synopsis;
        public TextView title;

        public MovieViewHolder(View view) {
            this.poster = (ImageView) view.findViewById(R.id.filme_lista_imagem);
            this.title = (TextView) view.findViewById(R.id.filme_lista_nome);
            this.synopsis = (TextView) view.findViewById(R.id.filme_lista_sinopse);
            this.genre = (TextView) view.findViewById(R.id.filme_lista_genero_classificacao);
        }
    }

    /**
     * The raw list is stored by reference; its elements must be Movie, or getItem and getView
     * throw ClassCastException.
     */
    public MovieListAdapter(FragmentActivity activity, List list) {
        super(activity);
        this.movies = list;
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        this.selectedPosition = -1;
    }

    @Override
    public final int getCount() {
        return this.movies.size();
    }

    @Override
    public final Object getItem(int i) {
        return (Movie) this.movies.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The id is the position itself.
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        MovieViewHolder movieViewHolder;
        // A view is reused only if it carries a holder tag; otherwise a new cell is inflated and
        // tagged at once.
        if (view == null || view.getTag() == null) {
            view = this.inflater.inflate(R.layout.lista_filmes_celula, null);
            movieViewHolder = new MovieViewHolder(view);
            view.setTag(movieViewHolder);
        } else {
            movieViewHolder = (MovieViewHolder) view.getTag();
        }
        Movie movie = this.movies.get(i);
        Picasso imageLoader = Picasso.get();
        // Base URL and posterUrl are joined as-is, with no separator inserted between them.
        Uri uri = Uri.parse(RalratroPlazaApplication.getBaseUrl() + movie.posterUrl);
        RequestCreator request = imageLoader.load(uri);
        // The transparent placeholder covers the recycled cell's old poster while the new one
        // loads; no callback is passed.
        request.placeholder(android.R.color.transparent);
        request.into(movieViewHolder.poster, null);
        movieViewHolder.title.setText(movie.nome);
        // The title is capped at three lines on every bind.
        movieViewHolder.title.setMaxLines(3);
        // Synopsis and genre are filled only when the cell layout has not set them GONE. A
        // hidden field is left untouched.
        if (movieViewHolder.synopsis.getVisibility() != View.GONE) {
            movieViewHolder.synopsis.setText(movie.sinopse);
            movieViewHolder.synopsis.setMaxLines(3);
        }
        if (movieViewHolder.genre.getVisibility() != View.GONE) {
            // Genre and rating text is built by the Movie from the inherited context field.
            movieViewHolder.genre.setText(movie.getGeneroEClassificacao(this.context));
        }
        // Both branches set a background, so a recycled cell never keeps another row's highlight.
        if (this.selectedPosition == i) {
            applySelectedBackground(view);
        } else {
            applyTransparentBackground(view);
        }
        return view;
    }
}
