/*
 * Lists music recommendations read from UserDataContract.Recommendations, grouped into
 * perfect-match rows and referenced rows, each group with a header that shows its count.
 * onCreateView picks a state: error when EXTRA_IS_ERROR is present, empty when the stored
 * has-results flag is false, and otherwise it starts loader 264. onLoadFinished counts both groups
 * and then swaps the cursor into ResultsAdapter, whose bindView reads those counts for the
 * headers. The toolbar refresh item returns to MusicRecommenderWelcomeFragment, and tapping a row
 * opens a detail screen chosen by its type.
 */
package com.allevan.android.goevent.modules.recommender;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.widget.GCToolbar;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.UserDataContract;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

/**
 * Music Recommender module.
 */
public class MusicRecommenderResultsFragment extends GOFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, GCToolbar.OnToolbarItemSelectedListener {

	public static final String EXTRA_ANIMATE_LIST = "com.allevan.android.goevent.extra.ANIMATE_LIST";
	public static final String EXTRA_IS_ERROR = "com.allevan.android.goevent.extra.IS_ERROR";

	private ResultsAdapter adapter;

	private ListView listView;
	private StatefulView statefulView;

	/**
	 * Both counts are set by countMatches before the cursor reaches the adapter, and bindView
	 * reads them for the group headers.
	 */
	private int perfectMatchCount;
	private int referencedCount;

	/**
	 * Because the instance is retained, this flag survives recreation, so the fade-in plays only
	 * once even when the view is rebuilt.
	 */
	private boolean listAnimated = false;

	public MusicRecommenderResultsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Retaining the instance keeps the adapter, the counts and listAnimated across
		// configuration changes.
		setRetainInstance(true);
		GOTextManager textManager = GOTextManager.from(getContext());

		// Inflate
		View view = inflater.inflate(R.layout.music_recommender_results, container, false);

		// Toolbar
		new GCToolbar(getActivity(), this).inject(view);

