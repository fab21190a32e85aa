/*
 * Builds the options screen in code: two check boxes and a list of the friends that have a
 * position, taken from the list passed in the arguments. Every change rewrites the activity's
 * result through setResult, so however the screen closes, the caller gets the latest visibility,
 * sharing state and friends list. Tapping a name also puts that friend in the result and closes
 * the activity. While the view exists the fragment listens to the friend-finder manager, and newly
 * loaded friends replace the list sent back.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend finder's options for the map: show or hide the friends, share or stop sharing the
 * user's position, and the friends on the map (tapping one selects them on the map). The screen's
 * result always holds the current choices: "args_should_to_hide_friends" (friends visible),
 * "args_selected_friend" (or none), "args_friends_list" (the friends loaded while it is open
 * included) and "args_pos_share_changed" (the sharing state).
 */
public class FriendsFinderPickerFragment extends GOFragment implements FriendsFinderManager.FriendFinderManagerListener
{
    /**
     * Holds all friends, with or without a position; this is the list returned in the result.
     */
    private final ArrayList<Friend> friends = new ArrayList<>();
    private boolean friendsVisible;

    @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // If the arguments hold no list, both lists stay empty and the list view shows no rows.
        List<Friend> givenFriends = (List<Friend>) getArguments().getSerializable("args_friends_list");
        final List<Friend> friendsOnMap = new ArrayList<>();
        List<String> names = new ArrayList<>();

        if (givenFriends != null)
        {
            friends.addAll(givenFriends);
            for (Friend friend : givenFriends)
            {
                if (friend.getPosition() != null)
                {
                    // friendsOnMap and names grow together, so a list row's index is also that
                    // friend's index in friendsOnMap.
                    friendsOnMap.add(friend);
                    names.add(friend.getName());
                }
            }
        }
        // Friends are visible unless the caller says otherwise.
        friendsVisible = getArguments().getBoolean("args_friends_visible", true);

        GOTextManager textManager = GOTextManager.from(getContext());
        int textColor = GOColorManager.from(getContext()).getColor("list_cell_title");

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        CheckBox visibleCheckBox = new CheckBox(getContext());
        visibleCheckBox.setText(textManager.getString(106502));
        visibleCheckBox.setTextColor(textColor);
        visibleCheckBox.setChecked(friendsVisible);
        visibleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                friendsVisible = isChecked;
                setResult(null);
            }
        });
        root.addView(visibleCheckBox);

        CheckBox shareCheckBox = new CheckBox(getContext());
        shareCheckBox.setText(textManager.getString(106503));
        shareCheckBox.setTextColor(textColor);
        shareCheckBox.setChecked(FriendsFinderManager.from(getContext()).isFriendSharingActivated());
        shareCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The manager stores the choice and, when sharing is turned on, loads the friends
                // again in the background. The result then reads the state back from the manager.
                FriendsFinderManager.from(getContext()).setPositionSharing(isChecked);
                setResult(null);
            }
        });
        root.addView(shareCheckBox);

        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The selected friend goes into the result before finish, so the caller receives
                // it.
                setResult(friendsOnMap.get(position));
                getActivity().finish();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // Written once at creation, so the caller gets the current choices even if the user closes
        // the screen without touching anything.
        setResult(null);
        // Registered only while the view exists; onDestroyView removes it.
        FriendsFinderManager.from(getContext()).addListener(this);

        return root;
    }

    @Override public void onDestroyView()
    {
        FriendsFinderManager.from(getContext()).removeListener(this);
        super.onDestroyView();
    }

    @Override public void onFriendsListUpdated(final List<Friend> newFriends)
    {
        // The manager calls from its background thread, so the list is swapped and the result
        // rewritten on the UI thread. That is the same thread where setResult reads friends.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                friends.clear();
                friends.addAll(newFriends);
                setResult(null);
            }
        });
    }

    @Override public void onFriendsListUpdateError(int errorCode)
    {
        //Nothing
    }

    @Override public void onFacebookUserFriendPermissionChanged(FriendsFinderManager.FacebookFriendsFinderStatus status)
    {
        //Nothing
    }

    private void setResult(Friend selectedFriend)
    {
        Intent data = new Intent();
        data.putExtra("args_should_to_hide_friends", friendsVisible);
        data.putExtra("args_selected_friend", selectedFriend);
        data.putExtra("args_friends_list", friends);
        // The sharing state is read from the manager's preferences, not from the check box.
        data.putExtra("args_pos_share_changed", FriendsFinderManager.from(getContext()).isFriendSharingActivated());
        getActivity().setResult(Activity.RESULT_OK, data);
    }

    @Override public String getMetricsViewName()
    {
        return "/map/friends";
    }
}
