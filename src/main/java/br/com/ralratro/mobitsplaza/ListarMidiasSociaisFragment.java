/*
 * Shows the social media entries that the host activity passes under "midias_sociais", through a
 * SocialMediaAdapter. onAttach requires the host to implement MidiaSocialSelectedListener.
 * onCreate builds the adapter and sets it on the list, and each click sends the MidiaSocial at
 * that position to the host.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.ListarMidiasSociaisActivity.MidiaSocial;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

import app.shopping.lists.SocialMediaAdapter;

public class ListarMidiasSociaisFragment extends RalratroPlazaListFragment {

	public interface MidiaSocialSelectedListener {
		void onMidiaSocialSelected(MidiaSocial midiaSocial);
	}

	private MidiaSocialSelectedListener mListener;
	private SocialMediaAdapter adapter;

	private void listar() {
		setListAdapter(adapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (MidiaSocialSelectedListener) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnMidiaSocialSelecionadaListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments are read without a null check, so the fragment must be created with a
		// Bundle that holds the list.
		Bundle args = getArguments();
		ArrayList<MidiaSocial> socialMediaItems = args.getParcelableArrayList("midias_sociais");
		adapter = new SocialMediaAdapter(getActivity(), socialMediaItems);
		listar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lista_midias_sociais_frag, container, false);
		return v;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		final MidiaSocial socialItem = (MidiaSocial) adapter.getItem(position);

		mListener.onMidiaSocialSelected(socialItem);
	}

}
