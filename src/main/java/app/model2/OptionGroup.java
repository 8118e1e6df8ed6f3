/*
 * Groups option items under a title; the list starts empty rather than null.
 */
package app.model2;

import java.util.ArrayList;

public final class OptionGroup {
	public String title;
	public ArrayList<OptionItem> options = new ArrayList<OptionItem>();
}
