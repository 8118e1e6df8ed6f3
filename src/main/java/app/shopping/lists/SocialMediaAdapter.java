/*
 * Shows social media entries, each with an icon resource and a label, taken from an ArrayList of
 * ListarMidiasSociaisActivity.MidiaSocial. Cells are reused through a tagged holder, and the icon
 * is set directly from a resource, with no network load.
 */
package app.shopping.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.ListarMidiasSociaisActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

public final class SocialMediaAdapter extends SelectableBaseAdapter {
    public ArrayList<ListarMidiasSociaisActivity.MidiaSocial> items;
    public LayoutInflater inflater;

    public final class SocialViewHolder {
        public ImageView photo;
        public TextView name;

        public SocialViewHolder(View view) {
            this.photo = (ImageView) view.findViewById(R.id.social_lista_foto);
            this.name = (TextView) view.findViewById(R.id.social_lista_nome);
        }
    }

    /**
     * The raw list is stored by reference; its elements must be MidiaSocial, or the cast in
     * getView throws ClassCastException.
     */
    public SocialMediaAdapter(FragmentActivity activity, ArrayList arrayList) {
        super(activity);
        this.items = arrayList;
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The id is the position itself.
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        SocialViewHolder socialViewHolder;
        // A view is reused only if it carries a holder tag; otherwise a new cell is inflated and
        // tagged at once.
        if (view == null || view.getTag() == null) {
            view = this.inflater.inflate(R.layout.lista_midias_sociais_celula, null);
            socialViewHolder = new SocialViewHolder(view);
            view.setTag(socialViewHolder);
        } else {
            socialViewHolder = (SocialViewHolder) view.getTag();
        }
        // Goes through getItem, which returns Object, so the cast here is what enforces the
        // element type.
        ListarMidiasSociaisActivity.MidiaSocial midiaSocial = (ListarMidiasSociaisActivity.MidiaSocial) getItem(i);
        // icon_res is a drawable resource id applied synchronously, so a recycled cell never shows
        // a stale icon.
        socialViewHolder.photo.setImageResource(midiaSocial.icon_res);
        socialViewHolder.name.setText(midiaSocial.label);
        return view;
    }
}
