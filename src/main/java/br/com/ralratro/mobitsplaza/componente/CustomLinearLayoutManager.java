package br.com.ralratro.mobitsplaza.componente;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Layout manager of the loyalty modality carousels: one horizontal row, scrolled to the chosen
 * modality by the fragments.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

	public CustomLinearLayoutManager(Context context) {
		super(context, LinearLayoutManager.HORIZONTAL, false);
	}
}
