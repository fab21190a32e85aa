/*
 * Shows a Google map screen for either one configured map, with optional image tile overlays,
 * venue markers loaded from SQLite, user-made personal markers and friends' positions, or a single
 * point passed in as venue infos. onCreateView reads the arguments and builds the sliding footer,
 * and onActivityCreated waits for the map asynchronously. initMap then sets the map type,
 * overlays, tag formatter and filter buttons and starts the venue loader, whose onLoadFinished
 * rebuilds every marker and the bounds used to frame the camera. Marker taps go through
 * onMarkerClick, which swaps the selected marker and fills the footer. onCameraChange frames the
 * venues on first call and afterwards keeps the camera inside the overlay, while search choices
 * are read back from secure shared preferences on each resume.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.graphics.ColorUtils;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.ImageCache;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOBackground;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.filter.GOFilterList;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerButton;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.manager.map.model.VenueLocation;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.search.venue.SearchableVenue;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.sqlite.SQLiteColumns;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.MapTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueScheduleListFragment;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendMarker;
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendsFinderPickerFragment;
import com.allevan.android.goevent.modules.googlemap.utils.CustomTileProvider;
import com.allevan.android.goevent.modules.googlemap.utils.MercatorProjection;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The fragment registers itself for every listener it implements: cursor loading of venues, camera
 * moves, marker taps, location updates, map-model changes, tag-formatter readiness and
 * friend-finder updates. Most of these callbacks share the same marker maps and selection fields,
 * so they all assume main-thread use or post back to it.
 */
