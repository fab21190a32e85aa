package com.allevan.android.goevent.goframework.tag;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.Collections;
import java.util.Iterator;

/**
 * The venue tags (type 4) of the venues on a map, offered as map filters. The extra filter entry
 * with id -2 (added by the map, "My places") shows no venue, so only the user's own points stay.
 */
public class MapTagFormatter extends AbstractScheduleTagFormatter
{
    public static final int MY_PLACES_TAG_ID = -2;

    private final boolean advancedMode;

    public MapTagFormatter(Context context, OnTagFormatterListener listener, String venueIds, boolean advancedMode)
    {
        this(context, listener, null, null, venueIds, advancedMode);
    }

    /**
     * @param tagCategoryIds  when given, only the tags of these categories are offered
     * @param excludedIds     tags never offered, or null
     * @param venueIds        comma list of the map's venue ids
     * @param advancedMode    in advanced mode the markers show their venue's tag
     */
    public MapTagFormatter(Context context, OnTagFormatterListener listener, int[] tagCategoryIds, int[] excludedIds, String venueIds, boolean advancedMode)
    {
        super(context, listener);
        this.advancedMode = advancedMode;

        String[] ids = TextUtils.split(venueIds, ",");
        addTags(GOUtils.BaseType.VENUE, GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(
                "SELECT tags FROM Venues WHERE _id IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")", ids));

        Iterator<GOTagManager.Tag> iterator = tagList.iterator();
        while (iterator.hasNext())
        {
            GOTagManager.Tag tag = iterator.next();
            boolean inCategories = tagCategoryIds == null || (tag.getParent() != null && contains(tagCategoryIds, tag.getParent().getId()));
            if (!inCategories || contains(excludedIds, tag.getId()))
            {
                iterator.remove();
            }
        }

        notifyInitialized();
    }

    private static boolean contains(int[] values, int value)
    {
        for (int i = 0; values != null && i < values.length; i++)
        {
            if (values[i] == value)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The tag the venue of the cursor's row shows: the current filter tag when the venue has it,
     * else its first tag; null outside advanced mode or for a venue without tag.
     */
    public GOTagManager.VenueTag getTagCurrentItem(Context context, Cursor cursor)
    {
        String tags = GCCursor.getString(cursor, "Tags");
        if (!advancedMode || TextUtils.isEmpty(tags))
        {
            return null;
        }

        int tagId = Integer.parseInt(tags.split(",")[0].trim());
        for (String id : tags.split(","))
        {
            if (currentTag != null && id.trim().equals(String.valueOf(currentTag.getId())))
            {
                tagId = currentTag.getId();
            }
        }
        return (GOTagManager.VenueTag) GOTagManager.from(context).getTag(GOUtils.BaseType.VENUE, tagId);
    }

    @Override public String getFilterClause(String tagsColumn)
    {
        if (currentTag != null && currentTag.getId() == MY_PLACES_TAG_ID)
        {
            return " AND 0";
        }
        return super.getFilterClause(tagsColumn);
    }

    @Override public String[] getFilterArgs()
    {
        return currentTag != null && currentTag.getId() == MY_PLACES_TAG_ID ? new String[0] : super.getFilterArgs();
    }
}
