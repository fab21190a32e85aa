package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the tags of the schedule (Tag table: _id, type, category_id, text, color). A tag belongs
 * to one content type (1 show, 4 venue, ...); an object's tags are a comma list of tag ids in its
 * Tags column. Tags are cached per type and id until {@link #flush(Context)}.
 */
public class GOTagManager implements GOManager {

    private static GOTagManager instance;

    private final Context context;
    /**
     * The key is "type:id". Missing tags are stored as null.
     */
    private final Map<String, Tag> cache = new HashMap<>();

    private GOTagManager(Context context) {
        this.context = context;
    }

    /**
     * The context must not be null here.
     */
    public static GOTagManager from(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GOTagManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the tag of the given content type and id, or null when the schedule has none. Venue
     * tags (type 4) are {@link VenueTag}s. The parent is the tag's category, itself a tag.
     */
    public Tag getTag(int type, int tagId) {
        // Type 4 with tag 7 gives "4:7". The same id under two types makes two entries.
        String key = type + ":" + tagId;
        // containsKey lets cached misses return null without a query.
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        Tag tag = null;
        Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(),
                "SELECT category_id, text, color FROM Tag WHERE type = ? AND _id = ?",
                new String[]{String.valueOf(type), String.valueOf(tagId)});
        try {
            if (cursor.moveToFirst()) {
                // The parent is read, and cached, before this tag is built. It is looked up under
                // the same type as the child.
                Tag parent = cursor.isNull(0) ? null : getTag(type, cursor.getInt(0));
                // A NULL colour becomes "", the value that means no colour.
                String color = cursor.isNull(2) ? "" : cursor.getString(2);
                // Tags read from the schedule are always selectable and show their colour. Other
                // values can only come from the constructor.
                tag = type == GOUtils.BaseType.VENUE
                        ? new VenueTag(tagId, color, cursor.getString(1), parent, true, true)
                        : new Tag(tagId, color, cursor.getString(1), parent, true, true);
            }
        } finally {
            cursor.close();
        }
        // A null result is cached too, until flush.
        cache.put(key, tag);
        return tag;
    }

    @Override
    public void flush(Context context) {
        cache.clear();
    }

    /**
     * A tag: an id, a colour ("#RRGGBB", or "" for none), a text and its parent category (or
     * null). A tag that is not selectable is shown as a heading in the filter picker; a tag whose
     * colour is not displayed shows no colour mark.
     */
    public static class Tag implements Serializable {

        private final int id;
        private final String color;
        private final String text;
        private final Tag parent;
        private final boolean selectable;
        private final boolean displayColor;

        public Tag(int id, String color, String text, Tag parent, boolean selectable, boolean displayColor) {
            this.id = id;
            this.color = color;
            this.text = text;
            this.parent = parent;
            this.selectable = selectable;
            this.displayColor = displayColor;
        }

        public int getId() {
            return id;
        }

        public String getColor() {
            return color;
        }

        public String getText() {
            return text;
        }

        public Tag getParent() {
            return parent;
        }

        public boolean isSelectable() {
            return selectable;
        }

        public boolean isDisplayColor() {
            return displayColor;
        }
    }

    /**
     * A tag of a venue (type 4).
     */
    public static class VenueTag extends Tag {

        public VenueTag(int id, String color, String text, Tag parent, boolean selectable, boolean displayColor) {
            super(id, color, text, parent, selectable, displayColor);
        }
    }
}