public class GoogleMapFragment extends GOFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener,
        GOLocationManager.LocationSimpleListener,
        GOMapManager.OnMapChangeListener,
        AbstractScheduleTagFormatter.OnTagFormatterListener,
        FriendsFinderManager.FriendFinderManagerListener
{
    /**
     * Codes stored as the saved search type and read by restoreSearchResult to pick which marker
     * collection to search; clearSearchResult writes -1, which matches none of them.
     */
    public interface MarkerType
    {
        int MARKER_VENUE = 0;
        int MARKER_FRIENDS = 1;
        int MARKER_PERSONAL = 2;
    }

    /**
     * Argument keys read in onCreateView and initMap. MAP_ID and FOCUSED_VENUE_ID are ints with -1
     * meaning absent, the two TAG_IDS keys are int arrays for the tag formatter, VENUE_INFOS is a
     * serializable single point, and SELECTED_TAG_ID preselects a tag.
     */
    public static final String ARGS_FILTER_TAG_IDS = "com.allevan.android.goevent.fragment.ARGS_FILTER_TAG_IDS";
    public static final String ARGS_EXCLUDED_FROM_LIST_TAG_IDS = "com.allevan.android.goevent.fragment.ARGS_EXCLUDED_FROM_LIST_TAG_IDS";
    public static final String ARGS_FOCUSED_VENUE_ID = "com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID";
    public static final String ARGS_MAP_ID = "com.allevan.android.goevent.fragment.ARGS_MAP_ID";
    public static final String ARGS_VENUE_INFOS = "com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS";
    public static final String ARGS_SELECTED_TAG_ID = "com.allevan.android.goevent.fragment.ARGS_SELECTED_TAG_ID";

    private static final String TAG = "GoogleMapFragment";

    /**
     * Set in onCreateView from the arguments; getMetricsViewName substitutes a fixed name while
     * this stays null.
     */
    private String metricsViewName;

    /**
     * Null when no map id was passed or the id is unknown; that null case means a single
     * venue-infos point is shown, and many branches below test it.
     */
    private Map map;

    private GoogleMap googleMap;
    private MapView mapView;
    /**
     * Only the overlay layer is kept; onMapUpdated treats null as "overlays not yet added" and
     * otherwise just clears its tile cache.
     */
    private TileOverlay venueTileOverlay;

    private FrameLayout footerContainer;
    private ImageView footerClickableIcon;

    /**
     * Its view tag holds the GOMarker shown in the footer, set by onMarkerClick and read by the
     * footer click handler.
     */
    private GoogleMapFooterCell footerCell;
    private LinearLayout rightFooterView;
    private GOLocationManager locationManager;


    /**
     * The overlay provider is drawn at z-index 2 above the base provider at z-index 1; the base
     * layer is only added on maps without a geolocated background.
     */
    private CustomTileProvider overlayTileProvider, baseTileProvider;

    /**
     * Keyed by Google marker id. Stays null unless initMap enables the friend finder, and several
     * methods use that null to skip friend handling.
     */
    private HashMap<String, FriendMarker> friendMarkers;
    private List<Friend> friends;
    private FriendMarker selectedFriendMarker;
    private Friend selectedFriend;

    /**
     * Comma-ready id list from the map manager, substituted into the IN clause of the loader query
     * and given to the tag formatter.
     */
    private String venueIds;

    /**
     * Filled once from the first load's venue markers and never refilled, so search still finds
     * venues that a later tag filter has hidden; onDestroy only clears it.
     */
    protected HashMap<String, GOMarker> mFullMarkerMap = null;
    /**
     * Venue markers currently on the map, keyed by Google marker id so onMarkerClick can look them
     * up; onLoadFinished removes and rebuilds them on each load.
     */
    protected final HashMap<String, GOMarker> mMarkerMap = new HashMap<>();
    /**
     * Personal markers on the map, also keyed by Google marker id and rebuilt from the map model
     * on each load.
     */
    protected HashMap<String, GOPersonalMarker> mPersonalMarkerMap = new HashMap<>();
    protected GOMarker mSelectedMarker;

    /**
     * Latest location from update(); fitCameraToVenues uses it once to frame both the user and a
     * focused venue.
     */
    private Location lastLocation;

    private GOMarker.VenueInfos venueInfos;

    /**
     * Zoom measured the first time fitCameraToVenues runs; onCameraChange returns to it when the
     * user zooms below the overlay's minimum.
     */
    private Float initialZoom;
    /**
     * Stays false until the first onCameraChange frames the venues; onLoadFinished only reframes
     * after that, so the first framing happens once the map has a camera.
     */
    private Boolean isInitialCameraSet = false;
    /**
     * Set before camera animations this class starts and cleared by cameraAnimationCallback, so
     * onCameraChange does not try to correct the camera while its own animation runs.
     */
    private Boolean isCameraAnimating = false;

    private MapTagFormatter tagFormatter;
    private GOTagManager.Tag selectedTag;

    /**
     * Read from the "map_is_advanced" config key; only advanced mode shows the tag filter, and it
     * keeps the geolocated base map under an overlay.
     */
    private Boolean isAdvancedMode;

    /**
     * Venue to centre on, looked up from the arguments; focusMarker also sets it briefly to reuse
     * fitCameraToVenues for a single marker.
     */
    private VenueLocation focusedVenueLocation;
    private GOMarker focusedMarker;

    /**
     * A search result hidden by the current tag filter; onLoadFinished focuses it once the
     * unfiltered reload arrives.
     */
    private GOMarker searchedMarker;
    /**
     * Last hide animation started by hideFooter, kept so showFooter can cancel it before sliding
     * the footer back in.
     */
    private AnimatorSet footerHideAnimation;

    /**
     * Passed to every animateCamera call that sets isCameraAnimating, so both normal end and
     * interruption reset the flag.
     */
    GoogleMap.CancelableCallback cameraAnimationCallback = new GoogleMap.CancelableCallback()
    {
        @Override public void onFinish()
        {
            isCameraAnimating = false;
        }

        @Override public void onCancel()
        {
            isCameraAnimating = false;
        }
    };

    /**
     * Null when the last load returned no venue rows; personal markers are only added to it when
     * it exists, and fitCameraToVenues falls back to the map centre when it is null.
     */
    private LatLngBounds.Builder markersBounds = null;
    /**
     * Rebuilt on each friends update from friends that have a position; setFriendsVisible frames
     * the camera on it.
     */
    private LatLngBounds.Builder friendsBounds = null;
    private Boolean friendsVisible = true;

    /**
     * Held from onAttach to onDetach and used to post friend updates to the UI thread and to load
     * friend pictures.
     */
    private FragmentActivity activity;
    private StatefulView statefulView;

    private LinearLayout filterView;

    /**
     * Decide where filter buttons go: one filter goes into the menu bar centre, both go side by
     * side into filterView.
     */
    private boolean hasTagFilter = false;
    private boolean hasFriendsFilter = false;
    /**
     * Makes the user-and-venue framing happen at most once, whether triggered by update() or
     * fitCameraToVenues.
     */
    private boolean hasZoomedToUser = false;
    /**
     * False only until the first onResume, which passes true as the second tracking argument that
     * one time.
     */
    private boolean hasResumed = false;
    private ImageView searchButton;

    private GOFilterPickerButton tagFilterButton;
    private GOFilterPickerButton friendsFilterButton;

    private GOFilterList tagFilterList;

    /**
     * Builds the static parts of the screen; the map itself is configured later once getMapAsync
     * delivers it. The arguments bundle is used without a null check, so it must be set.
     */
    @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.map_layout, container, false);

        locationManager = GOLocationManager.from(getActivity());
        filterView = root.findViewById(R.id.filter_view);
        statefulView = root.findViewById(com.coditramuntana.android.sonar.R.id.stateful_view);

        //Set the metrics tracker for that activity

        Bundle args = getArguments();

        //We are either viewing the map for a venue, or for an object

        venueInfos = (GOMarker.VenueInfos) args.getSerializable(ARGS_VENUE_INFOS);

        if (venueInfos != null)
        {
            if (venueInfos.getVenueId() != null)
            {
                // The venue id gives a path such as "/map/geoloc/venue/42"; the map branch below,
                // when it applies, overwrites this name.
                metricsViewName = String.format(Locale.US, "/map/geoloc/venue/%d", venueInfos.getVenueId());
            }
            else
            {
                metricsViewName = "/map/geoloc/custom";
            }
        }

        int mapId = args.getInt(ARGS_MAP_ID, -1);

        if (mapId != -1)
        {
            // Unknown ids give a null map, which the rest of the class treats like the
            // single-point case.
            map = GOMapManager.from(getContext()).getMaps().get(mapId);

            if (map != null)
            {
                // Without a focused venue argument the key -1 is looked up, leaving
                // focusedVenueLocation at whatever that lookup returns.
                focusedVenueLocation = map.getVenueLocations().get(args.getInt(ARGS_FOCUSED_VENUE_ID, -1));

                // Metrics names by map kind: image-only map "/map/image/7", geolocated map with
                // overlay "/map/geoloc/image/7", plain geolocated map "/map/geoloc/7" for a map
                // with id 7.
                if (!map.hasGeolocatedBackground())
                {
                    metricsViewName = String.format(Locale.US, "/map/image/%d", map.getId());
                }
                else
                {
                    if (map.hasOverlay())
                    {
                        metricsViewName = String.format(Locale.US, "/map/geoloc/image/%d", map.getId());
                    }
                    else
                    {
                        metricsViewName = String.format(Locale.US, "/map/geoloc/%d", map.getId());
                    }
                }
            }
            else
            {
                Log.e(TAG, "Map with id " + mapId + " doesn't exist");
            }

        }
        mapView = root.findViewById(R.id.mapview);

        // The MapView state saved by onSaveInstanceState under "mapStateData" is handed back here;
        // MapView needs onCreate before the other lifecycle calls this class forwards to it.
        Bundle mapState = null;
        if (savedInstanceState != null)
        {
            mapState = savedInstanceState.getBundle("mapStateData");
        }
        mapView.onCreate(mapState);

        footerContainer = root.findViewById(R.id.map_footer);

        // Returning true consumes touches while the footer is not clickable, so they are not
        // passed on; when it is clickable the touch falls through to the click listener below.
        footerContainer.setOnTouchListener(new View.OnTouchListener()
        {
            @Override public boolean onTouch(View v, MotionEvent event)
            {
                return !footerContainer.isClickable();
            }
        });

        footerClickableIcon = root.findViewById(R.id.map_footer_is_clickable);
        footerClickableIcon.setImageDrawable(new AutoColorDrawable(getContext(), "maps_clickable_icon", "list_cell_text_pressed", "list_cell_text"));

        // Inserted at index 0 so it is drawn first and the clickable icon from the layout stays on
        // top.
        footerCell = new GoogleMapFooterCell(getContext());
        footerContainer.addView(footerCell, 0);

        // Stays hidden until onMarkerClick can compute a walking time from the user's location.
        rightFooterView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.map_right_footer_view, null);

        TextView distanceTextView = rightFooterView.findViewById(R.id.map_footer_right_distance_time_text);
        distanceTextView.setTextColor(GOColorManager.from(getContext()).getColorStateList("list_cell_text", "list_cell_text_pressed"));

        ImageView distanceImageView = rightFooterView.findViewById(R.id.map_footer_right_footer_view_image);
        distanceImageView.setImageDrawable(new AutoColorDrawable(getContext(), "map_footer_right_distance_icon", "list_cell_text_pressed", "list_cell_text"));

        footerCell.setRightAccessoryView(rightFooterView);
        rightFooterView.setVisibility(View.GONE);

        // Set the background for the footer
        ColorDrawable colorDrawable = new ColorDrawable(ColorUtils.setAlphaComponent(GOColorManager.from(getContext()).getColor("application_general_background"), 230));

        // Set background colors for footer
        footerContainer.setBackground(colorDrawable);

        // Acts on the marker stored in the footer tag: DETAIL opens the venue detail, SCHEDULE
        // opens the venue schedule list, and a personal marker opens a rename-or-delete dialog. A
        // personal marker only reaches its dialog when its detail type matches neither of the
        // first two checks.
        footerContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                //If an item has been selected
                if (footerCell.getTag() != null)
                {
                    GOMarker selected = (GOMarker) footerCell.getTag();

                    //If we should open a model or modal activity
                    if (selected.getVenueDetailType() == SQLiteColumns.Venue.DetailType.DETAIL.getType())
                    {
                        Bundle args = new Bundle();
                        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", selected.getVenueId());
                        args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", GOUtils.BaseType.VENUE);
                        args.putBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", true);

                        Intent intent = FeatureHelper.createModalFragmentActivity(getContext(),
                                DetailViewConfiguration.getDetailClassForType(GOUtils.BaseType.VENUE), args);
                        startActivity(intent);
                    }
                    else if (selected.getVenueDetailType() == SQLiteColumns.Venue.DetailType.SCHEDULE.getType())
                    {
                        Bundle args = new Bundle();
                        args.putInt("com.allevan.android.goevent.extra.VENUE_ID", selected.getVenueId());
                        args.putBoolean("com.allevan.android.goevent.extra.HAS_DATA", true);
                        args.putBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", true);
                        Intent intent = FeatureHelper.createModalFragmentActivity(getContext(), VenueScheduleListFragment.class, args);
                        startActivity(intent);
                    }
                    else if (selected instanceof GOPersonalMarker)
                    {
                        // Positive renames the point, negative deletes it and neutral closes the
                        // dialog; all three labels and texts come from the text manager by id.
                        GOTextManager textManager = GOTextManager.from(getContext());

                        final GOPersonalMarker personalMarker = (GOPersonalMarker) footerCell.getTag();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        final EditText titleInput = createTextInputView(getActivity(), builder);
                        titleInput.setText(selected.getVenueTitle());

                        builder.setTitle(textManager.getString(102722));
                        builder.setMessage(textManager.getString(102723));

                        builder.setPositiveButton(textManager.getString(100), new DialogInterface.OnClickListener()
                        {
                            @Override public void onClick(DialogInterface dialog, int which)
                            {
                                // The stored point is removed from the manager and the local map
                                // before the title changes, then re-added under the same marker
                                // id, so the manager's copy carries the new title; onMarkerClick
                                // refreshes the footer text.
                                GOMapManager.from(getContext()).removePersonalMarker(personalMarker, map.getId());
                                mPersonalMarkerMap.remove(personalMarker.getId());
                                personalMarker.setVenueTitle(titleInput.getText().toString());
                                personalMarker.setSelected(getActivity(), true);
                                mPersonalMarkerMap.put(personalMarker.getId(), personalMarker);
                                GOMapManager.from(getContext()).addPersonalMarker(personalMarker, map.getId());
                                onMarkerClick(personalMarker.getMarker());
                                showFooter();
                            }
                        });
                        builder.setNegativeButton(textManager.getString(102), new DialogInterface.OnClickListener()
                        {
                            @Override public void onClick(DialogInterface dialog, int which)
                            {
                                // Deleting clears the point from the manager, the local map and
                                // the Google map, and drops the selection so later taps do not
                                // refer to it.
                                GOMapManager.from(getContext()).removePersonalMarker(personalMarker, map.getId());
                                personalMarker.setSelected(getContext(), false);
                                mSelectedMarker = null;
                                mPersonalMarkerMap.remove(personalMarker.getId());
                                hideFooter();
                                personalMarker.remove();
                            }
                        });
                        builder.setNeutralButton(textManager.getString(101), new DialogInterface.OnClickListener()
                        {
                            @Override public void onClick(DialogInterface dialog, int which)
                            {
                                //Nothing
                            }
                        });

                        // The dialog is shown before getButton, because an AlertDialog only
                        // creates its buttons when shown; before that the lookup gives null, hence
                        // the null checks.
                        final AlertDialog dialog = builder.create();

                        showDialogWithSoftInput(dialog);

                        //Disable positive button if input is empty

                        final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                        if (button != null)
                        {
                            // At open only an empty title disables saving; the watcher below also
                            // rejects titles made only of spaces once the text is edited.
                            button.setEnabled(!TextUtils.isEmpty(titleInput.getText()));
                        }

                        titleInput.addTextChangedListener(new TextWatcher()
                        {
                            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
                            {

                            }

                            @Override public void onTextChanged(CharSequence s, int start, int before, int count)
                            {
                                if (button != null)
                                {
                                    // Example: typing "   " trims to "" and disables the button,
                                    // while " a " stays enabled.
                                    button.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.toString().trim()));
                                }
                            }

                            @Override public void afterTextChanged(Editable s)
                            {

                            }
                        });
                    }
                }
            }
        });

        // The filter flags are still false here, so only the navigation icon can be placed now;
        // initMap calls this again once the filters are known.
        updateMenuBar();

        return root;
    }

    /**
     * The itinerary button appears for a single point without a map, or for venue infos shown on a
     * geolocated map; image-only maps get none. When exactly one filter exists its button becomes
     * the menu bar centre view instead of the default logo; with both, initMap puts them in
     * filterView.
     */
    private void updateMenuBar()
    {
        //If we are displaying a background map, display the open in Navigation icon in the menubar
        if (getActivity() != null && (map == null || (venueInfos != null && map.hasGeolocatedBackground())))
        {
            Context context = getContext();

            //Set the right icon
            ImageView externalNavigation = new ImageView(context);
            externalNavigation.setImageDrawable(new AutoColorDrawableAutoPressed(context, "ic_action_bar_itinerary", "menubar_global"));
            externalNavigation.setId(R.id.action_bar_itinerary);
            externalNavigation.setContentDescription(GOTextManager.from(context).getString(100602));
            externalNavigation.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    openExternalNavigation();
                }
            });

            getMenuBar().setCustomRightButton(externalNavigation);
        }

        //Add headerview to the menubar if necessary
        if (hasTagFilter && !hasFriendsFilter)
        {
            tagFilterButton.setPressedMode(GOFilterPickerButton.PressedMode.TEXT);
            getMenuBar().setCenterView(tagFilterButton);
            setDisplayDefaultLogoInMenubar(false);
        }
        else if (!hasTagFilter && hasFriendsFilter)
        {
            friendsFilterButton.setPressedMode(GOFilterPickerButton.PressedMode.TEXT);
            getMenuBar().setCenterView(friendsFilterButton);
            setDisplayDefaultLogoInMenubar(false);
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        GOBackground.setBackground(getActivity());

        // Both tile providers are built before getMapAsync because initMap and onMapUpdated add
        // them as overlays; they receive the map even when it is null.
        overlayTileProvider = new CustomTileProvider(getContext(), false, map, 2);
        baseTileProvider = new CustomTileProvider(getContext(), true, map);

        // googleMap stays null until this callback runs, which is why updateMyLocationLayer and
        // update() check it.
        mapView.getMapAsync(new OnMapReadyCallback()
        {
            @Override public void onMapReady(GoogleMap googleMap)
            {
                GoogleMapFragment.this.googleMap = googleMap;

                GoogleMapFragment.this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
                {
                    // A tap on empty map closes the footer and clears both the venue and the
                    // friend selection.
                    @Override public void onMapClick(LatLng latLng)
                    {
                        hideFooter();

                        if (mSelectedMarker != null)
                        {
                            mSelectedMarker.setSelected(getActivity(), false);
                            mSelectedMarker = null;
                        }

                        if (selectedFriendMarker != null)
                        {
                            selectedFriendMarker.setSelected(false);
                            selectedFriendMarker = null;
                            selectedFriend = null;
                        }
                    }
                });

                //When long pressing on the map, open a dialog to display a custom point on the map
                GoogleMapFragment.this.googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener()
                {
                    @Override public void onMapLongClick(final LatLng latLng)
                    {
                        // Long presses only create points on a configured map, because personal
                        // points are stored per map id.
                        if (map != null)
                        {
                            GOTextManager textManager = GOTextManager.from(getContext());

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                            final EditText titleInput = createTextInputView(getActivity(), builder);

                            builder.setTitle(textManager.getString(102720));
                            builder.setMessage(textManager.getString(102721));

                            builder.setPositiveButton(textManager.getString(100), new DialogInterface.OnClickListener()
                            {
                                @Override public void onClick(DialogInterface dialog, int which)
                                {
                                    // The new point gets venue id -1 and only a title; the other
                                    // venue fields stay null or false.
                                    GOPersonalMarker newPersonalMarker = GOPersonalMarker.create(GoogleMapFragment.this.googleMap, new GOMarker.VenueInfos(latLng.latitude, latLng.longitude, -1, titleInput.getText().toString(), null, null, null, null, false), map.getId());
                                    newPersonalMarker.setSelected(getActivity(), true);
                                    mPersonalMarkerMap.put(newPersonalMarker.getId(), newPersonalMarker);

                                    GOMapManager.from(getContext()).addPersonalMarker(newPersonalMarker, map.getId());

                                    // Reuses the normal tap path to select the new point and fill
                                    // the footer before showing it.
                                    onMarkerClick(newPersonalMarker.getMarker());

                                    showFooter();
                                }
                            });

                            builder.setNegativeButton(textManager.getString(101), new DialogInterface.OnClickListener()
                            {
                                @Override public void onClick(DialogInterface dialog, int which)
                                {
                                    //Nothing
                                }
                            });

                            final AlertDialog dialog = builder.create();

                            showDialogWithSoftInput(dialog);

                            //Disable positive button if input is empty

                            final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                            if (button != null)
                            {
                                // Disabled until the user types, since the new title field starts
                                // empty.
                                button.setEnabled(false);
                            }

                            titleInput.addTextChangedListener(new TextWatcher()
                            {
                                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
                                {

                                }

                                @Override public void onTextChanged(CharSequence s, int start, int before, int count)
                                {
                                    if (button != null)
                                    {
                                        button.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.toString().trim()));
                                    }
                                }

                                @Override public void afterTextChanged(Editable s)
                                {

                                }
                            });
                        }
                    }
                });

                //Use a listener to move the layer when moving
                GoogleMapFragment.this.googleMap.setOnCameraChangeListener(GoogleMapFragment.this);

                initMap();

                updateMyLocationLayer();

                //Only on geolocated maps with several venues
                if (map != null && map.hasGeolocatedBackground() && map.getVenueLocations() != null && map.getVenueLocations().size() > 1)
                {
                    addSearchButton();
                }
            }
        });
    }

    /**
     * Runs once the Google map is ready. The order matters: the tag formatter is needed before
     * hasTagFilter, hasTagFilter and hasFriendsFilter before the filter buttons, and those before
     * updateMenuBar.
     */
    public void initMap()
    {
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.setOnMarkerClickListener(this);

        Bundle args = getArguments();

        //Given the map we are opening
        if (map != null)
        {
            //If we are not opening on a specific venue & if we activate the friend finder on this map, add the listener
            if (map.isFriendFinderActivated() && venueInfos == null)
            {
                hasFriendsFilter = true;
                FriendsFinderManager.from(getContext()).addListener(this);
                // Re-applies the stored sharing setting through the manager when the map opens.
                FriendsFinderManager.from(getContext()).setPositionSharing(FriendsFinderManager.from(getContext()).isFriendSharingActivated());
                this.friendMarkers = new HashMap<>();
            }

            //Set the mode we are in (advanced or not)
            isAdvancedMode = GOConfigManager.from(getContext()).getBoolean("map_is_advanced");

            // MAP_TYPE_NONE hides Google's base tiles so an image-only map shows just its own
            // overlay, and the compass is only offered on real geography.
            if (map.hasGeolocatedBackground())
            {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.getUiSettings().setCompassEnabled(true);
            }
            else
            {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                googleMap.getUiSettings().setCompassEnabled(false);
            }

            //Manage map changed events (map update)
            GOMapManager.from(getContext()).addOnMapChangeListener(this);

            //Create the tag formatter to be able to filter by tag
            venueIds = GOMapManager.from(getContext()).getVenuesIds(map);

            // With category ids the formatter is limited to them, minus the excluded ids; without
            // them it uses the default constructor over the same venue ids.
            int[] tagCategoryFilterIds = args.getIntArray(ARGS_FILTER_TAG_IDS);

            if (tagCategoryFilterIds != null)
            {
                int[] excludedFilterIds = args.getIntArray(ARGS_EXCLUDED_FROM_LIST_TAG_IDS);

                tagFormatter = new MapTagFormatter(getContext(), this, tagCategoryFilterIds, excludedFilterIds, venueIds, isAdvancedMode);
            }
            else
            {
                tagFormatter = new MapTagFormatter(getContext(), this, venueIds, isAdvancedMode);
            }

            //The tag filter is only shown in advanced mode when there are tags
            hasTagFilter = isAdvancedMode && tagFormatter.getTagList().size() != 0;

            //If the map has a tile overlay, add them
            if (map.hasOverlay())
            {
                //If we are not in advanced mode, set back the type to None
                if (!isAdvancedMode)
                {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                }

                // The overlay handle is kept for onMapUpdated; the blank base layer is not kept
                // because it is never refreshed.
                venueTileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(overlayTileProvider).zIndex(2.0F));

                if (!map.hasGeolocatedBackground())
                {
                    //Display the blank tile overlay
                    googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(baseTileProvider).zIndex(1.0F));
                }
            }

            // The empty state is prepared here and shown only when the map has neither overlay nor
            // geolocated background.
            statefulView.setState(StatefulView.STATE_EMPTY);
            statefulView.setEmptyTitle(GOTextManager.from(getContext()).getString(50715));
            statefulView.setImageResources("design_general_empty");

            //Display map if has overlay or has geolocated background
            updateEmptyState(!map.hasOverlay() && !map.hasGeolocatedBackground());
        }
        else
        {
            Log.e(TAG, "Map with id " + args.getInt(ARGS_MAP_ID) + " doesn't exist");
        }

        //If we are showing a venueInfo but not on a map, create the marker
        if (venueInfos != null && map == null)
        {
            mapView.setVisibility(View.VISIBLE);

            //Add custom location
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(venueInfos.getLatitude(), venueInfos.getLongitude()))
                    .zoom(GOMapManager.from(getContext()).getDefaultZoomLevel())
                    .build();

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            final GOMarker marker = GOMarker.create(googleMap, venueInfos);
            mMarkerMap.put(marker.getId(), marker);
            marker.setSelected(getContext(), true);
            mSelectedMarker = marker;

            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
            {
                @Override public void onMapLoaded()
                {
                    onMarkerClick(marker.getMarker());
                }
            });
        }

        //Fetch venues from markers if necessary
        if (map != null)
        {
            // With a preselected tag the formatter receives that tag and the loader is not
            // restarted here; otherwise the venue loader starts directly.
            if (args.getInt(ARGS_SELECTED_TAG_ID, -1) != -1)
            {
                tagFormatter.setCurrentTag(GOTagManager.from(getContext()).getTag(GOUtils.BaseType.VENUE, args.getInt(ARGS_SELECTED_TAG_ID, -1)));
            }
            else
            {
                getLoaderManager().restartLoader(768, null, this);
            }
        }

        //Finish by adding the filter views
        String filterButtonStyle = hasTagFilter && hasFriendsFilter ? "barcontainer_text" : "menubar_global";

        if (hasTagFilter)
        {
            String tagFilterTitle = tagFormatter.getCurrentTag() == null
                    ? GOTextManager.from(getContext()).getString(51301)
                    : tagFormatter.getCurrentTag().getText();

            tagFilterButton = new GOFilterPickerButton(getContext(),
                    filterButtonStyle, "barcontainer_background", "barcontainer_background_pressed");
            tagFilterButton.setText(tagFilterTitle);

            tagFilterButton.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    openTagFilterPicker(tagFilterList);
                }
            });
        }

        if (hasFriendsFilter)
        {
            friendsFilterButton = new GOFilterPickerButton(getContext(),
                    filterButtonStyle, "barcontainer_background", "barcontainer_background_pressed");
            friendsFilterButton.setText(GOTextManager.from(getContext()).getString(106501));

            friendsFilterButton.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    openFriendsFinderPicker();
                }
            });
        }

        // Each side gets half a dp, truncated to whole pixels: at density 2.0 each margin is 1 px,
        // at density 1.0 both become 0.
        if (hasTagFilter && hasFriendsFilter)
        {
            ((LinearLayout.LayoutParams)tagFilterButton.getLayoutParams()).rightMargin = (int) (0.5f * getResources().getDisplayMetrics().density);
            ((LinearLayout.LayoutParams) friendsFilterButton.getLayoutParams()).leftMargin = (int) (0.5f * getResources().getDisplayMetrics().density);

            filterView.addView(tagFilterButton);
            filterView.addView(friendsFilterButton);
            filterView.setVisibility(View.VISIBLE);
        }
        else
        {
            updateMenuBar();
            filterView.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps a new EditText in a padded TextInputLayout set as the dialog's view and returns the
     * field so callers can prefill it and read it in the button handlers.
     */
    private EditText createTextInputView(Context context, AlertDialog.Builder builder)
    {
        final EditText titleInput = new EditText(context);
        titleInput.setFocusable(true);

        LinearLayout.LayoutParams textInputParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextInputLayout textInputLayout = new TextInputLayout(context);
        textInputLayout.setLayoutParams(textInputParams);

        int paddingDialog = getResources().getDimensionPixelOffset(R.dimen.maps_edittext_dialog_padding);
        textInputLayout.setPadding(paddingDialog, 0, paddingDialog, 0);

        textInputLayout.addView(titleInput);

        builder.setView(textInputLayout);

        return titleInput;
    }

    /**
     * Draws the search button in a full-size RelativeLayout laid over the MapView, right-aligned.
     * With size 40 px and margin 10 px the top margin is 60 px when my-location is on, so it sits
     * under that button, and 10 px otherwise.
     */
    private void addSearchButton()
    {
        searchButton = new ImageView(getContext());
        int size = getResources().getDimensionPixelSize(R.dimen.maps_search_button_size);

        Drawable searchIconDrawable = GOImageManager.from(getContext()).getImageDrawable("maps_search_icon");
        searchIconDrawable.setColorFilter(GOColorManager.from(
                getContext()).getColor("master_dark_grey_2"),
                PorterDuff.Mode.SRC_ATOP);

        searchButton.setImageDrawable(searchIconDrawable);

        searchButton.setScaleType(ImageView.ScaleType.CENTER);
        GCViewUtils.setBackground(searchButton, getResources().getDrawable(R.drawable.mapbutton_background));

        searchButton.setLayoutParams(new RelativeLayout.LayoutParams(size, size));

        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                onSearchRequested();
            }
        });

        final RelativeLayout.LayoutParams searchParams = new RelativeLayout.LayoutParams(searchButton.getLayoutParams());
        searchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        final RelativeLayout mapRelativeLayout = new RelativeLayout(getContext());
        mapRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        int margin = getResources().getDimensionPixelSize(R.dimen.maps_search_button_margin);
        searchParams.setMargins(0, googleMap.isMyLocationEnabled() ? (size + 2 * margin) : margin, margin, 0);

        mapRelativeLayout.addView(searchButton, searchParams);

        mapView.addView(mapRelativeLayout);
    }

    /**
     * Recomputes the top margin on resume, since the location permission and with it the
     * my-location button may have changed; it does nothing before addSearchButton has run.
     */
    private void updateSearchButtonLayout()
    {
        if (searchButton != null)
        {
            int size = getResources().getDimensionPixelSize(R.dimen.maps_search_button_size);

            final RelativeLayout.LayoutParams searchParams = new RelativeLayout.LayoutParams(searchButton.getLayoutParams());
            searchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            final RelativeLayout mapRelativeLayout = new RelativeLayout(getContext());
            mapRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            int margin = getResources().getDimensionPixelSize(R.dimen.maps_search_button_margin);
            searchParams.setMargins(0, googleMap.isMyLocationEnabled() ? (size + 2 * margin) : margin, margin, 0);

            searchButton.setLayoutParams(searchParams);
            searchButton.invalidate();
        }
    }

    /**
     * Clearing ALT_FOCUSABLE_IM and NOT_FOCUSABLE lets the dialog window receive the keyboard, and
     * the soft input mode then keeps it open; these window changes come after show().
     */
    private void showDialogWithSoftInput(AlertDialog dialog)
    {
        dialog.show();

        //Display the keyboard
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Location tracking starts on every resume, and the search choice is restored here, after
     * returning from the search screen.
     */
    @Override public void onResume()
    {
        super.onResume();

        mapView.onResume();

        locationManager.startTrackingPosition(this, !hasResumed);

        hasResumed = true;

        updateMyLocationLayer();
        updateSearchButtonLayout();

        restoreSearchResult();
    }

    /**
     * Checks the right location permission and activates what's needed
     */
    private void updateMyLocationLayer()
    {
        // Only geolocated maps or the single-point view get the blue dot; the permission is
        // checked each time so a grant made while paused takes effect on resume.
        if (googleMap != null && (map == null || map.hasGeolocatedBackground()))
        {
            boolean granted = (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED);
            googleMap.getUiSettings().setMyLocationButtonEnabled(granted);
            googleMap.setMyLocationEnabled(granted);
        }
    }

    /**
     * Writing a null id and type -1 makes the next restoreSearchResult do nothing, so each search
     * choice is used once.
     */
    private void clearSearchResult()
    {
        SharedPreferences sharedPreferences = new SecureSharedPreferences("goevent", getContext());
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(GOUtils.getMapSearchResultIdKey(), null);
            editor.putInt(GOUtils.getMapSearchResultTypeKey(), -1);
            editor.apply();
        }
        searchedMarker = null;
    }

    /**
     * Selects the marker and consumes the saved search. It then sets focusedVenueLocation only for
     * the call to fitCameraToVenues, which then animates to that marker instead of framing all
     * venues.
     */
    private void focusMarker(Marker venueMarker)
    {
        onMarkerClick(venueMarker);

        clearSearchResult();

        focusedVenueLocation = new VenueLocation(map.getId(), 0, venueMarker.getPosition().latitude, venueMarker.getPosition().longitude);
        fitCameraToVenues();
        focusedVenueLocation = null;
    }

    /**
     * Friend results search friendMarkers, personal results the personal map and others the
     * visible venue markers. A venue hidden by the tag filter is found in the full map, kept in
     * searchedMarker, and the filter is cleared so the reload in onLoadFinished can focus it.
     */
    private void restoreSearchResult()
    {
        SharedPreferences sharedPreferences = new SecureSharedPreferences("goevent", getContext());
        String savedSearchId = sharedPreferences.getString(GOUtils.getMapSearchResultIdKey(), null);
        int savedSearchType = sharedPreferences.getInt(GOUtils.getMapSearchResultTypeKey(), -1);

        if (savedSearchId != null)
        {
            //Check in friendMarker if we are coming from a friend
            if (savedSearchType == MarkerType.MARKER_FRIENDS && friendMarkers != null)
            {
                for (FriendMarker foundFriendMarker : friendMarkers.values())
                {
                    //Focus on the desired friend
                    if (foundFriendMarker.getSearchableId().equalsIgnoreCase(savedSearchId))
                    {
                        // Friends are made visible first so a focused friend is never hidden.
                        setFriendsVisible(true);

                        focusMarker(foundFriendMarker.getMarker());
                    }
                }
            }
            else
            {
                // The old selection is cleared and mSelectedMarker reset, so a null afterwards
                // means no visible marker matched the saved id.
                if (mSelectedMarker != null)
                {
                    mSelectedMarker.setSelected(getContext(), false);
                }

                ArrayList<GOMarker> foundMarkers = savedSearchType == MarkerType.MARKER_PERSONAL ? new ArrayList<GOMarker>(mPersonalMarkerMap.values()) : new ArrayList<>(mMarkerMap.values());
                mSelectedMarker = null;

                //Check if it's one venue marker
                for (GOMarker foundMarker : foundMarkers)
                {
                    if (foundMarker.getSearchableId().equalsIgnoreCase(savedSearchId))
                    {
                        focusMarker(foundMarker.getMarker());
                    }
                }

                //If it was a map search and no selected marker with this tag, use the full markers map search and store the location
                if (savedSearchType == MarkerType.MARKER_VENUE && mSelectedMarker == null && mFullMarkerMap != null && !mFullMarkerMap.equals(mMarkerMap))
                {
                    for (GOMarker foundMarker : mFullMarkerMap.values())
                    {
                        if (foundMarker.getSearchableId().equalsIgnoreCase(savedSearchId))
                        {
                            searchedMarker = foundMarker;

                            //Restart the loader if there is no tag formatter, then reset the tag filter
                            if (tagFormatter == null)
                            {
                                // Without a formatter applyTagFilter does not restart the loader,
                                // so it is restarted here.
                                getLoaderManager().restartLoader(768, null, this);
                            }

                            applyTagFilter(null);
                        }
                    }
                }
            }
        }
    }

    @Override public void onPause()
    {
        super.onPause();
        // Stops location updates while the screen is not visible; onResume starts them again.
        locationManager.stopTrackingPosition(this);

        mapView.onPause();
    }

    /**
     * Releases markers, caches and listeners, and clears the saved search so the next map screen
     * does not reuse it.
     */
    @Override public void onDestroy()
    {
        super.onDestroy();

        clearSearchResult();

        if (googleMap != null)
        {
            googleMap.clear();
        }

        mPersonalMarkerMap.clear();
        mMarkerMap.clear();

        if (mFullMarkerMap != null)
        {
            mFullMarkerMap.clear();
        }

        if (mSelectedMarker != null)
        {
            mSelectedMarker = null;
        }

        ImageCache.getInstance().flush();

        GOMapManager.from(getContext()).removeOnMapChangeListener(this);

        mapView.onDestroy();

        //Reset the menubar when leaving the map
        if (getActivity() instanceof MenuBarOwner)
        {
            ((MenuBarOwner) getActivity()).resetMenuBar();
        }

        FriendsFinderManager.from(getContext()).removeListener(this);
    }

    /**
     * The MapView state is saved in its own bundle under the key onCreateView reads back.
     */
    @Override public void onSaveInstanceState(Bundle outState)
    {
        Bundle mapViewSaveState = new Bundle();
        mapView.onSaveInstanceState(mapViewSaveState);

        outState.putBundle("mapStateData", mapViewSaveState);

        super.onSaveInstanceState(outState);
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override public String getMetricsViewName()
    {
        return metricsViewName != null ? metricsViewName : "NO_ANALYTICS";
    }

    /**
     * Returns true for venue, personal and friend markers so the footer replaces Google's default
     * marker handling; unknown markers return false and keep the default behaviour. Venue and
     * personal markers fill the footer from their venue data, and friend markers show name, last
     * update time and picture.
     */
    @Override public boolean onMarkerClick(Marker gMarker)
    {
        //If location is enabled, display the time to walk
        if (googleMap.isMyLocationEnabled() && googleMap.getMyLocation() != null)
        {
            TextView distanceTextView = rightFooterView.findViewById(R.id.map_footer_right_distance_time_text);

            rightFooterView.setVisibility(View.VISIBLE);

            String time = GOLocationManager.from(getContext()).timeForUserToWalk(googleMap.getMyLocation(), gMarker.getPosition(), getActivity());

            if (time.length() != 0)
            {
                distanceTextView.setText(time);
            }
            else
            {
                rightFooterView.setVisibility(View.GONE);
            }
        }
        else
        {
            rightFooterView.setVisibility(View.GONE);
        }

        if (mMarkerMap.get(gMarker.getId()) != null || mPersonalMarkerMap.get(gMarker.getId()) != null)
        {
            GOMarker selectedMarker = mMarkerMap.get(gMarker.getId());

            //If the ratings are enabled, update that and allow the rating system
            boolean isRatingEnabled = GOConfigManager.from(getContext()).getBoolean("object_rating_enabled");

            // A personal marker is found only in the second map and never shows ratings; venue
            // markers show ratings when the config allows and the venue is rateable.
            if (selectedMarker == null)
            {
                selectedMarker = mPersonalMarkerMap.get(gMarker.getId());
                footerCell.getRatingView().setVisibility(View.GONE);
            }
            else if (isRatingEnabled && selectedMarker.getIsRateable())
            {
                footerCell.setRating(GOUtils.BaseType.VENUE, selectedMarker.getVenueId());
            }
            else
            {
                footerCell.getRatingView().setVisibility(View.GONE);
            }

            // Clears the previous venue selection, or the friend selection when no venue was
            // selected, before marking the new one.
            if (mSelectedMarker != null)
            {
                mSelectedMarker.setSelected(getContext(), false);
            }
            else if (selectedFriendMarker != null)
            {
                selectedFriendMarker.setSelected(false);
                selectedFriendMarker = null;
                selectedFriend = null;
            }

            mSelectedMarker = selectedMarker;
            selectedMarker.setSelected(getContext(), true);

            showFooter();

            footerCell.setTitle(selectedMarker.getVenueTitle());
            footerCell.setSubtitle(selectedMarker.getVenueSubtitle());
            footerCell.setTag(selectedMarker);
            footerCell.setImageMode(GoogleMapFooterCell.ImageMode.Photo);

            // Footer image precedence: venue photo thumbnail, then the tag's drawable in Tag mode,
            // then the default venue image.
            if (!TextUtils.isEmpty(selectedMarker.getVenuePhotoSuffix()))
            {
                    GOImageManager.from(getContext()).setThumbnailImage(footerCell.getImageView(), GOUtils.BaseType.VENUE,
                            selectedMarker.getVenueId(),
                            selectedMarker.getVenuePhotoSuffix());
            }
            else
            {
                Drawable tagDrawable = selectedMarker.getTagFooterDrawable(getContext());

                if (tagDrawable != null)
                {
                    footerCell.setImageMode(GoogleMapFooterCell.ImageMode.Tag);

                    footerCell.getImageView().setImageDrawable(tagDrawable);
                }
                else
                {
                    footerCell.getImageView().setImageDrawable(GOImageManager.from(getContext()).getImageDrawable("maps_footer_venue_default_image"));
                }
            }

            //Show the clickable icon only when the footer opens a detail view
            footerClickableIcon.setVisibility(selectedMarker.getVenueDetailType() == SQLiteColumns.Venue.DetailType.NONE.getType() || venueInfos != null ? View.GONE : View.VISIBLE);
            footerContainer.setClickable(selectedMarker.getVenueDetailType() != SQLiteColumns.Venue.DetailType.NONE.getType() && venueInfos == null || selectedMarker instanceof GOPersonalMarker);

            return true;
        }
        else if (friendMarkers != null && friendMarkers.get(gMarker.getId()) != null)
        {
            final FriendMarker friendMarker = friendMarkers.get(gMarker.getId());

            if (selectedFriendMarker != null)
            {
                selectedFriendMarker.setSelected(false);
                selectedFriend = null;
            }
            else
            {
                if (mSelectedMarker != null)
                {
                    mSelectedMarker.setSelected(getContext(), false);
                    mSelectedMarker = null;
                }
            }

            selectedFriendMarker = friendMarker;
            selectedFriend = selectedFriendMarker.getFriend();

            friendMarker.setSelected(true);

            footerCell.setImageMode(GoogleMapFooterCell.ImageMode.Tag);

            showFooter();

            footerClickableIcon.setVisibility(View.GONE);

            footerCell.setTitle(friendMarker.getFriend().getName());
            footerCell.setSubtitle(GCDateUtils.friendFinderLastLocationIntervalFromNow(getContext(), friendMarker.getFriend().getLastLocationUpdateDate()));

            GOImageManager.from(activity).setImage(friendMarker.getFriend().getPicture(), footerCell.getImageView());

            //Make sure there is no rating
            footerCell.getRatingView().setVisibility(View.GONE);

            footerContainer.setClickable(false);

            return true;
        }
        return false;
    }

    /**
     * Inserts a synthetic entry with id MY_PLACES_TAG_ID at position 1, right after the first tag,
     * and builds the filter list shown by the picker. With no tags, tagFilterList stays null.
     */
    @Override public void onTagFormatterInitialized(ListTagFormatter formatter)
    {
        List<GOTagManager.Tag> tagList = formatter.getTagList();

        if (tagList != null && tagList.size() > 0)
        {
            tagList.add(1, new GOTagManager.Tag(MapTagFormatter.MY_PLACES_TAG_ID, "",
                    GOTextManager.from(getContext()).getString(51305), null, true, true));

            tagFilterList = new GOFilterList(formatter.getMainSelectorText(getContext()),
                    GOTextManager.from(getContext()).getString(51302), tagList);

            // The picker opens on the tag already active in the formatter.
            if (formatter.getCurrentTag() != null)
            {
                tagFilterList.setCurrentItem(formatter.getCurrentTag());
            }
        }
    }

    /**
     * Re-applies the stored tag before building the query. The query fills only %3$s with venueIds
     * (the two zeros are unused), and ##TAG_FILTER## is left for the loader, which receives the
     * formatter.
     */
    @Override @NonNull public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        if (selectedTag != null)
        {
            tagFormatter.setCurrentTag(selectedTag);
        }

        // DetailViewType is derived per venue: a photo, description or either link gives 0;
        // otherwise can_associate_shows = 1 gives 1; otherwise -1. VenueDistance and Landmark are
        // constant columns.
        return new GOSQLiteCursorLoader(getContext(), String.format(Locale.US,
                "SELECT Venues._id              AS Id, " //$NON-NLS-1
                        + "Venues.title            AS Title, " //$NON-NLS-1
                        + "Venues.subtitle         AS Subtitle, " //$NON-NLS-1
                        + "Venues.description      AS Description, " //$NON-NLS-1
                        + "Venues.sort_order       AS SortOrder, " //$NON-NLS-1
                        + "Venues.photo_suffix     AS PhotoSuffix, " //$NON-NLS-1
                        + "Venues.gps_latitude     AS Latitude, " //$NON-NLS-1
                        + "Venues.gps_longitude    AS Longitude, " //$NON-NLS-1
                        + "0            AS VenueDistance, " //$NON-NLS-1
                        + "Venues.tags AS Tags, " //$NON-NLS-1
                        + "1 AS Landmark, " //$NON-NLS-1
                        + "Venues.pin_image AS PinImage, " //$NON-NLS-1
                        + "Venues.pin_color AS PinColor, " //$NON-NLS-1
                        + "Venues.is_rateable AS Rateable, " //$NON-NLS-1
                        + "CASE WHEN Venues.photo_suffix IS NOT NULL " //$NON-NLS-1
                        + "OR Venues.description IS NOT NULL " //$NON-NLS-1
                        + "OR Venues.link1 IS NOT NULL " //$NON-NLS-1
                        + "OR Venues.link2 IS NOT NULL " //$NON-NLS-1
                        + "THEN 0 " //$NON-NLS-1
                        + "ELSE CASE WHEN Venues.can_associate_shows = 1 " //$NON-NLS-1
                        + "THEN 1 " //$NON-NLS-1
                        + "ELSE -1 " //$NON-NLS-1
                        + "END " //$NON-NLS-1
                        + "END AS DetailViewType " //$NON-NLS-1
                        + "FROM Venues " //$NON-NLS-1
                        + "WHERE Venues._id IN (%3$s) " //$NON-NLS-1
                        + "##TAG_FILTER##", //$NON-NLS-1
                0, 0, venueIds), tagFormatter, true, null, null);
    }

    /**
     * Rebuilds all venue and personal markers from scratch on every load, so selections and bounds
     * are reset first. In venue-infos mode only the matching venue is added and the loop stops
     * there. The cursor is closed only when it had rows.
     */
    @Override public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor)
    {
        if (!cursor.isClosed())
        {
            for (GOMarker marker : mMarkerMap.values())
            {
                marker.remove();
            }

            for (GOPersonalMarker marker : mPersonalMarkerMap.values())
            {
                marker.remove();
            }

            mPersonalMarkerMap.clear();
            mMarkerMap.clear();

            mSelectedMarker = null;
            selectedFriendMarker = null;

            markersBounds = null;

            if (cursor.getCount() > 0)
            {
                markersBounds = new LatLngBounds.Builder();

                cursor.moveToFirst();
                do
                {
                    int vid = GCCursor.getInt(cursor, "Id");

                    if (venueInfos != null && venueInfos.getVenueId() != null)
                    {
                        if (vid == venueInfos.getVenueId())
                        {
                            addVenueMarker(vid, cursor);
                            break;
                        }
                    }
                    else
                    {
                        addVenueMarker(vid, cursor);
                    }
                } while (cursor.moveToNext());

                cursor.close();
            }

            //Fetch personal markers
            if (map != null)
            {
                // Personal points are recreated from the map model with fresh Google markers, so
                // their ids change on every load.
                for (GOPersonalMarker addedMarker : map.getPersonalMarkers())
                {
                    GOMarker.VenueInfos infos = new GOMarker.VenueInfos(addedMarker.getLatitude(), addedMarker.getLongitude(),
                            -1, addedMarker.getVenueTitle(), null, null, null, null, false);

                    GOPersonalMarker marker = GOPersonalMarker.create(googleMap, infos, map.getId());

                    mPersonalMarkerMap.put(marker.getId(), marker);

                    marker.setSelected(getContext(), false);

                    if (markersBounds != null)
                    {
                        markersBounds.include(new LatLng(marker.getLatitude(), marker.getLongitude()));
                    }
                }
            }

            // Skipped on the first load, because the first onCameraChange does the initial
            // framing.
            if (isInitialCameraSet)
            {
                fitCameraToVenues();
            }

            //When only having one venue in the venueInfos, and we were sent to map, display the infowindow
            if (venueInfos != null && venueInfos.getVenueId() != null)
            {
                //Select the marker
                footerContainer.setVisibility(View.VISIBLE);
                // Only the matching venue was added above, so the first value is that venue's
                // marker.
                onMarkerClick(mMarkerMap.values().iterator().next().getMarker());
            }
            else
            {
                hideFooter();
            }

            //If there is nothing to display in the map, only use the empty state
            if (mapView.getVisibility() == View.GONE)
            {
                updateEmptyState(!map.hasOverlay() && !map.hasGeolocatedBackground());
            }

            //If the full venues list is null, fill it
            if (mFullMarkerMap == null)
            {
                mFullMarkerMap = new HashMap<>();
                mFullMarkerMap.putAll(mMarkerMap);
            }

            //When updating available markers, if there is a searched item, use it to open infoWindow
            if (searchedMarker != null)
            {
                // Swaps to the freshly created marker that equals the searched one, since the old
                // Google marker was removed during the rebuild.
                for (GOMarker marker : mMarkerMap.values())
                {
                    if (marker.equals(searchedMarker))
                    {
                        searchedMarker = marker;
                    }
                }

                focusMarker(searchedMarker.getMarker());
            }
        }
    }

    /**
     * Position comes from the map's venue location overrides, not from the Latitude and Longitude
     * columns. It expects a map, a venue location for vid and a non-null markersBounds, which
     * onLoadFinished creates before its loop.
     */
    private void addVenueMarker(int vid, Cursor cursor)
    {
        VenueLocation venueLocation = map.getVenueLocations().get(vid);

        LatLng venuePos = new LatLng(venueLocation.getLatitudeOverride(), venueLocation.getLongitudeOverride());

        markersBounds.include(venuePos);

        GOMarker newMarker = GOMarker.create(googleMap, venuePos);

        newMarker.setVenueId(vid);
        newMarker.setVenueTitle(GCCursor.getString(cursor, "Title"));
        String subtitle = GCCursor.getString(cursor, "Subtitle");
        String description = GCCursor.getString(cursor, "Description");

        // Subtitle falls back to the description with HTML stripped, for example "<b>Hall</b> A"
        // becomes "Hall A"; with neither, no subtitle is set.
        if (subtitle != null && !subtitle.isEmpty())
        {
            newMarker.setVenueSubtitle(subtitle);
        }
        else if (description != null && !description.isEmpty())
        {
            newMarker.setVenueSubtitle(Html.fromHtml(description).toString());
        }

        newMarker.setVenuePhotoSuffix(GCCursor.getString(cursor, "PhotoSuffix"));
        newMarker.setVenueDetailType(GCCursor.getInt(cursor, "DetailViewType"));
        newMarker.setLandmark(GCCursor.getInt(cursor, "Landmark") == 1);
        newMarker.setTag(tagFormatter.getTagCurrentItem(getContext(), cursor));
        newMarker.setVenuePinImage(GCCursor.getString(cursor, "PinImage"));
        newMarker.setVenuePinColor(GCCursor.getString(cursor, "PinColor"));
        newMarker.setIsRateable(GCCursor.getBoolean(cursor, "Rateable"));

        newMarker.setVisible(true);

        mMarkerMap.put(newMarker.getId(), newMarker);

        // Remembered so the first onCameraChange can select it.
        if (focusedVenueLocation != null && focusedVenueLocation.getVenueId() == vid)
        {
            focusedMarker = newMarker;
        }

        // Sort order is only set when the column has a value.
        if (!GCCursor.isNull(cursor, "SortOrder"))
        {
            newMarker.setVenueSortOrder(GCCursor.getInt(cursor, "SortOrder"));
        }

        newMarker.setSelected(getContext(), false);
    }

    /**
     * The map model is reloaded first, then the overlay work is posted to the main looper so it
     * runs on the main thread. Without an overlay yet, overlays are added in base-then-overlay
     * order; otherwise the tile cache is cleared so the updated tiles are fetched again.
     */
    @Override public void onMapUpdated()
    {
        map = GOMapManager.from(getContext()).getMaps().get(getArguments().getInt(ARGS_MAP_ID));

        new Handler(getContext().getMainLooper()).post(new Runnable()
        {
            @Override public void run()
            {
                if (venueTileOverlay == null)
                {
                    if (map.hasOverlay())
                    {
                        if (!map.hasGeolocatedBackground())
                        {
                            googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(baseTileProvider).zIndex(1.0F));
                        }

                        venueTileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(overlayTileProvider).zIndex(2.0F));
                    }
                }
                else
                {
                    venueTileOverlay.clearTileCache();
                }

                //If there is nothing to display in the map, only use the empty state
                updateEmptyState(!map.hasOverlay() && !map.hasGeolocatedBackground());
            }
        });
    }

    /**
     * Needs the my-location layer and a known location. The destination is the single point, or
     * the first venue marker on a map. The navigation URI is tried first, then the web directions
     * URL; a missing location or no handling activity shows the error toast.
     */
    private void openExternalNavigation()
    {
        Location myLocation = null;

        if (googleMap.isMyLocationEnabled())
        {
            myLocation = googleMap.getMyLocation();
        }

        boolean hasError = true;

        if (myLocation != null)
        {
            double latitude, longitude;

            if (map == null)
            {
                latitude = venueInfos.getLatitude();
                longitude = venueInfos.getLongitude();
            }
            else
            {
                Marker focusedMarker = mMarkerMap.values().iterator().next().getMarker();

                latitude = focusedMarker.getPosition().latitude;
                longitude = focusedMarker.getPosition().longitude;
            }

            //If the navigation app is not installed, use the google maps web url instead (opens browser)
            String googleWebUrlNavigation = String.format(Locale.US,
                    "http://maps.google.com/maps?f=d&source=s_d&saddr=%f,%f&daddr=%f,%f&hl=%s&mra=ltm&ttype=dep&noexp=0&noal=0&sort=def&ie=UTF8",
                    myLocation.getLatitude(),
                    myLocation.getLongitude(),
                    latitude,
                    longitude,
                    GOLocaleManager.Companion.from(getContext()).getLocale().getLanguage());

            String googleGpsUrlNavigation = String.format(Locale.US, "google.navigation:q=%f,%f&mode=d", latitude, longitude);

            try
            {
                Intent mapsBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(googleGpsUrlNavigation));

                //If we can't open the google maps app, use the web url instead
                if (mapsBrowser.resolveActivity(getActivity().getPackageManager()) != null)
                {
                    startActivity(mapsBrowser);
                }
                else
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(googleWebUrlNavigation)));
                }

                GOMetricsManager.from(getContext()).sendEvent("external_maps",
                        "open", null, null);

                hasError = false;
            }
            catch (ActivityNotFoundException ex)
            {
                //Nothing
            }
        }

        if (hasError)
        {
            GCToastUtils.showShortToast(getContext(), GOTextManager.from(getContext()).getString(102716), "ERROR_DEFAULT");
        }
    }

    //Called on each camera update, allow to bounce back the user if he reached the edge of the map and retrieve the marker location
    @Override public void onCameraChange(CameraPosition cameraPosition)
    {
        if (map != null)
        {
            //If we are not having initialised the camera or return in the map, fix it on our venues
            if (!isInitialCameraSet)
            {
                isInitialCameraSet = true;
                fitCameraToVenues();

                if (focusedMarker != null)
                {
                    onMarkerClick(focusedMarker.getMarker());

                    focusedMarker.setSelected(getContext(), true);
                }
            }
            else if (map.hasOverlay() && !isCameraAnimating)
            {
                if (cameraPosition.zoom > map.getOverlayMaxZoomLevel())
                {
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(map.getOverlayMaxZoomLevel()), 1000, cameraAnimationCallback);
                }
                else if (!map.hasGeolocatedBackground() && map.hasOverlay()) //Update the zoom if it's not geolocated mode
                {
                    // Zoom is truncated to whole tile levels, so 14.7 looks up the tile at level
                    // 14.
                    MercatorProjection.GeoPoint tile = new MercatorProjection().fromLatLngToTilePos(cameraPosition.target, (int) cameraPosition.zoom);

                    Tile t = overlayTileProvider.getTile((int) tile.x, (int) tile.y, (int) cameraPosition.zoom);

                    boolean mustZoomOut = false;

                    CameraPosition newCameraPosition = null;

                    if (cameraPosition.zoom < map.getOverlayMinZoomLevel())
                    {
                        mustZoomOut = true;
                        newCameraPosition = new CameraPosition.Builder()
                                .target(cameraPosition.target)
                                .zoom(initialZoom)
                                .build();
                    }

                    // ZERO_TILE means the overlay has no image at the camera target, so the camera
                    // is pulled back to the map centre.
                    if (t == overlayTileProvider.ZERO_TILE)
                    {
                        isCameraAnimating = true;

                        if (!mustZoomOut)
                        {
                            newCameraPosition = new CameraPosition.Builder()
                                    .target(new LatLng(map.getCenterLatitude(), map.getCenterLongitude()))
                                    .zoom(cameraPosition.zoom)
                                    .build();
                        }
                        else
                        {
                            newCameraPosition = new CameraPosition.Builder()
                                    .target(new LatLng(map.getCenterLatitude(), map.getCenterLongitude()))
                                    .zoom(initialZoom)
                                    .build();
                        }
                    }

                    if (newCameraPosition != null)
                    {
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition), cameraAnimationCallback);
                    }
                }
            }
        }
    }

    /**
     * First call measures initialZoom: the camera is moved to the focused venue at the venues
     * zoom, or to bounds around the map centre with the centre radius, and the zoom is read
     * straight after. Then it frames the focused venue, or the user and venue, or all marker
     * bounds with 100 px padding, or the map centre.
     */
    private void fitCameraToVenues()
    {
        isCameraAnimating = true;

        //Compute the initial zoom only once
        if (initialZoom == null)
        {
            if (focusedVenueLocation != null)
            {
                if (map != null && map.hasOverlay())
                {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(focusedVenueLocation.getLatitudeOverride(), focusedVenueLocation.getLongitudeOverride()),
                            map.getZoomLevelForVenues()), cameraAnimationCallback);
                }
                else
                {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(computeBoundsAround(new LatLng(focusedVenueLocation.getLatitudeOverride(), focusedVenueLocation.getLongitudeOverride()),
                            map.getZoomLevelForVenues()), 0));
                }
            }
            else
            {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(computeBoundsAround(new LatLng(map.getCenterLatitude(), map.getCenterLongitude()),
                        map.getCenterRadius()), 0));
            }

            initialZoom = googleMap.getCameraPosition().zoom;
        }

        if (focusedVenueLocation != null)
        {
            if (lastLocation != null && !hasZoomedToUser)
            {
                zoomCameraBetweenUserAndVenue(lastLocation.getLatitude(), lastLocation.getLongitude(), focusedVenueLocation.getLatitudeOverride(), focusedVenueLocation.getLongitudeOverride());

                hasZoomedToUser = true;
            }
            else
            {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(focusedVenueLocation.getLatitudeOverride(), focusedVenueLocation.getLongitudeOverride()),
                        map.getZoomLevelForVenues()), cameraAnimationCallback);
            }
        }
        else if (markersBounds != null)
        {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(markersBounds.build(), 100), cameraAnimationCallback);
        }
        else if (map.getCenterLatitude() != 0 && map.getCenterLongitude() != 0)
        {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(map.getCenterLatitude(), map.getCenterLongitude()), initialZoom), cameraAnimationCallback);
        }
    }

    /**
     * Example: 800 m between user and venue frames both with 100 px padding; 1500 m leaves the
     * camera unchanged. The callers still mark the user zoom as done.
     */
    public void zoomCameraBetweenUserAndVenue(double lat1, double lng1, double lat2, double lng2)
    {
        //If distance between user and venue is too far (more than 1km) do nothing
        float[] distance = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, distance);

        if (distance[0] <= 1000)
        {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            builder.include(new LatLng(lat1, lng1));
            builder.include(new LatLng(lat2, lng2));

            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100), cameraAnimationCallback);
        }
    }

    /**
     * Builds bounds from four points at headings 0, 90, 180 and 270 around the centre, at the
     * given radius, so the box is about two radii wide and tall.
     */
    private LatLngBounds computeBoundsAround(LatLng venueLatLng, double radius)
    {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        return builder.include(GoogleMapUtils.computeOffset(venueLatLng, radius, 0))
                .include(GoogleMapUtils.computeOffset(venueLatLng, radius, 90))
                .include(GoogleMapUtils.computeOffset(venueLatLng, radius, 180))
                .include(GoogleMapUtils.computeOffset(venueLatLng, radius, 270))
                .build();
    }

    /**
     * Only the LOCATION_UPDATE event carries a location fix. Other types are ignored.
     */
    @Override public void update(int type, Location data)
    {
        switch (type)
        {
            case GOLocationManager.LOCATION_UPDATE:
                lastLocation = data;

                // Framing user and venue happens once, and needs both a focused venue and a ready
                // map.
                if (!hasZoomedToUser && focusedVenueLocation != null && googleMap != null)
                {
                    zoomCameraBetweenUserAndVenue(lastLocation.getLatitude(), lastLocation.getLongitude(), focusedVenueLocation.getLatitudeOverride(), focusedVenueLocation.getLongitudeOverride());

                    hasZoomedToUser = true;
                }
                break;
        }
    }

    @Override public void onFriendsListUpdateError(int errorCode)
    {
        //Nothing
    }

    /**
     * The list is stored first, then marker work is posted to the UI thread through the attached
     * activity. Friends are matched by upid: existing markers are updated, new ones created, and
     * markers of friends gone or without a position removed. The count given to the manager
     * includes friends without a position.
     */
    @Override public void onFriendsListUpdated(List<Friend> newFriends)
    {
        friends = newFriends;

        GOMetricsManager.from(getContext()).sendEvent("feature_friends_finder", "update_friends_markers", String.valueOf(newFriends.size()), null);

        activity.runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                friendsBounds = new LatLngBounds.Builder();

                //Update marker if exists & create if not
                for (Friend friend : friends)
                {
                    if (friend.getPosition() != null)
                    {
                        friendsBounds.include(friend.getPosition());

                        //Use boolean to be able to remove if not exists anymore
                        Boolean exists = false;

                        for (FriendMarker friendMarker : friendMarkers.values())
                        {
                            if (friendMarker.getFriend().getUpid().equals(friend.getUpid()))
                            {
                                friendMarker.updateFriendInfos(friend);
                                exists = true;
                                break;
                            }
                        }

                        if (!exists)
                        {
                            FriendMarker newFriendMarker = FriendMarker.create(activity, googleMap, friend);
                            friendMarkers.put(newFriendMarker.getId(), newFriendMarker);
                        }

                        //If the friend is the one selected, select the new Marker
                        if (selectedFriend != null && friend.getUpid().equals(selectedFriend.getUpid()))
                        {
                            selectedFriend.setMarkerId(friend.getMarkerId());
                            onFriendSelected(selectedFriend);
                        }
                    }
                }

                //Remove if does not exist anymore
                for (Iterator<FriendMarker> iterator = friendMarkers.values().iterator(); iterator.hasNext(); )
                {
                    FriendMarker friendMarker = iterator.next();
                    Boolean exists = false;

                    for (Friend friend : friends)
                    {
                        if (friend.getPosition() != null && friendMarker.getFriend().getUpid().equals(friend.getUpid()))
                        {
                            exists = true;
                            break;
                        }
                    }

                    if (!exists)
                    {
                        friendMarker.getMarker().remove();
                        iterator.remove();

                        //Hide infowindow if there was one
                        if (selectedFriendMarker != null && friendMarker.getId().equals(selectedFriendMarker.getId()))
                        {
                            hideFooter();
                        }
                    }
                    else
                    {
                        //To be sure we didn't create new markers overriding the visibility
                        friendMarker.getMarker().setVisible(friendsVisible);
                    }
                }

                FriendsFinderManager.from(getActivity()).updateMaxFriendOnMap(friends.size());
            }
        });
    }

    /**
     * Always hides the footer. The filter bar only comes back when both filters exist, because a
     * single filter lives in the menu bar.
     */
    private void updateEmptyState(Boolean isEmpty)
    {
        hideFooter();

        if (isEmpty)
        {
            statefulView.setVisibility(View.VISIBLE);
            filterView.setVisibility(View.GONE);
            mapView.setVisibility(View.GONE);
        }
        else
        {
            statefulView.setVisibility(View.GONE);

            if (hasTagFilter && hasFriendsFilter)
            {
                filterView.setVisibility(View.VISIBLE);
            }

            mapView.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        this.activity = (FragmentActivity) activity;
    }

    @Override public void onDetach()
    {
        super.onDetach();

        this.activity = null;
    }

    @Override public void onFacebookUserFriendPermissionChanged(FriendsFinderManager.FacebookFriendsFinderStatus status)
    {
        //Nothing

    }

    @Override public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override public void onLocationProviderChanged()
    {
    //Nothing for the moment
    }

    /**
     * Slides the footer up from below the view over 300 ms and animates the map's bottom padding
     * to the footer height, so Google controls and the camera centre stay clear of it. A running
     * hide slide is cut short first; then it does nothing unless the footer is INVISIBLE.
     */
    private void showFooter()
    {
        // A selection made while the footer slides away (a search result applied on resume) shows it.
        if (footerHideAnimation != null)
        {
            footerHideAnimation.cancel();
        }

        // Example: with a 1000 px view and a 120 px footer, the footer starts at y 1000 and slides
        // to 880 while the map's bottom padding grows from 0 to 120.
        if (footerContainer.getVisibility() == View.INVISIBLE)
        {
            //set animation on footer
            PropertyValuesHolder animSlide = PropertyValuesHolder.ofFloat("y", getView().getHeight() - footerContainer.getHeight());
            final ObjectAnimator moveAnimation = ObjectAnimator.ofPropertyValuesHolder(footerContainer, animSlide);
            moveAnimation.setDuration(300);

            footerContainer.setY(getView().getHeight());
            footerContainer.setVisibility(View.VISIBLE);

            ValueAnimator animationMovePadding = ValueAnimator.ofInt(0, footerContainer.getHeight());
            animationMovePadding.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override public void onAnimationUpdate(ValueAnimator valueAnimator)
                {
                    // The animated value is an Integer, parsed back through its text form.
                    googleMap.setPadding(0, 0, 0, Integer.parseInt(valueAnimator.getAnimatedValue().toString()));
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.setDuration(300).play(moveAnimation).with(animationMovePadding);

            animatorSet.start();
        }
    }

    /**
     * Slides the footer below the view and brings the map padding back to 0. INVISIBLE is set only
     * when the slide ends (or showFooter cuts it short).
     */
    private void hideFooter()
    {
        if (footerContainer.getVisibility() == View.VISIBLE)
        {
            // Slide footer below the bottom of the screen
            PropertyValuesHolder animSlide = PropertyValuesHolder.ofFloat("y", getView().getHeight() + footerContainer.getHeight());
            ObjectAnimator moveAnimation = ObjectAnimator.ofPropertyValuesHolder(footerContainer, animSlide);
            moveAnimation.addListener(new AnimatorListenerAdapter()
            {
                @Override public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    footerContainer.setVisibility(View.INVISIBLE);
                }
            });

            //remove padding on map
            ValueAnimator animationMovePadding = ValueAnimator.ofInt(footerContainer.getHeight(), 0);
            animationMovePadding.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override public void onAnimationUpdate(ValueAnimator valueAnimator)
                {
                    googleMap.setPadding(0, 0, 0, Integer.parseInt(valueAnimator.getAnimatedValue().toString()));
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();
            footerHideAnimation = animatorSet;

            animatorSet.setDuration(300);
            animatorSet.play(moveAnimation).with(animationMovePadding);
            animatorSet.start();
        }
    }

    /**
     * Stores the tag for onCreateLoader, applies it and reloads venues; a null tag restores the
     * list title on the button.
     */
    private void applyTagFilter(GOTagManager.Tag filter)
    {
        selectedTag = filter;

        if (tagFormatter != null)
        {
            tagFormatter.setCurrentTag(selectedTag);

            getLoaderManager().restartLoader(768, null, GoogleMapFragment.this);
        }

        if (tagFilterButton != null)
        {
            tagFilterButton.setText(filter != null ? filter.getText() : tagFilterList.getTitle());
        }
    }

    /**
     * Request code 99 comes from openTagFilterPicker and 100 from openFriendsFinderPicker; a null
     * result is ignored.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        //Manages tag filter
        if (requestCode == 99 && data != null)
        {
            tagFilterList = (GOFilterList) data.getSerializableExtra("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST");

            applyTagFilter(tagFilterList.getCurrentItem());
        }

        //Manages Friends Finder filters
        else if (requestCode == 100 && data != null)
        {
            // Visibility is applied first, then the chosen friend is focused, then the sharing
            // change may remove every friend marker.
            setFriendsVisible(data.getBooleanExtra("args_should_to_hide_friends", false));
            selectedFriend = (Friend) data.getSerializableExtra("args_selected_friend");
            friends = (List<Friend>) data.getSerializableExtra("args_friends_list");
            onFriendSelected(selectedFriend);
            onSharePositionChanged(data.getBooleanExtra("args_pos_share_changed", false));
        }
    }

    /**
     * Clears the friend selection and footer, then shows or hides every friend marker. When
     * showing, the camera frames all friends unless there are none or only one without a name.
     */
    public void setFriendsVisible(Boolean friendsVisible)
    {
        this.friendsVisible = friendsVisible;

        if (selectedFriendMarker != null)
        {
            selectedFriendMarker.setSelected(false);
            selectedFriend = null;
        }

        hideFooter();

        if (friendMarkers != null)
        {
            for (FriendMarker marker : friendMarkers.values())
            {
                marker.getMarker().setVisible(friendsVisible);
            }
        }

        if (friendsVisible)
        {
            //Calcule les bounds de tous les amis pour zoomer sur le tout

            Boolean allFriendsInSameLocation = friends == null || friends.size() == 0 || (friends.size() == 1 && friends.get(0).getName() == null);

            if (!allFriendsInSameLocation && friendsBounds != null)
            {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(friendsBounds.build(), 100));
            }
        }
    }

    /**
     * Centres on the friend's marker and shows it even while friends are hidden. Selection waits
     * until the map has loaded and is skipped if the marker is gone by then.
     */
    public void onFriendSelected(final Friend friend)
    {
        if (friend != null && googleMap != null)
        {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(friendMarkers.get(friend.getMarkerId()).getMarker().getPosition()));

            if (!friendsVisible)
            {
                friendMarkers.get(friend.getMarkerId()).getMarker().setVisible(true);
            }

            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
            {
                @Override public void onMapLoaded()
                {
                    if(friendMarkers.get(friend.getMarkerId())!=null)
                    onMarkerClick(friendMarkers.get(friend.getMarkerId()).getMarker());
                }
            });
        }
    }

    /**
     * Turning sharing off removes all friend markers from the map and the map of markers; turning
     * it on only reports a metric.
     */
    public void onSharePositionChanged(Boolean isSharing)
    {
        if (!isSharing)
        {
            if (friendMarkers != null)
            {
                for (FriendMarker marker : friendMarkers.values())
                {
                    marker.getMarker().remove();
                }
                friendMarkers.clear();
            }
        }
        else
        {
            GOMetricsManager.from(getContext()).sendEvent("feature_friends_finder", "activate_sharing", "popup", null);
        }

        hideFooter();
    }

    /**
     * Opens the FilterPickerFragment
     * Will then be used to filter the tag
     */
    private void openTagFilterPicker(GOFilterList filterList)
    {
        Bundle args = new Bundle();
        args.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST", filterList);
        // The colour view is hidden when the filter list does not display item colours.
        args.putBoolean("com.allevan.android.goevent.goframework.args.ARGS_NO_COLOR_VIEW", !filterList.getDisplayItemColor());

        Intent intent = FeatureHelper.createModalFragmentActivity(getContext(), GOFilterPickerFragment.class, args);
        intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);

        startActivityForResult(intent, 99);
    }

    /**
     * Opens the Friends Finder filters
     */
    private void openFriendsFinderPicker()
    {
        Bundle args = new Bundle();
        args.putSerializable("args_friends_list", (Serializable)friends);
        args.putBoolean("args_friends_visible", friendsVisible);

        Intent intent = FeatureHelper.createModalFragmentActivity(getContext(), FriendsFinderPickerFragment.class, args);
        intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);

        startActivityForResult(intent, 100);
    }

    /**
     * Collects every venue from the full marker map, including ones hidden by the tag filter, plus
     * friends and personal points, and passes them with the map id to the search screen.
     * restoreSearchResult later reads the saved choice on resume. Returns true to mark the request
     * handled.
     */
    @Override public boolean onSearchRequested()
    {
        Bundle appData = new Bundle();
        appData.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", 1284);

        //Collect every searchable marker
        ArrayList<SearchableVenue> allVenues = new ArrayList<>();

        if (mFullMarkerMap != null)
        {
            for (GOMarker marker : mFullMarkerMap.values())
            {
                allVenues.add(new SearchableVenue(marker));
            }
        }

        if (friendMarkers != null)
        {
            for (FriendMarker friendMarker : friendMarkers.values())
            {
                allVenues.add(new SearchableVenue(friendMarker));
            }
        }

        if (mPersonalMarkerMap != null)
        {
            for (GOPersonalMarker personalMarker : mPersonalMarkerMap.values())
            {
                allVenues.add(new SearchableVenue(personalMarker));
            }
        }

        if (map != null)
        {
            appData.putInt("com.allevan.android.goevent.extra.MAP_ID", map.getId());
        }

        appData.putSerializable("com.allevan.android.goevent.extra.MAP_VENUES", allVenues);

        getActivity().startSearch(null, false, appData, false);

        return true;
    }
}
