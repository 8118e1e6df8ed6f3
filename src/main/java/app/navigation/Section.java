package app.navigation;

import app.model2.RewardItem;

import java.util.ArrayList;

/**
 * Seção com um nome e seus itens.
 */
public final class Section {

    public String name;

    public ArrayList<RewardItem> items;

    public Section() {
        items = new ArrayList<RewardItem>();
    }

}
