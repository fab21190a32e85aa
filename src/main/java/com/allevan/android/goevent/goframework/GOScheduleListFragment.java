/*
 * Base fragment that shows a schedule list in one of three states (loading, empty or filled), with
 * an optional tag filter in the menu bar, an optional sort bar and an optional search header. On
 * view creation it asks the subclass for a tag formatter through init, and once the formatter is
 * ready tagFormatterInitialized builds the filter list and hands the formatter to the provider.
 * Subclasses then call initViews to set up sort orders, the search header and the adapter, and
 * call setItems when data arrives to switch the visible state. Picking a filter opens a modal
 * activity, whose result on request code 99 updates the filters, the formatter's current tag and
 * selectedTag, then calls the abstract onSelectTagFilter. The filters, the selected sort order and
 * the selected tag are written to the saved-state bundle and read back in onCreate.
 */
package com.allevan.android.goevent.goframework;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.coditramuntana.android.sonar.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.filter.GOFilterList;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerButton;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerFragment;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for schedule lists.
 */
abstract public class GOScheduleListFragment extends GOFragment implements AdapterView.OnItemClickListener, GOSortOrderView.SortOrderChangeListener {

    public static final String ARGS_EXCLUDE_TAG_IDS = "com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS";

    public static final String ARGS_FILTER_TAG_IDS = "com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS";

    public static final String ARGS_RESTRICTED_TAG_IDS = "com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS";

    private AbstractScheduleTagFormatter tagFormatter;
    protected String emptyViewTitle;
    protected List<GOFilterList> filters;
    protected GOFilterPickerButton filterPickerTextView;
    protected GOSortOrderView mSortOrderView;
    protected ListView mListView;
    private GOSortOrderView.GOSortOrderItem selectedSortOrder = null;
    protected StatefulView mStatefulView;
    private boolean showSearchHeader;
    protected GOTagManager.Tag selectedTag = null;
    /**
     * Filter list returned by the last picker result; when set, the menu bar button reopens the
     * picker with it instead of the list captured when the button was set up.
     */
    private GOFilterList pendingFilter;
    /**
     * Set when onCreate reads a saved bundle, so that tagFormatterInitialized keeps the restored
     * filters instead of rebuilding them from the formatter's tag list.
     */
    protected Boolean restoredState = false;
    /**
     * Starts true so the first display shows the loading state; the setItems overload taking an
     * index sets it to false before any other check, even when the view is null.
     */
    protected boolean isLoading = true;
    /**
     * Optional data source for subclasses; when non-null it receives the tag formatter and the
     * sort order from this class.
     */
    protected DataProvider provider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.emptyViewTitle = GOTextManager.from(getContext()).getString(50712);

        // The fragment instance is kept across configuration changes, so fields such as
        // tagFormatter outlive the view; init relies on this to reuse an existing formatter.
        setRetainInstance(true);

