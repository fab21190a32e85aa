package com.allevan.android.goevent.goframework.search.venue;

import android.app.SearchManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The map's search: lists the entries of APP_DATA's MAP_VENUES whose title contains the query,
 * ignoring case. A pick stores the entry's id and marker type for the map, which shows it on
 * resume.
 */
public class VenueSearchFragment extends GOFragment implements AdapterView.OnItemClickListener
{
    private final ArrayList<SearchableVenue> results = new ArrayList<>();

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String query = getArguments().getString(SearchManager.QUERY, "").toLowerCase(Locale.ROOT);
        Bundle appData = getArguments().getBundle(SearchManager.APP_DATA);
        if (appData != null)
        {
            for (SearchableVenue venue : (ArrayList<SearchableVenue>) appData.getSerializable("com.allevan.android.goevent.extra.MAP_VENUES"))
            {
                if (venue.getTitle() != null && venue.getTitle().toLowerCase(Locale.ROOT).contains(query))
                {
                    results.add(venue);
                }
            }
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflate(inflater, R.layout.go_list_with_filter, container);
        view.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));
        ListView listView = view.findViewById(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<SearchableVenue>(getContext(), 0, results)
        {
            @Override public View getView(int position, View convertView, ViewGroup parent)
            {
                GOListViewCell cell = convertView != null ? (GOListViewCell) convertView : new GOListViewCell(parent.getContext());
                cell.getImageView().setVisibility(View.GONE);
                cell.setTitle(getItem(position).getTitle());
                return cell;
            }
        });
        listView.setOnItemClickListener(this);

        StatefulView statefulView = view.findViewById(com.coditramuntana.android.sonar.R.id.stateful_view);
        statefulView.setEmptyTitle(GOTextManager.from(getContext()).getString(50704));
        statefulView.setImageResources("design_general_empty");
        statefulView.setState(results.isEmpty() ? StatefulView.STATE_EMPTY : StatefulView.STATE_CONTENT);
        return view;
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        SharedPreferences.Editor editor = new SecureSharedPreferences("goevent", getContext()).edit();
        editor.putString(GOUtils.getMapSearchResultIdKey(), results.get(position).getSearchableId());
        editor.putInt(GOUtils.getMapSearchResultTypeKey(), results.get(position).getMarkerType());
        editor.apply();
        getActivity().finish();
    }
}
