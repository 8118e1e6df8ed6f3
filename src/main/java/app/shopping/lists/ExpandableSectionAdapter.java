/*
 * Flattens groups and their children into one flat list, where each group is a header row followed
 * by its children. getPositionInfo maps a flat position to a SectionIndex, and getItem,
 * getItemViewType, getView and isEnabled branch on whether that index is a header (item == -1) or
 * a child. Subclasses supply the counts, children and views. Headers use view type 0 and cannot be
 * selected; children use view type 1.
 */
package app.shopping.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.navigation.SectionIndex;

/**
 * @see BaseAdapter
 *
 */
public abstract class ExpandableSectionAdapter extends SelectableBaseAdapter {

	public ExpandableSectionAdapter(Context context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see android.widget.ListAdapter#getCount()
	 */
	public final int getCount() {
		// Each group adds one header row plus its children; for child counts 2 and 1 this gives 5.
		int count = 0;
		for (int group = 0, groupCount = getGroupCount(); group < groupCount; group++) {
			count++;
			count += getChildCount(group);
		}
		return count;
	}

	public abstract int getChildCount(int groupPosition);

	public abstract int getGroupCount();

	/* (non-Javadoc)
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public final Object getItem(int position) {
		// Header rows and positions out of range return null.
		SectionIndex p = getPositionInfo(position);
		if ((p != null) && (p.item != -1)) {
			return getChild(p.section, p.item);
		}
		return null;
	}

	public abstract Object getChild(int groupPosition, int childPosition);

	/* (non-Javadoc)
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public final long getItemId(int position) {
		// Always returns 0; for a child row it first calls the subclass hook onEmptyGroup.
		SectionIndex p = getPositionInfo(position);
		if ((p != null) && (p.item != -1)) {
			onEmptyGroup();
		}
		return 0;
	}

	public abstract void onEmptyGroup();

	/* (non-Javadoc)
	 * @see android.widget.ListAdapter#getItemViewType(int)
	 */
	public final int getItemViewType(int position) {
		SectionIndex p = getPositionInfo(position);

		if (p != null) {
			if (p.item == -1) {
				return 0;
			}
			if (p.item != -1) {
				return 1;
			}
		}

		// Only reached for a position outside the list, where getPositionInfo returns null.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	/* (non-Javadoc)
	 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		SectionIndex p = getPositionInfo(position);
		if (p != null) {
			if (p.item == -1) {
				return getGroupView(p.section, convertView);
			}
			if (p.item != -1) {
				return getChildView(p.section, p.item, convertView);
			}
		}
		return null;
	}

	public abstract View getChildView(int groupPosition, int childPosition, View convertView);

	public abstract View getGroupView(int groupPosition, View convertView);

	/* (non-Javadoc)
	 * @see android.widget.ListAdapter#getViewTypeCount()
	 */
	public final int getViewTypeCount() {
		// Matches the two types returned above: 0 for headers and 1 for children.
		return 2;
	}

	/* (non-Javadoc)
	 * @see android.widget.ListAdapter#isEnabled(int)
	 */
	public final boolean isEnabled(int position) {
		SectionIndex p = getPositionInfo(position);
		if (p != null) {
			if (p.item == -1) {
				return false;
			}
			if (p.item != -1) {
				return true;
			}
		}
		return super.isEnabled(position);
	}

	/**
	 * Each lookup calls getCount and then walks the groups again, so its cost grows with the
	 * number of groups.
	 */
	public final SectionIndex getPositionInfo(int itemPosition) {
		// Se posicao supere o tamanho da lista
		if (itemPosition >= getCount()) {
			return null;
		}

		// Calcula a posicao do item
		int index = 0;
		// For child counts 2 and 1, position 4 skips section 0 (index becomes 3), passes header 3,
		// then matches child 0 of section 1.
		for (int section = 0, sectionCount = getGroupCount(); section < sectionCount; section++) {
			// Procura na secao informada o index informado
			if (itemPosition == index) {
				return new SectionIndex(section);
			} else {
				index++;
				int sectionItemCount = getChildCount(section);
				// The inner loop only runs for the section that contains the position; otherwise
				// the whole section is skipped at once.
				if (itemPosition < (index + sectionItemCount)) {
					for (int i = 0; i < sectionItemCount; i++) {
						if (itemPosition == index) {
							return new SectionIndex(section, i);
						} else {
							index++;
						}
					}
				} else {
					index += sectionItemCount;
				}
			}
		}
		// A negative position gets past the size check, never matches an index and ends here as
		// null.
		return null;
	}
}