        if (savedInstanceState != null) {
            // These three keys must match the ones written in onSaveInstanceState, or the restored
            // values come back null.
            this.filters = (List<GOFilterList>) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTERS");
            this.selectedSortOrder = (GOSortOrderView.GOSortOrderItem) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_SORT_ORDER");
            this.selectedTag = (GOTagManager.Tag) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_TAG");
            this.restoredState = true;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutToInflate(), container, false);
        this.mListView = view.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);

        this.mStatefulView = view.findViewById(R.id.stateful_view);
        GOColorManager.from(view.getContext()).removeDefaultListSeparatorColor(mListView);

        // The filter button is built in code rather than found in the layout, because
        // addFilterToMenuBar places it in the menu bar's center slot.
        this.filterPickerTextView = new GOFilterPickerButton(getContext(), "menubar_global");
        this.mSortOrderView = view.findViewById(com.allevan.android.goevent.R.id.sort_view);


        return view;
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Passing the view into the callback lets tagFormatterInitialized work with this view even
        // if the formatter reports back later.
        init(getContext(), new AbstractScheduleTagFormatter.OnTagFormatterListener() {
            @Override
            public void onTagFormatterInitialized(ListTagFormatter tagFormatter) {
                GOScheduleListFragment.this.tagFormatterInitialized(tagFormatter, view);
            }
        });

        GOTextManager textManager = GOTextManager.from(getContext());

        //Set texts and image for the stateful view
        this.mStatefulView.setEmptyTitle(textManager.getString(50712));
        this.mStatefulView.setErrorTitle(textManager.getString(112));
        this.mStatefulView.setLoadingText(textManager.getString(110));
        this.mStatefulView.setImageResources("design_general_empty");

        // isLoading is still true at this point on a fresh instance, so this call shows the
        // loading state and hides the list and sort bar; the empty-view argument is ignored in
        // that branch.
        displayListViewWithState(view, true, true);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // The filters list is cast to Serializable; the ArrayList built in tagFormatterInitialized
        // satisfies this.
        state.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTERS", (Serializable) filters);
        state.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_SORT_ORDER", selectedSortOrder);
        state.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_TAG", selectedTag);
    }

    @Override
    public void onFragmentActive() {
        super.onFragmentActive();

        // Re-run each time the fragment becomes active so the filter button is put back into the
        // menu bar if this fragment owns it.
        changeMenubar();
    }

    /**
     * Used to initialize the tagFormatter (through createListTagFormatterInstance)
     * and notify when the tagFormatter is initialized
     * <p/>
     * Can be overridden if a TagFormatter already exists.
     */
    protected void init(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener tagFormatterListener) {
        // A formatter kept on the retained instance is reused as is, and the listener is then
        // called at once with it.
        if (tagFormatter == null) {
            tagFormatter = createListTagFormatterInstance(context, tagFormatterListener);
            //here we initialize the tagFormatter for the first time
            if (selectedTag != null && tagFormatter != null) {
                tagFormatter.setCurrentTag(selectedTag);
            }
            // createListTagFormatterInstance may return null; the listener is then notified at
            // once with null.
            if (tagFormatter == null) {
                //no formatter was created, notify the listener right away
                tagFormatterListener.onTagFormatterInitialized(null);
            }
        } else {
            tagFormatterListener.onTagFormatterInitialized(tagFormatter);
        }
    }

    /**
     * Called when the TagFormatter is fully loaded. If not overridden,
     * the filters are set up here.
     *
     * @param tagFormatter the loaded formatter
     */
    protected void tagFormatterInitialized(final ListTagFormatter tagFormatter, final View view) {

        // Filters are only rebuilt on a fresh start; after a restore the saved list, including the
        // user's choice, is kept.
        if (!restoredState) {
            this.filters = new ArrayList<>();

            List<GOTagManager.Tag> list = tagFormatter.getTagList();
            // A filter is only offered when there are more than two tags: with three tags one
            // filter is added, with two or fewer the list stays empty and changeMenubar shows no
            // button.
            if (list != null && list.size() > 2) {
                GOFilterList filter = new GOFilterList(tagFormatter.getMainSelectorText(getContext()),
                        GOTextManager.from(getContext()).getString(51302), list);

                // Restores the previously chosen tag as the filter's current item so the button
                // and picker show it.
                if (selectedTag != null) {
                    filter.setCurrentItem(selectedTag);
                }

                filters.add(filter);
            }
        }

        // Pass the formatter to the provider once it is ready
        if(provider != null){
            // The provider is given the formatter even when restoredState is true, so it can query
            // with the current tag.
            provider.setTagFormatter(tagFormatter);
        }

    }

    protected void setEmptyViewText(String text) {
        this.emptyViewTitle = text;
    }

    protected void initViews(View view, AbstractScheduleTagFormatter tagFormatter, ListAdapter adapter, boolean hasSearchButton) {
        // An existing formatter, such as one from init, is kept; the passed one is used only when
        // none is set.
        if (this.tagFormatter == null) {
            this.tagFormatter = tagFormatter;
        }

        GOSortOrderView.GOSortOrderItem[] sortOrderItemsArray = getSortOrders(getContext());

        this.showSearchHeader = hasSearchButton;

        // With two or more sort orders the sort bar is shown and drives changes; the first order
        // is the default, the provider gets it and is run at once, and the bar is set to match the
        // selection.
        if (sortOrderItemsArray != null && sortOrderItemsArray.length > 1) {
            mSortOrderView.init(sortOrderItemsArray);
            mSortOrderView.setSortOrderChangeListener(this);
            if (selectedSortOrder == null) {
                selectedSortOrder = sortOrderItemsArray[0];
            }
            if(provider != null){
                provider.setSortOrder(selectedSortOrder);
                provider.run();
            }
            mSortOrderView.setSelectedSortOrder(selectedSortOrder);
        } else if (sortOrderItemsArray != null && sortOrderItemsArray.length > 0
                && (selectedSortOrder == null || selectedSortOrder != sortOrderItemsArray[0])) {

            onSelectSortOrder(sortOrderItemsArray[0]);

        } else {

            // The provider still gets a sort order when none is set yet
            if(provider != null && provider.getSortOrder() == null){
                provider.setSortOrder(selectedSortOrder);
            }
        }

        // The header count check keeps repeated calls from adding a second search header to the
        // same list.
        if (showSearchHeader && mListView.getHeaderViewsCount() == 0) {
            View searchView = ((LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(com.allevan.android.goevent.R.layout.go_search_list_header, mListView, false);
            TextView searchTextView = searchView.findViewById(com.allevan.android.goevent.R.id.search_container_text);
            GCViewUtils.setBackground(searchTextView, GOColorManager.from(view.getContext()).getButtonRoundedBackgroundDrawable("searchcontainer_background",
                    "searchcontainer_background_pressed", "searchcontainer_background_pressed",
                    "searchcontainer_background_pressed", 0));
            searchTextView.setTextColor(GOColorManager.from(view.getContext()).getColor("searchcontainer_text"));
            searchTextView.setText(GOTextManager.from(view.getContext()).getString(51100));
            searchTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, new AutoColorDrawable(view.getContext(), "gd_action_bar_search", "searchcontainer_text", "searchcontainer_text"), null);
            // The header is selectable, so a tap on it reaches onItemClick as a list item at
            // position 0, shifting the data positions by one.
            mListView.addHeaderView(searchView, null, true);

        }

        if (adapter != null) {
            this.mListView.setAdapter(adapter);
        }

        changeMenubar();
    }

    protected void changeMenubar() {
        // The button is shown only when a menu bar exists, this fragment is the one in the main
        // fragment container, and there is exactly one filter; with zero or several filters
        // nothing is added.
        if (getMenuBar() != null && getFragmentManager().findFragmentById(com.allevan.android.goevent.R.id.fragment) == this && this.filters != null && this.filters.size() == 1) {
            final GOFilterList filter = this.filters.get(0);
            addFilterToMenuBar(filter);
        }
    }

    protected void addFilterToMenuBar(final GOFilterList filterList) {

        // The button shows the chosen item's text, or the filter's title when nothing is chosen
        // yet.
        this.filterPickerTextView.setText(filterList.getCurrentItem() == null
                ? filterList.getTitle() : filterList.getCurrentItem().getText());

        this.filterPickerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pendingFilter != null) {
                    onFilterClick(pendingFilter);
                } else {
                    onFilterClick(filterList);
                }
            }
        });
        getMenuBar().setCenterView(filterPickerTextView);
        // The default logo is hidden because the filter button now takes the center of the menu
        // bar.
        setDisplayDefaultLogoInMenubar(false);
    }

    protected void onFilterClick(final GOFilterList filter) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST", filter);
        // The picker is told to hide item colors when the filter does not display them.
        bundle.putBoolean("com.allevan.android.goevent.goframework.args.ARGS_NO_COLOR_VIEW", !filter.getDisplayItemColor());
        Intent intent = FeatureHelper.createModalFragmentActivity(getContext(), GOFilterPickerFragment.class, bundle);
        intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
        // Request code 99 is the value onTagFilterResult checks for, so the two must stay the
        // same.
        startActivityForResult(intent, 99);
    }

    /**
     * This method should be called once the items are loaded, it injects the
     * result into the adapter and update the view to display results.
     * <p>
     * The index finder can select an item to be made visible.
     *
     * @param items    the result of the request
     */
    protected void setItems(View view, Object items, SmartIndexFinder<?> indexFinder) {
        setItems(view, items, null, indexFinder, true);
    }

    protected void setItems(View view, Object items, SmartIndexFinder<?> indexFinder, boolean hasTopBar) {
        setItems(view, items, null, indexFinder, hasTopBar);
    }

    protected void setItems(View view, Object items, ListAdapter adapter, SmartIndexFinder<?> indexFinder) {
        setItems(view, items, adapter, indexFinder, true);
    }

    protected void setItems(View view, Object items, ListAdapter adapter, int index) {
        setItems(view, items, adapter, index, true);
    }

    protected void setItems(View view, Object items, ListAdapter adapter, SmartIndexFinder<?> indexFinder, boolean hasTopBar) {

        // Defaults to the top of the list; -1 and -2 from the finder both mean no preferred
        // position. For example a preferred position of 5 with an adapter selects row 5, while -1
        // selects row 0.
        int index = 0;
        if (adapter != null && indexFinder != null && indexFinder.getPreferredPosition() != -2
                && indexFinder.getPreferredPosition() != -1) {
            index = indexFinder.getPreferredPosition();
        }

        setItems(view, items, adapter, index, hasTopBar);
    }

    protected void setItems(View view, Object items, ListAdapter adapter, int index, boolean hasTopBar) {

        isLoading = false;

        // With no view there is nothing to update, but isLoading has already been cleared so a
        // later display call shows data or the empty state.
        if (view == null) {
            return;
        }

        if (adapter != null) {
            this.mListView.setAdapter(adapter);
            // Hook for subclasses, called only when a new adapter is installed here.
            onAdapterSet();
        }

        GOTextManager textManager = GOTextManager.from(view.getContext());
        // Resets the empty title each time so a text set by an earlier call with no top bar does
        // not stick.
        this.mStatefulView.setEmptyTitle(emptyViewTitle);

        if (items != null) {

            if (!hasTopBar) {
                this.mStatefulView.setEmptyTitle(textManager.getString(50709));
            }

            if (adapter != null) {
                // Selection is only applied with a new adapter; without one the index is ignored.
                this.mListView.setSelection(index);
            }
        } else {
            // A null items value is treated as a failed request and reported to metrics, but only
            // while the fragment is attached to an activity.
            if (getActivity() != null) {
                GOMetricsManager.from(getActivity()).sendException("Request failed in " + this.toString(), false);
            }
            if (!hasTopBar) {

                this.mStatefulView.setEmptyTitle(textManager.getString(50704));
            }
        }

        // The empty state is chosen for null, for a Cursor with no first row, or for an empty
        // List; any other non-null object counts as filled. moveToFirst also moves the cursor to
        // its first row as a side effect.
        displayListViewWithState(view, items == null || (items instanceof Cursor && !((Cursor) items).moveToFirst())
                || (items instanceof List && ((List<?>) items).size() == 0), hasTopBar);
    }

    /**
     * Called by @setItems() or @onViewCreated
     * to show the correct layout format
     *
     * @param showEmptyView true to show the Empty View (instead of the list)
     */
    protected void displayListViewWithState(View view, boolean showEmptyView, boolean hasTopBar) {


        // The loading state wins over both arguments, so nothing else is shown until isLoading is
        // cleared.
        if (isLoading) {
            mStatefulView.setState(StatefulView.STATE_LOADING);
            mStatefulView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mSortOrderView.setVisibility(View.GONE);
        } else {
            if (showEmptyView) {

                mStatefulView.setState(StatefulView.STATE_EMPTY);
                mStatefulView.setVisibility(View.VISIBLE);
                // In the empty state the top bar is hidden when hasTopBar is true and shown
                // otherwise; the sort bar's visibility is left as it was.
                view.findViewById(com.allevan.android.goevent.R.id.top_bar_view).setVisibility(hasTopBar ? View.GONE : View.VISIBLE);
                mListView.setVisibility(View.GONE);

            } else {

                // The sort bar is shown only when it holds at least one sort order, which
                // initViews sets only when there are two or more.
                mSortOrderView.setVisibility(mSortOrderView.getSortOrderCount() > 0 ? View.VISIBLE : View.GONE);
                mStatefulView.setVisibility(View.GONE);
                view.findViewById(com.allevan.android.goevent.R.id.top_bar_view).setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }


    protected int getLayoutToInflate() {
        // Default layout; it must contain the list, stateful view, sort view and top bar ids
        // looked up in this class.
        return com.allevan.android.goevent.R.layout.go_list_with_filter;
    }

    protected AbstractScheduleTagFormatter getTagFormatter() {
        return tagFormatter;
    }

    /**
     * May return null; init then calls the listener with null at once.
     */
    abstract protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener listener);

    /**
     * Get the sort orders associated with the fragment, if any.
     *
     * @param context context
     * @return the sort orders of the fragment.
     */
    abstract protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context);

    protected GOSortOrderView.GOSortOrderItem getSelectedSortOrder() {
        return selectedSortOrder;
    }

    @Override
    public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem item) {
        // Only records the choice; reloading data with the new order is left to the subclass or
        // provider.
        this.selectedSortOrder = item;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onTagFilterResult(requestCode, resultCode, data);
    }

    /**
     * Handles the result of the filter picker and applies the selected tag.
     *
     * @param requestCode request code.
     * @param resultCode  result code.
     * @param data        result Intent
     */
    public void onTagFilterResult(int requestCode, int resultCode, Intent data) {
        // Any non-null result data with request code 99 replaces the first filter and updates the
        // formatter and selectedTag before the subclass hook runs.
        if (requestCode == 99 && data != null) {
            this.filters.set(0, (GOFilterList) data.getSerializableExtra("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST"));
            GOTagManager.Tag currentTag = this.filters.get(0).getCurrentItem();
            this.tagFormatter.setCurrentTag(currentTag);
            this.selectedTag = currentTag;
            onSelectTagFilter();

            // The button text follows the same rule as in addFilterToMenuBar: chosen tag text,
            // else the filter title.
            if (this.filterPickerTextView != null) {
                this.filterPickerTextView.setText(currentTag != null ? currentTag.getText()
                        : this.filters.get(0).getTitle());
            }
            // Kept so the next tap on the filter button opens the picker with this latest list.
            pendingFilter = (GOFilterList) data.getSerializableExtra("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST");
        }
    }

    /**
     * Called after a tag is picked, once the formatter and selectedTag already hold the new tag.
     */
    abstract protected void onSelectTagFilter();

    protected void onAdapterSet() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the menu bar changes made by addFilterToMenuBar when the view goes away, if the
        // activity owns a menu bar.
        if (getActivity() instanceof MenuBarOwner) {
            ((MenuBarOwner) getActivity()).resetMenuBar();
        }
    }
}
