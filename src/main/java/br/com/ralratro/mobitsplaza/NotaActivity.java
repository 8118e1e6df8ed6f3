/*
 * Shows the notas passed in the launching intent as swipeable pages, opening at a given index,
 * with a "page N of M" label above them. onCreate reads the extras and connects the ViewPager, a
 * CouponTabsAdapter and a TabLayout. It then turns off interaction with the tabs, so pages change
 * only by swiping. updatePageText rebuilds the label each time the page changes, and onResume
 * records a screen view.
 */
package br.com.ralratro.mobitsplaza;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.shopping.lists.CouponTabsAdapter;
import app.analytics.Analytics;
import app.model2.Nota;
import app.ui3.BaseActivity;
import app.ui3.NotaActivityRunnable;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class NotaActivity extends BaseActivity {

    public static final int DEFAULT_PAGE = 0;
    public TextView pageText;
    /**
     * The adapter and the label share this list, and its size is the page total M.
     */
    public ArrayList<Nota> notas;
    /**
     * Zero-based index of the nota to show first, read from the "posicao" extra.
     */
    public int position;
    public CouponTabsAdapter adapter;
    public TabLayout tabLayout;
    public NotaActivity activity;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nota);

        // Kept so updatePageText can read resources through it.
        activity = this;
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            this.notas = extras.getParcelableArrayList("notas");
            this.position = extras.getInt("posicao");

            pageText = findViewById(R.id.nota_pagina);
            adapter = new CouponTabsAdapter(getSupportFragmentManager(), notas);
            // Shows the index as position + 1, so index 0 reads as page 1. This plain label is
            // replaced by the styled version when updatePageText runs further down.
            String pageTextStr = getApplicationContext().getString(R.string.pagina_nota, String.valueOf(position + 1), String.valueOf(notas.size()));
            pageText.setText(pageTextStr);

            ViewPager viewPager = findViewById(R.id.pageView);
            viewPager.setAdapter(adapter);

            tabLayout = findViewById(R.id.tab_layout);
            // With autoRefresh set to false, the tabs are built once from the adapter and are not
            // rebuilt if the adapter's data changes.
            tabLayout.setupWithViewPager(viewPager, false);

            tabLayout.setSmoothScrollingEnabled(false);
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);

            // Jumps straight to the requested page without animation. This must come after
            // setAdapter, or there is no page to select.
            viewPager.setCurrentItem(this.position, false);

            // Posts NotaActivityRunnable to run on the next animation frame, after the tabs have
            // been laid out.
            tabLayout.postOnAnimation(new NotaActivityRunnable(this));

            // NotaTouchBlocker consumes every touch on the TabLayout itself.
            tabLayout.setOnTouchListener(new NotaTouchBlocker());

            // Tabs only show the current page; they cannot be clicked
            ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
            // Relies on the TabLayout's first child being the strip that holds one view per tab,
            // so this loop must run after setupWithViewPager has created the tabs.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(i);
                tabView.setEnabled(true);
                tabView.setClickable(false);
            }


            updatePageText(position);


            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Rebuilds the label on each page selection, so it follows swipes.
                    updatePageText(viewPager.getCurrentItem());
                }

                @Override
                public void onPageScrollStateChanged(int position) {
                }
            });

        }
    }


    /**
     * Formats the same "page N of M" string and, when the bold resource is true, styles three
     * ranges found by character counts. Example: with position 2 and 12 notas, the first 1
     * character ("3") and the last 2 characters ("12") are bold, and everything between them takes
     * the normal color. The ranges match the numbers only when the formatted string starts with
     * the page number and ends with the total.
     */
    public final void updatePageText(int position) {

        String selected = getApplicationContext().getString(R.string.pagina_nota, String.valueOf(position + 1), String.valueOf(notas.size()));
        SpannableString spanStr = new SpannableString(selected);

        boolean bold = activity.getResources().getBoolean(R.bool.bold_title_pagination_fidelidade_nota);

        if (bold) {
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            spanStr.setSpan(boldSpan, 0, String.valueOf(position + 1).length(), 33);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.pagina_nota_normal));
            spanStr.setSpan(colorSpan, String.valueOf(position + 1).length(), spanStr.length() - String.valueOf(notas.size()).length(), 33);

            StyleSpan noteSpan = new StyleSpan(Typeface.BOLD);
            spanStr.setSpan(noteSpan, spanStr.length() - String.valueOf(notas.size()).length(), spanStr.length(), 33);
        }

        this.pageText.setText(spanStr);

    }

    @Override
    public final void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen records another view.
        Analytics.trackScreen(this, getString(R.string.ga_nota_fidelidade));
    }

}
