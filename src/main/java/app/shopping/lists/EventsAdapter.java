package app.shopping.lists;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.model2.Event;
import app.util.DateFormatter;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.text.ParseException;
import java.util.List;
import com.squareup.picasso.Picasso;

/**
 * Adaptador da lista de eventos.
 *
 */
public final class EventsAdapter extends SelectableBaseAdapter {

		public LayoutInflater inflater;
		public List<Event> events;
		/**
		 * -1 means no row is highlighted. The highlight moves only when rows are rebound.
		 */
		public int selectedPosition;

		public EventsAdapter(androidx.fragment.app.FragmentActivity context, List<Event> events) {
			super(context);
			this.events = events;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			selectedPosition = -1;
		}
		
		@Override
		public final int getCount() {
			return events.size();
		}

		@Override
		public final Object getItem(int position) {
			return events.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// Ids are positions, so they change when events shift.
			return position;
		}
		
		/**
		 * ViewHolder customizado.
		 *
		 */
		public final class EventViewHolder {
			public TextView connectorView;
			public TextView startDateView;
			public TextView endDateView;
			public TextView nameView;
			public TextView descriptionView;
			public ImageView imageView;
			
			public EventViewHolder(View view) {
				connectorView = (TextView)view.findViewById(R.id.evento_lista_conector);
				startDateView = (TextView)view.findViewById(R.id.evento_lista_data_inicio);
				endDateView = (TextView)view.findViewById(R.id.evento_lista_data_fim);
				nameView = (TextView)view.findViewById(R.id.evento_lista_nome);
				descriptionView = (TextView)view.findViewById(R.id.evento_lista_descricao);

				// Descobre se possui imagem
				int id = view.getResources().getIdentifier("evento_imagem", "id", view.getContext().getPackageName());
				// getIdentifier returns 0 when no resource named evento_imagem exists. imageView
				// then stays null and getView skips image loading; findViewById also yields null
				// if this cell lacks that view.
				if (id > 0) {
					imageView = (ImageView)view.findViewById(id);
				}
			}
		}
		
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			EventViewHolder holder = null;
			// Verifica se view ja existe
			if ((convertView != null) && (convertView.getTag() != null)) {
				holder = (EventViewHolder)convertView.getTag();
			} else {// Se nao houver 
				// Cria view a partir do layout do adaptador
				convertView = inflater.inflate(R.layout.lista_eventos_celula, null);
				// Recupera views
				holder = new EventViewHolder(convertView);
				// Armazena no objeto view
				convertView.setTag(holder);
			}
			
			// Recupera item da lista
			Event item = events.get(position);

			// Preenche nome
			holder.nameView.setText(item.name);

			// Preenche descricao
			holder.descriptionView.setText(item.description);
			// The description is capped at three lines.
			holder.descriptionView.setMaxLines(3);

			// The end date is always formatted first. A date that fails to parse is left blank and
			// the start date is hidden; binding goes on with the image and background.
			holder.endDateView.setText("");
			try {
				// Formata e coloca data final
				holder.endDateView.setText(DateFormatter.format(item.endDate, context.getString(R.string.formato_data_evento)));
				// Se nao possui data inicial
				if (item.getPeriodo().equals("?")) {
					// Esconde 
					holder.connectorView.setVisibility(View.GONE);
					// A start date text of "?" hides the start date and its connector together.
					holder.startDateView.setVisibility(View.GONE);
				} else {
					// Mostra conector
					holder.connectorView.setVisibility(View.VISIBLE);
					holder.startDateView.setVisibility(View.VISIBLE);
					// Formata e coloca data inicio
					holder.startDateView.setText(DateFormatter.format(item.startDate, context.getString(R.string.formato_data_evento)));
				}
			} catch (ParseException e) {
				holder.startDateView.setText("");
				holder.connectorView.setVisibility(View.GONE);
				holder.startDateView.setVisibility(View.GONE);

			}


			// Se possui imagem para ser preenchida
			if (holder.imageView != null) {
				// Reset before loading because the view may be recycled. The callback sets the
				// final background.
				holder.imageView.setBackgroundResource(android.R.color.transparent);
				// Coloca a imagem
				Picasso.get().load(Uri.parse(RalratroPlazaApplication.getBaseUrl() + item.imageUrl))
						.into(holder.imageView, new EventImageCallback(holder));
			}
			
			// Se item igual ao selecionado
			if (selectedPosition == position) {
				// Aplica cor no fundo
				applySelectedBackground(convertView);
			} else {
				// Coloca cor transparente
				applyTransparentBackground(convertView);
			}
			
			return convertView;
			
		}

	}
