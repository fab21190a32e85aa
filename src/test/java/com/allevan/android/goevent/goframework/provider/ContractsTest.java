/*
 * Checks the content URI builders of the feed, multimedia and user data contracts: a refused id
 * gives null, any other id gives the authority, the table path and the id. Feed and multimedia
 * builders accept 0, while user data builders refuse 0 as well as negative ids.
 */
package com.allevan.android.goevent.goframework.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContractsTest {

    @Test
    public void feedAndMultimediaBuildersRefuseOnlyNegativeIds() {
        assertNull(FeedContract.Tweets.buildTweetUri(-1));
        assertEquals("content://com.coditramuntana.android.sonar.feed/tweets/0", FeedContract.Tweets.buildTweetUri(0).toString());
        assertNull(FeedContract.Rss.buildRssUri(-1));
        // The RSS type builder accepts -2 and puts it in the path, unlike the id builders.
        assertEquals("content://com.coditramuntana.android.sonar.feed/rss/rss_type/-2", FeedContract.Rss.buildRssUriForType(-2).toString());
        assertNull(MultimediaContract.Albums.buildAlbumUri(-1));
        // The album id sits between the albums and photos segments.
        assertEquals("content://com.coditramuntana.android.sonar.multimedia/albums/5/photos",
                MultimediaContract.Photos.buildPhotosForAlbumUri(5).toString());
        assertEquals("content://com.coditramuntana.android.sonar.multimedia/videos/0", MultimediaContract.Videos.buildVideoUri(0).toString());
    }

    @Test
    public void userDataBuildersRefuseZeroAndNegativeIds() {
        assertNull(UserDataContract.Markers.buildMarkerUri(0));
        assertNull(UserDataContract.FavoriteActions.buildFavoritesUri(-3));
        assertNull(UserDataContract.Recommendations.buildRecommendationsUri(0));
        // This builder shares the name buildRecommendationsUri but builds the recommendationsfroms
        // path.
        assertEquals("content://com.coditramuntana.android.sonar.userdata/recommendationsfroms/42",
                UserDataContract.RecommendationsFroms.buildRecommendationsUri(42).toString());
        assertEquals("content://com.coditramuntana.android.sonar.userdata/markers/1", UserDataContract.Markers.buildMarkerUri(1).toString());
    }
}