		// Text
		TextView title = view.findViewById(R.id.title);
		title.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));
		title.setText(textManager.getString(104600));

		//Sponsor image
		ImageView sponsorImage = view.findViewById(R.id.music_recommender_sponsor_image);
		
		// Adapter
		adapter = new ResultsAdapter(getActivity());

		// ListView
		listView = view.findViewById(android.R.id.list);
		GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);
		listView.setOnItemClickListener(this);
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		// The list stays hidden until onLoadFinished receives at least one row.
		listView.setVisibility(View.GONE);

		// StatefulView
		statefulView = view.findViewById(com.coditramuntana.android.sonar.R.id.stateful_view);
		statefulView.setErrorTitle(textManager.getString(50701));
		statefulView.setErrorSubtitle(textManager.getString(104602));
		statefulView.setEmptyTitle(textManager.getString(50704));
		statefulView.setImageResources(null);

		// Only the presence of the key matters, not its value; an error state also hides the
		// title.
		if (getArguments() != null && getArguments().containsKey(EXTRA_IS_ERROR)) {
			statefulView.setState(StatefulView.STATE_ERROR);
			title.setVisibility(View.GONE);
		} else {

			SecureSharedPreferences sharedPreferences = new SecureSharedPreferences("goevent", getActivity());
			// If the stored flag is false or missing, no query runs and the empty state is shown
			// instead.
			boolean hasResults = sharedPreferences.getBoolean(GOUtils.getMusicRecommenderHasResults(), false);

			if (hasResults) {
				// Get data
				getActivity().getLoaderManager().restartLoader(264, null, this);
			} else {
				statefulView.setState(StatefulView.STATE_EMPTY);
				title.setVisibility(View.GONE);
			}
		}

		setRetainInstance(true);

		// The animation needs both the argument and a first showing; in every other case it is
		// cleared so the rebuilt list appears at once.
		if (getArguments() != null && getArguments().getBoolean(EXTRA_ANIMATE_LIST, false) && !listAnimated) {
			Animation listAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
			LayoutAnimationController lac = new LayoutAnimationController(listAnimation);
			listView.setLayoutAnimation(lac);
			listAnimated = true;
		} else {
			listView.setLayoutAnimation(null);
		}

		//Sponsor image
		Drawable sponsorDrawable = GOImageManager.from(getContext()).getImageDrawable("recommender_sponsor");
		// The sponsor image is shown only when a "recommender_sponsor" drawable exists; otherwise
		// it keeps its layout visibility.
		if(sponsorDrawable != null) {
			sponsorImage.setImageDrawable(sponsorDrawable);
			sponsorImage.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public void createToolbarOptions(GCToolbar toolbar) {
		// Refresh button
		GOTextManager textManager = GOTextManager.from(getContext());
		// The item id is the one that onToolbarItemSelected matches to trigger a refresh.
		toolbar.addItem("ic_action_bar_restart", R.id.action_bar_refresh, textManager.getString(104603));
	}

	@Override
	public void onToolbarItemSelected(View view, int itemId) {
		Bundle args = new Bundle();
		switch (itemId) {
		case R.id.action_bar_refresh:
			// A modal fragment is hosted by GCOneFragmentActivity and otherwise by
			// MainMobileActivity; both replace this screen with the welcome fragment using empty
			// arguments.
			if (isFragmentModal()) {
				((GCOneFragmentActivity) getActivity()).replaceFragment(MusicRecommenderWelcomeFragment.class, args);
			} else {
				((MainMobileActivity) getActivity()).replaceFragment(MusicRecommenderWelcomeFragment.class, args);
			}
	        break;
	
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Bundle args = new Bundle();
		int type = GCCursor.getInt(adapter.getCursor(), "Type");
		args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", GCCursor.getInt(adapter.getCursor(), "_id"));
		args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", type);
		// The row type decides which detail fragment DetailViewConfiguration returns, and the id
		// and type are passed to it as extras.
		startFragment(MusicRecommenderResultsFragment.this, DetailViewConfiguration.getDetailClassForType(type), args);
	}

	
	// ---------------------------------------
	// LoaderCallbacks
	// ---------------------------------------

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The query uses no projection, selection or sort; the headers assume that rows with equal
		// PerfectMatch values come next to each other.
		return new CursorLoader(getContext(), UserDataContract.Recommendations.CONTENT_URI, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null or empty cursor shows the empty state and leaves the list hidden.
		if (data == null || data.getCount() == 0) {
			statefulView.setVisibility(View.VISIBLE);
			statefulView.setState(StatefulView.STATE_EMPTY);
		} else {
			listView.setVisibility(View.VISIBLE);
			// The counts must be updated before swapCursor, because binding rows reads them for
			// the headers.
			countMatches(data);
			adapter.swapCursor(data);
		}
	}

	private void countMatches(Cursor data) {
		int match = 0, referenced = 0;
		// The do-while reads the first row before testing, so it needs at least one row, which
		// onLoadFinished ensures; for PerfectMatch values 1, 1, 0 it gives match=2 and
		// referenced=1.
		data.moveToFirst();
		do {
			if (GCCursor.getInt(data, "PerfectMatch") == 0) {
				referenced++;
			} else {
				match++;
			}
		} while (data.moveToNext());
		// The cursor is moved back to the first row after counting, so the adapter does not
		// receive a cursor left past the last row.
		data.moveToFirst();

		perfectMatchCount = match;
		referencedCount = referenced;

		// Only the referenced count is sent as a metrics event.
		GOMetricsManager.from(getContext()).sendEvent("feature_musicrecommender", "count", String.valueOf(referencedCount), null);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Swapping in null releases the old cursor from the adapter when the loader resets.
		adapter.swapCursor(null);
	}

	@Override
	public String getMetricsViewName() {
		return "/musicrecommender/results";
	}

	// --------------------------------------------------------------------------------------------
	// Results Adapter
	// --------------------------------------------------------------------------------------------

	private class ResultsAdapter extends CursorAdapter {

		/**
		 * The prefix is read once and joined to the performer name in each referenced row's
		 * subtitle.
		 */
		private String referencedByPrefix;

		public ResultsAdapter(Context context) {
			super(context, null, false);
			referencedByPrefix = GOTextManager.from(context).getString(104601);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			GOListViewCell cell = (GOListViewCell) view;
			cell.setTitle(GCCursor.getString(cursor, "Title"));
			int perfectMatch = GCCursor.getInt(cursor, "PerfectMatch");
			// Referenced rows get a subtitle only when ReferencedBy is non-empty, for example
			// prefix + "Name"; perfect-match rows never have a subtitle.
			if (perfectMatch == 0) {
				String performer = GCCursor.getString(cursor, "ReferencedBy");
				cell.setSubtitle(TextUtils.isEmpty(performer) ? null : referencedByPrefix + performer);
			} else {
				cell.setSubtitle(null);
			}

			String photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");
			int type = GCCursor.getInt(cursor, "Type");
			int id = GCCursor.getInt(cursor, "_id");
			GOImageManager.from(context).setThumbnailImage(cell.getImageView(), type, id, photoSuffix);

			// Only the first row of each group shows a header, a quantity string given the group's
			// count as both quantity and format argument; for example, referencedCount 3 selects
			// the plural form filled with 3.
			if (isFirstOfGroup(cursor)) {
				if (perfectMatch == 0) {
					cell.setHeader(GOTextManager.from(getContext()).getStringQuantity(20022, referencedCount, referencedCount));
				} else {
					cell.setHeader(GOTextManager.from(getContext()).getStringQuantity(20021, perfectMatchCount, perfectMatchCount));
				}
			} else {
				// An empty header is set on the other rows because reused cells may still show a
				// header from earlier binding.
				cell.setHeader("");
			}
		}

		private boolean isFirstOfGroup(Cursor data) {
			// The first row always starts a group; otherwise compare with the previous row.
			if (data.getPosition() == 0)
				return true;
			int perfectMatch = GCCursor.getInt(data, "PerfectMatch");
			// The cursor steps back to read the previous row and then forward again, so it is left
			// on the row being bound.
			data.moveToPrevious();
			boolean isFirst = perfectMatch != GCCursor.getInt(data, "PerfectMatch");
			data.moveToNext();
			return isFirst;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Cells are created in code at the small size; bindView casts views back to
			// GOListViewCell, so newView must keep returning that type.
			GOListViewCell cell = new GOListViewCell(context);
			cell.setSize(GOListViewCell.CellSize.Small);
			
			return cell;
		}

	}
}
