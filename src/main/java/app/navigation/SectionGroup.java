/*
 * Groups stores into alphabetical sections by first letter, and can be written to and read back
 * from a Parcel. groupByName sorts a copy of the list by name with the pt-BR collator. It then
 * derives a key from each store's first character and starts a new section each time the key
 * changes. Parceling writes the name and then the list, and reading follows the same order.
 */
package app.navigation;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.model2.Store2;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Representa uma seção de lojas em ordem alfabética
 */
public final class SectionGroup implements Parcelable {

    public String name;

    public ArrayList<Store2> items;

    public SectionGroup() {
        items = new ArrayList<Store2>();
    }

    public SectionGroup(String name) {
        this();
        this.name = name;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // The list is written with writeList, so each Store2 must be a type a Parcel can write.
        dest.writeList(items);
    }

    public static final Parcelable.Creator<SectionGroup> CREATOR = new Parcelable.Creator<SectionGroup>() {

        @Override
        public final SectionGroup createFromParcel(Parcel source) {
            SectionGroup sectionGroup = new SectionGroup();
            sectionGroup.name = source.readString();
            // Reads in the order writeToParcel wrote; the Store2 class loader is needed to rebuild
            // the parcelable items.
            source.readList(sectionGroup.items, Store2.class.getClassLoader());
            return sectionGroup;
        }

        @Override
        public final SectionGroup[] newArray(int size) {
            return new SectionGroup[size];
        }

    };

    /**
     * Worked example: "7 Mares", "8bit", "Éden", "Escola" produce a "#" section holding both
     * numbers and an "E" section holding both E names.
     */
    public static ArrayList<SectionGroup> groupByName(ArrayList<Store2> items) {
        ArrayList<SectionGroup> groups = new ArrayList<SectionGroup>();
        SectionGroup section = null;
    
        // Sorting a copy leaves the caller's list order untouched.
        items = new ArrayList<Store2>(items);

        // ordena alfabeticamente
        Comparator<Store2> comparator = new Comparator<Store2>() {
            @Override
            public final int compare(Store2 o1, Store2 o2) {
                return Collator.getInstance(new Locale("pt", "BR")).compare(o1.name, o2.name);
            }
        };
        Collections.sort(items, comparator);

        for (Store2 item : items) {
            // Takes the first character uppercased; an empty name gives "" and skips the accent
            // replacement.
            String name = item.name.substring(0, Math.min(1, item.name.length())).toUpperCase(new Locale("pt", "BR"));
            if (!TextUtils.isEmpty(name)) {
                char[] charListOfSpecialCharacters = { 'ç', 'á', 'à', 'ã', 'â', 'ä', 'é', 'è', 'ê', 'ë', 'í', 'ì', 'î', 'ï', 'ó', 'ò', 'õ', 'ô', 'ö', 'ú', 'ù', 'û', 'ü' };
                char[] charListOfReplacementCharacters = { 'c', 'a', 'a', 'a', 'a', 'a', 'e', 'e', 'e', 'e', 'i', 'i', 'i', 'i', 'o', 'o', 'o', 'o', 'o', 'u', 'u', 'u', 'u' };

                for (int i = 0; i < charListOfSpecialCharacters.length; ++i) {
                    char myAccentedCharacter = charListOfSpecialCharacters[i];
                    char myReplacementCharacter = charListOfReplacementCharacters[i];
                    name = name.replace(myAccentedCharacter, myReplacementCharacter);
                    // The key is already uppercase here, so this uppercase replacement does the
                    // work: "É" becomes "E".
                    name = name.replace(Character.toUpperCase(myAccentedCharacter), Character.toUpperCase(myReplacementCharacter));
                }
            }
            boolean isNumber = false;
            if (name != null) {
                Pattern pattern = Pattern.compile("[0-9]+");
                Matcher matcher = pattern.matcher(name);
                isNumber = matcher.matches();
            }
            // Any key made only of digits is grouped under "#".
            name = isNumber ? "#" : name;
            // Sections form only from consecutive equal keys, which relies on the sort above
            // placing each letter's stores together.
            if (section == null || !section.name.equals(name)) {
                section = new SectionGroup(name);
                groups.add(section);
            }
            section.items.add(item);
        }

        return groups;
    }

}
