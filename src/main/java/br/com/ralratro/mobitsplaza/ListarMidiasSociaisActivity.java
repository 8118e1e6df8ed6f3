/*
 * Builds four social media entries (Facebook, Twitter, Instagram and Pinterest), each with a label
 * from a string resource and an icon. They go to a ListarMidiasSociaisFragment as the parcelable
 * list "midias_sociais". When the fragment reports a selection, the label is matched against the
 * same string resources to choose which link intentHelper opens.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

import app.ui3.BaseActivity;

import app.analytics.Analytics;

public class ListarMidiasSociaisActivity extends BaseActivity implements ListarMidiasSociaisFragment.MidiaSocialSelectedListener {
	/**
	 * Parcelable so the entries can travel in the fragment's argument Bundle.
	 */
	public static final class MidiaSocial implements Parcelable {
		public String label;
		public int icon_res;

		public MidiaSocial(String label, int icon_res) {
			this.label = label;
			this.icon_res = icon_res;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The label is written before the icon id, and the Parcel constructor reads them back
			// in the same order; both must change together.
			dest.writeString(label);
			dest.writeInt(icon_res);
		}

		public static final Creator<MidiaSocial> CREATOR = new Parcelable.Creator<MidiaSocial>() {
			@Override
			public MidiaSocial createFromParcel(Parcel in) {
				return new MidiaSocial(in);
			}

			@Override
			public MidiaSocial[] newArray(int size) {
				return new MidiaSocial[size];
			}
		};

		public MidiaSocial(Parcel in) {
			label = in.readString();
			icon_res = in.readInt();
		}
	}

	public ArrayList<MidiaSocial> midias;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_midias_sociais);

		menuHandler.setUpActionBar();

		midias = new ArrayList<MidiaSocial>();
		midias.add(new MidiaSocial(getString(R.string.social_facebook), R.drawable.ico_facebook));
		midias.add(new MidiaSocial(getString(R.string.social_twitter), R.drawable.ico_twitter));
		midias.add(new MidiaSocial(getString(R.string.social_instagram), R.drawable.ico_instagram));
		midias.add(new MidiaSocial(getString(R.string.social_pinterest), R.drawable.ico_pinterest));

		RalratroPlazaListFragment lista = new ListarMidiasSociaisFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("midias_sociais", midias);
		lista.setArguments(args);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.midias_sociais_lista_frag, lista);
		ft.commit();
	}

	@Override
	public void onMidiaSocialSelected(MidiaSocial midia) {
		// The match is case-insensitive against the same resources used to build the labels. A
		// label that matches none of them opens nothing.
		if (midia.label
				.equalsIgnoreCase(getResources().getString(R.string.social_facebook))) {
			intentHelper.openFacebook();
		}
		else if (midia.label
				.equalsIgnoreCase(getResources().getString(R.string.social_twitter))) {
			intentHelper.openTwitter();
		}
		else if (midia.label
				.equalsIgnoreCase(getResources().getString(R.string.social_instagram))) {
			intentHelper.openInstagram();
		}
		else if (midia.label
				.equalsIgnoreCase(getResources().getString(R.string.social_pinterest))) {
			// Pinterest has no helper of its own here, so its URL is read from a string resource
			// and opened as a plain URL.
			intentHelper.openUrl(intentHelper.activity.getResources().getString(R.string.pinterest_url));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.trackScreen(this, getApplication().getString(R.string.ga_social));
	}
}
