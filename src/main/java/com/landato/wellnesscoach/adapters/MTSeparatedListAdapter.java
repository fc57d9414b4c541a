/*
 * Flattens several child adapters into one list, putting a header row before each section's items.
 * Sections are kept in insertion order, and every position lookup walks them, subtracting each
 * section's size plus one for its header until the position falls inside one. Header rows are
 * drawn by an internal ArrayAdapter over the same section list and get view type 0, while child
 * view types are shifted past it. Change notifications from child adapters are forwarded to this
 * adapter's observers, and a per-section observer keeps a cached item count for the SectionIndexer
 * methods.
 */
package com.landato.wellnesscoach.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

// Adapter pour afficher une liste de sous listes (arborescence)
public class MTSeparatedListAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;

    /**
     * Maps a section key to its header so setSectionTitle can rename it. Adding the same key twice
     * replaces the map entry, while both headers stay in sections.
     */
    private final Map<String, SectionHeader> headerMap = new LinkedHashMap<String, SectionHeader>();

    private final ArrayList<SectionHeader> sections = new ArrayList<SectionHeader>();
    /**
     * This adapter is backed by the sections list itself, so the headersAdapter.add call in
     * addSection is what fills sections. getView asks it for the header view at a section index.
     */
    private final ArrayAdapter<SectionHeader> headersAdapter;

    public static final int TYPE_SECTION_HEADER = 0;

    private class SectionHeader {

        public String title;

        public int sectionCount;

        public final Adapter adapter;

        // constructeur
        // le titre affiche est headerText, section n'est pas utilise
        public SectionHeader(String section, String headerText, Adapter adapter) {

            this.title = headerText;
            this.adapter = adapter;
            // The count is cached here and refreshed by SectionDataSetObserver. Only the
            // SectionIndexer methods read it; counting and position lookup ask the child adapter
            // directly.
            this.sectionCount = adapter.getCount();

        }

        @Override
        public String toString() {

            return title;

        }
    }

    // constructeur
    public MTSeparatedListAdapter(Context context, int headerId) {

        this.context = context;
        headersAdapter = new ArrayAdapter<SectionHeader>(context, headerId, sections);

    }

    public void addSection(String section, Adapter adapter) {

        addSection(section, section, adapter);

    }

    public void addSection(String section, String headerText, Adapter adapter) {

        final SectionHeader header = new SectionHeader(section, headerText, adapter);
        // Registered before the header is added, so the cached count follows every later change of
        // this child adapter.
        adapter.registerDataSetObserver(new SectionDataSetObserver(header));
        headersAdapter.add(header);
        headerMap.put(section, header);

    }

    private class SectionDataSetObserver extends DataSetObserver {

        private final SectionHeader header;

        public SectionDataSetObserver(SectionHeader header) {

            this.header = header;

        }

        @Override
        public void onChanged() {

            header.sectionCount = header.adapter.getCount();

        }
    }

    /**
     * Forwards the observer to every child adapter so a change inside any section notifies the
     * list. Only sections present at registration get it; sections added later are not forwarded.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

        super.registerDataSetObserver(observer);

        for(SectionHeader header : sections) {

            header.adapter.registerDataSetObserver(observer);

        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

        super.unregisterDataSetObserver(observer);

        for(SectionHeader header : sections) {

            header.adapter.unregisterDataSetObserver(observer);

        }
    }

    @Override
    public int getCount() {

        int count = 0;
        for(SectionHeader header : sections) {

            // Each section takes its item count plus one header row, so sections of 3 and 2 items
            // give 4 + 3 = 7.
            count += header.adapter.getCount() + 1; // header

        }

        return count;
    }

    /**
     * Type 0 is reserved for headers, and each child gets its own block of types after it, so
     * types from different children never collide. Children with 1 and 2 types give 1 + 1 + 2 = 4.
     */
    @Override
    public int getViewTypeCount() {

        int totalItemViewType = 1;
        for (SectionHeader header : sections) {

            int sectionViewTypeCount = header.adapter.getViewTypeCount();
            totalItemViewType += sectionViewTypeCount;

        }

        return totalItemViewType;
    }

    /**
     * Example: section A has 3 items and 1 type, B has 2 items and 2 types. Position 2 falls in A
     * and gives 1 + A's type for item 1. Position 4 leaves 0 after subtracting A's 4 rows, so it
     * is B's header, type 0. Position 5 gives 1 + 1 + B's type for item 0. A position past the end
     * returns -1.
     */
    @Override
    public int getItemViewType(int position) {

        int typeOffset = 1;
        int currentPosition = position; // position of an item in this multi adapter

        for (SectionHeader header : sections) {

            Adapter adapter = header.adapter; 
            int size = adapter.getCount() + 1; // adapter + header
            // TYPE_SECTION_HEADER is 0, so this tests whether the position lands on the section's
            // first row.
            if (currentPosition == TYPE_SECTION_HEADER) {

                return TYPE_SECTION_HEADER;

            }
    
            else if (currentPosition < size) {

                // Minus one skips the header row to reach the child's own index.
                int itemType = typeOffset + adapter.getItemViewType(currentPosition - 1);

                return itemType;
            }

            currentPosition -= size;
            typeOffset += adapter.getViewTypeCount();
        }

        return -1;

    }

    public boolean areAllItemsSelectable() {

        return false;

    }

    /**
     * Header rows report as disabled, so they can't be clicked or selected.
     */
    @Override
    public boolean isEnabled(int position) {

        return (getItemViewType(position) != TYPE_SECTION_HEADER);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int sectionnum = 0;

        for (SectionHeader header : sections) {

            Adapter adapter = header.adapter; 
            int size = adapter.getCount() + 1;
            if (position == 0) {

                // The header view comes from headersAdapter at this section index, and its text is
                // the header title through toString. It is then restyled with a semibold font and
                // a size and padding scaled through MTUtils. These casts require the context to be
                // an Activity.
                TextView sectionView = (TextView) headersAdapter.getView(sectionnum, convertView, parent);
                sectionView.setTypeface(MTFonts.getOpenSemibold(context));
                sectionView.setPaintFlags(sectionView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                sectionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight((Activity) context, 14));
                sectionView.setPadding(MTUtils.getRatioForHeight((Activity) context, 10), MTUtils.getRatioForHeight((Activity) context, 10),
                        MTUtils.getRatioForHeight((Activity) context, 10), MTUtils.getRatioForHeight((Activity) context, 10));

                return sectionView;

            } 
            else if (position < size) {

                // convertView is handed straight to the child adapter. The list only offers a
                // recycled view of the same view type, and the offset types keep each child's
                // views apart.
                return adapter.getView(position - 1, convertView, parent);
            }

            position -= size;
            sectionnum++;
        }

        return null;

    }

    @Override
    public Object getItem(int position) {

        for (SectionHeader header : sections) {

            Adapter adapter = header.adapter;
            int size = adapter.getCount() + 1;
                if (position == 0) {

                    // A header row returns the SectionHeader itself, whose toString gives its
                    // title.
                    return header;

                }
                else if (position < size) {

                    return adapter.getItem(position - 1);
                }

                position -= size;

            }

        return null;
    }

    @Override
    public long getItemId(int position) {

        for (SectionHeader header : sections) {

            Adapter adapter = header.adapter;
            int size = adapter.getCount() + 1;
            if (position == 0) {

                // Header rows and positions past the end have the id -1.
                return -1;

            }
            else if (position < size) {

                return adapter.getItemId(position - 1);

            }

            position -= size;

        }

        return -1;

    }

    // method SectionIndexer
    @Override
    public int getPositionForSection(int section) {

        int position;

        // Starts at 0 and adds sectionCount + 1 for each earlier section, e.g. a first section of
        // 3 items gives section 1 the value 0 + 4 = 4, its header row. A section past the end throws
        // IndexOutOfBoundsException.
        position = 0;

        // we go through the sections from 0 ==> section
        for (int t = 0; t < section; t++) {

            // we add to the counter the number of items in the t section
            position += sections.get(t).sectionCount + 1;

        }

        Log.d("foo", "section " + section + "; position: " + position);

        return position;
    }

    // method SectionIndexer
    public int getSectionForPosition(int position) {

        // Steps through sectionCount + 1 per section, counting header rows. With counts 3 and 2,
        // position 4 gives 4 - 4 = 0 < 3, so section 1. Positions past the end give
        // 0.
        int currPos = position;

        int nSection = 0;

        for (SectionHeader header : sections) {

            int currSectionCount = header.sectionCount + 1; // items + header

            // first position of the section (its header row)
            if (currPos == 0) {

                return nSection;

            }
            // if position is in the current section
            else if (currPos < currSectionCount) {

                Log.d("foo", "section " + nSection + "; position: " + currPos);

                return nSection;

            }
            // we decrease curr position by sectionCount + 1 and try with next section
            else {

                currPos -= currSectionCount;
                nSection += 1;

            }

        }

        return 0;

    }

    // method SectionIndexer
    @Override
    public Object[] getSections() {

        String[] sectionArray = new String[sections.size()];

        for (int t = 0; t < sections.size(); t++) {

            // The index entry for each section is the first character of its title, so titles must
            // be non-empty.
            sectionArray[t] = new String(sections.get(t).title.substring(0, 1));

        }

        return sectionArray;

    }

    /**
     * The key must have been given to addSection. The new title is shown the next time the header
     * row is drawn.
     */
    public void setSectionTitle(String section, String title) {

        SectionHeader currentSectionHeader = headerMap.get(section);
        currentSectionHeader.title = title;

    }
}
