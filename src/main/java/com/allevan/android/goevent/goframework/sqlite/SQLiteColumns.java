package com.allevan.android.goevent.goframework.sqlite;

/**
 * Values of schedule database columns.
 */
public interface SQLiteColumns
{
    interface Venue
    {
        /**
         * What a venue opens: its detail view (it has a photo, description or link), its schedule
         * (it can have shows) or nothing. The type is the DetailViewType the map query computes.
         */
        enum DetailType
        {
            DETAIL(0),
            SCHEDULE(1),
            NONE(-1);

            private final int type;

            DetailType(int type)
            {
                this.type = type;
            }

            public int getType()
            {
                return type;
            }
        }
    }
}
