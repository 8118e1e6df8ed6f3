/*
 * Lists submitted notes. Each row shows the note's state as a status text with a top icon, the
 * review and sent dates, and an icon chosen by whether a loyalty code is present. When a cell is
 * first inflated, the ViewHolder records the original look of the status and review-date views.
 * getView restores that look for notes not yet reviewed, so a recycled cell never keeps an earlier
 * note's approved or rejected styling. Strings, colors and drawables are all resolved through the
 * application context.
 */
package app.shopping.lists;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.model2.Nota;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class NotesAdapter extends SelectableBaseAdapter {

    public LayoutInflater inflater;
    public List<Nota> notas;

    public NotesAdapter(FragmentActivity context, ArrayList<Nota> notas) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.notas = notas;
    }

    @Override
    public final int getCount() {
        return notas.size();
    }

    @Override
    public final Object getItem(int position) {
        return notas.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Untagged views are inflated fresh, which is also the moment the ViewHolder captures the
        // layout's defaults.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lista_notas_celula, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Nota nota = notas.get(position);

        Drawable img = null;
        // The status view's current top drawable gives the bounds for the new one.
        // setCompoundDrawables uses the bounds already set on each drawable, so every new icon
        // takes this size. The layout must carry a top drawable, since a null there would throw
        // here.
        Rect rect = holder.status.getCompoundDrawables()[1].getBounds();
        // Approval is tested first, so an approved note shows as approved even when dataAvaliacao
        // is also set.
        if (nota.aprovada) {
            img = RalratroPlazaApplication.appContext.getResources().getDrawable(2131231142);
            img.setBounds(rect);
            holder.status.setCompoundDrawables(null, img, null, null);
            holder.status.setText(RalratroPlazaApplication.appContext.getString(R.string.nota_aprovada));
            holder.status.setTextColor(RalratroPlazaApplication.appContext.getResources().getColor(R.color.nota_aprovada));
            holder.reviewDate.setText(RalratroPlazaApplication.appContext.getString(R.string.aprovada_em, nota.dataAvaliacao));
            holder.reviewDate.setVisibility(View.VISIBLE);
        } else if (nota.dataAvaliacao != null) {
            img = RalratroPlazaApplication.appContext.getResources().getDrawable(2131231278);
            img.setBounds(rect);
            holder.status.setCompoundDrawables(null, img, null, null);
            holder.status.setText(nota.motivo.toLowerCase(Locale.getDefault()));
            holder.status.setTextColor(RalratroPlazaApplication.appContext.getResources().getColor(R.color.nota_reprovada));
            holder.reviewDate.setText(RalratroPlazaApplication.appContext.getString(R.string.reprovada_em, nota.dataAvaliacao));
            holder.reviewDate.setVisibility(View.VISIBLE);
        } else {
            holder.status.setCompoundDrawables(null, holder.defaultStatusIcon, null, null);
            holder.status.setText(holder.defaultStatusText);
            holder.status.setTextColor(holder.defaultStatusColors);
            holder.reviewDate.setText(holder.defaultReviewDateText);
            holder.reviewDate.setVisibility(holder.defaultReviewDateVisibility);
        }

        // An empty loyaltyCode picks one icon and any other value picks the other; a null
        // loyaltyCode would throw on equals.
        if (!nota.loyaltyCode.equals("")) {
            img = RalratroPlazaApplication.appContext.getResources().getDrawable(2131231215);
            holder.icon.setImageDrawable(img);
        } else {
            img = RalratroPlazaApplication.appContext.getResources().getDrawable(2131231214);
            holder.icon.setImageDrawable(img);
        }

        // Set on every row, whichever branch ran above.
        holder.status.setMaxLines(2);
        holder.sentDate.setText(RalratroPlazaApplication.appContext.getString(R.string.enviada_em, nota.dataEnvio));

        return convertView;
    }

    public final class ViewHolder {

        public ImageView icon;
        public TextView status, reviewDate, sentDate;
        public Drawable defaultStatusIcon;
        public CharSequence defaultStatusText;
        public ColorStateList defaultStatusColors;
        public CharSequence defaultReviewDateText;
        public int defaultReviewDateVisibility;

        public ViewHolder(View view) {
            this.icon = (ImageView) view.findViewById(R.id.adapter_notas_tipo_fidelidade);
            this.status = (TextView) view.findViewById(R.id.adapter_notas_status);
            this.reviewDate = (TextView) view.findViewById(R.id.adapter_notas_data_avaliacao);
            this.sentDate = (TextView) view.findViewById(R.id.adapter_notas_data_envio);
            // Index 1 of getCompoundDrawables is the top drawable, read here before any row
            // changes it.
            this.defaultStatusIcon = status.getCompoundDrawables()[1];
            this.defaultStatusText = status.getText();
            this.defaultStatusColors = status.getTextColors();
            this.defaultReviewDateText = reviewDate.getText();
            this.defaultReviewDateVisibility = reviewDate.getVisibility();
        }
    }
}
