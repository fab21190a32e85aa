/*
 * Reads a GOFilterList from the arguments and shows it in a ListView. Row 0 stands for no filter
 * and rows 1 to n for the list's items, so every position is shifted by one against the list. A
 * check mark shows on the current choice and disabled rows get a different text colour. Colour
 * marks show only when the arguments allow them.
 */
package com.allevan.android.goevent.goframework.filter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;

/**
 * The filter picker: lists "no filter" (the list's title) and the list's items under its second
 * text. A tap ends the screen with the list, its current item set to the picked tag (or null),
 * under ARGS_FILTER_LIST. Leaving with back gives no result Intent.
 */
public class GOFilterPickerFragment extends GOFragment implements AdapterView.OnItemClickListener {

    public static final String ARGS_FILTER_LIST = "com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST";
    /**
     * When true, every row's colour mark view is removed from layout (GONE) instead of left as
     * empty space.
     */
    public static final String ARGS_NO_COLOR_VIEW = "com.allevan.android.goevent.goframework.args.ARGS_NO_COLOR_VIEW";

    private GOFilterList filterList;
    private boolean noColorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both arguments are read here, so they must be set before the view is created; a missing
        // list fails at getSecondText below.
        filterList = (GOFilterList) getArguments().getSerializable(ARGS_FILTER_LIST);
        noColorView = getArguments().getBoolean(ARGS_NO_COLOR_VIEW, false);

        View view = inflater.inflate(R.layout.go_filter_picker, container, false);
        view.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));
        TextView header = view.findViewById(R.id.filter_picker_header);
        header.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
        header.setText(filterList.getSecondText());

        ListView listView = view.findViewById(android.R.id.list);
        listView.setAdapter(new FilterAdapter());
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 maps to null (no filter) and position p maps to item p-1, for example row 2
        // to the second item. The list is changed in place before it is put into the result.
        filterList.setCurrentItem(position == 0 ? null : filterList.getItems().get(position - 1));
        Intent data = new Intent();
        data.putExtra(ARGS_FILTER_LIST, filterList);
        // RESULT_OK with the list lets the opener read the choice in onActivityResult. finish()
        // closes the host activity.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public String getMetricsViewName() {
        return "/filter";
    }

    private class FilterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The extra row is the no-filter entry at position 0, so an empty list still shows one
            // row.
            return filterList.getItems().size() + 1;
        }

        @Override
        public GOTagManager.Tag getItem(int position) {
            return position == 0 ? null : filterList.getItems().get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Row 0 is always enabled; the other rows follow the tag's isSelectable. ListView does
            // not deliver taps on disabled rows, so onItemClick never receives them.
            return position == 0 || getItem(position).isSelectable();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view state below, visibility included, is set on each
            // call; otherwise a reused row would keep its old check mark or colour.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.go_filter_picker_row, parent, false);
            GOTagManager.Tag tag = getItem(position);
            GOTagManager.Tag current = filterList.getCurrentItem();
            // Tags are compared by id rather than by reference, since the current item may be a
            // different object with the same id. Row 0 is checked only when no current item is
            // set.
            boolean checked = tag == null ? current == null : current != null && current.getId() == tag.getId();

            TextView text = row.findViewById(R.id.filter_picker_text);
            text.setText(tag == null ? filterList.getTitle() : tag.getText());
            text.setTextColor(GOColorManager.from(parent.getContext()).getColor(isEnabled(position) ? "list_cell_title" : "list_cell_text"));

            View colorView = row.findViewById(R.id.filter_picker_color);
            boolean showColor = !noColorView && tag != null && tag.isDisplayColor() && !TextUtils.isEmpty(tag.getColor());
            // There are three cases. noColorView removes the mark (GONE). Otherwise a tag with a
            // shown, non-empty colour gets VISIBLE, and other rows get INVISIBLE, which keeps the
            // space so texts stay aligned.
            colorView.setVisibility(noColorView ? View.GONE : showColor ? View.VISIBLE : View.INVISIBLE);
            if (showColor) {
                // parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
                // on a string it cannot read.
                colorView.setBackgroundColor(Color.parseColor(tag.getColor()));
            }

            row.findViewById(R.id.filter_picker_check).setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
            return row;
        }
    }
}
