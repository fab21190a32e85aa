-- Bundled schedule (Version.SCHEDULE = 182): the schema that ScheduleContract names and the shipped texts.
-- == core ==
-- Texts: one row per text id, language (eng, cat, spa) and type (0 plain text, 4 HTML content; plural texts hold 'one|other').
CREATE TABLE Texts (_id INTEGER NOT NULL, language TEXT NOT NULL, type INTEGER NOT NULL DEFAULT 0, text TEXT, PRIMARY KEY (_id, language, type));
CREATE TABLE AppConfig (key TEXT PRIMARY KEY, value TEXT);
CREATE TABLE Events (_id INTEGER PRIMARY KEY, title TEXT);
CREATE TABLE Dates (_id INTEGER PRIMARY KEY, date TEXT);
CREATE TABLE Venues (_id INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, description TEXT, sort_order INTEGER, photo_suffix TEXT,
  gps_latitude REAL, gps_longitude REAL, tags TEXT, pin_image TEXT, pin_color TEXT, is_rateable INTEGER, link1 TEXT, link2 TEXT, can_associate_shows INTEGER);
-- date_start and ref_date as yyyy-MM-dd, time_start as HH:mm
CREATE TABLE Shows (_id INTEGER PRIMARY KEY, title TEXT, venue_id INTEGER, date_start TEXT, time_start TEXT, ref_date TEXT, tags TEXT, photo_suffix TEXT);
CREATE TABLE Performances (_id INTEGER PRIMARY KEY, show_id INTEGER, artist_id INTEGER);
CREATE TABLE Artists (_id INTEGER PRIMARY KEY, title TEXT, photo_suffix TEXT, tags TEXT);
CREATE TABLE MobileHomeScreen (_id INTEGER PRIMARY KEY);
CREATE TABLE Tag (_id INTEGER PRIMARY KEY, type INTEGER, category_id INTEGER, text TEXT, color TEXT);
-- general_date_start / general_date_end as yyyy-MM-dd HH:mm; booleans as 1 / 0
INSERT INTO AppConfig (key, value) VALUES ('general_date_start', '2019-07-18 12:00'), ('general_date_end', '2019-07-21 06:00'),
  ('discover_use_wide_images', '1'), ('discover_use_wide_headliner_images', '1'), ('map_is_advanced', '0'),
  ('object_rating_enabled', '0'), ('webview_links_samepage_android', '1');
INSERT INTO Texts (_id, language, text) VALUES
  (1, 'eng', 'SampleFest'),
  (100, 'eng', 'OK'),
  (101, 'eng', 'Cancel'),
  (102, 'eng', 'Delete'),
  (105, 'eng', 'Close'),
  (110, 'eng', 'Loading…'),
  (112, 'eng', 'Error'),
  (134, 'eng', 'Instagram'),
  (143, 'eng', 'Next'),
  (20018, 'eng', '%d point|%d points'),
  (20021, 'eng', '%d perfect match|%d perfect matches'),
  (20022, 'eng', '%d suggestion from artists you like|%d suggestions from artists you like'),
  (50700, 'eng', 'No content'),
  (50701, 'eng', 'Something went wrong'),
  (50702, 'eng', 'Please check your connection and try again.'),
  (50704, 'eng', 'No results'),
  (50709, 'eng', 'Nothing here yet'),
  (50710, 'eng', 'Nothing to discover yet'),
  (50712, 'eng', 'Nothing scheduled'),
  (50715, 'eng', 'No places on this map'),
  (51100, 'eng', 'Search'),
  (51301, 'eng', 'All places'),
  (51302, 'eng', 'Filter'),
  (51305, 'eng', 'My places'),
  (51504, 'eng', 'SoundCloud playlist'),
  (51505, 'eng', 'SoundCloud'),
  (51506, 'eng', 'Deezer top tracks'),
  (51507, 'eng', 'Deezer radio'),
  (51508, 'eng', 'Deezer playlist'),
  (51509, 'eng', 'Deezer album'),
  (51510, 'eng', 'Spotify playlist'),
  (51511, 'eng', 'Spotify album'),
  (51512, 'eng', 'Spotify track'),
  (51513, 'eng', 'Spotify artist'),
  (51515, 'eng', 'ARTE Live Web'),
  (51523, 'eng', 'Website'),
  (51524, 'eng', 'Other website'),
  (51526, 'eng', 'Facebook'),
  (51527, 'eng', 'Twitter'),
  (51528, 'eng', 'Myspace'),
  (51547, 'eng', 'Bandcamp'),
  (51548, 'eng', 'BandPage'),
  (51549, 'eng', 'Beatport'),
  (51550, 'eng', 'Culturebox'),
  (51551, 'eng', 'Last.fm'),
  (51552, 'eng', 'Mixcloud'),
  (51553, 'eng', 'MusicBrainz'),
  (51554, 'eng', 'Napster'),
  (51555, 'eng', 'OpenAura'),
  (51556, 'eng', 'Pandora'),
  (51557, 'eng', 'Red Bull Music Academy'),
  (51558, 'eng', 'Resident Advisor'),
  (51559, 'eng', 'Vevo'),
  (51560, 'eng', 'Wikipedia'),
  (51561, 'eng', 'YouTube'),
  (51562, 'eng', 'Dailymotion'),
  (51563, 'eng', 'Vimeo'),
  (100602, 'eng', 'Directions'),
  (102716, 'eng', 'No app can show directions'),
  (102720, 'eng', 'New place'),
  (102721, 'eng', 'Give this place a name'),
  (102722, 'eng', 'Edit place'),
  (102723, 'eng', 'Rename or delete this place'),
  (103300, 'eng', 'How well do you know the artists of %s?'),
  (103301, 'eng', 'Play'),
  (103302, 'eng', 'The quiz could not be loaded'),
  (103304, 'eng', 'Listen to each track'),
  (103305, 'eng', 'and pick the right artist.'),
  (103306, 'eng', '%s music quiz'),
  (103700, 'eng', 'Scan a QR code'),
  (103701, 'eng', '<p>Scan the QR code shown at the venue.</p>'),
  (103702, 'eng', 'This QR code is not recognised'),
  (104200, 'eng', 'Score'),
  (104201, 'eng', 'Your score'),
  (104202, 'eng', 'Best score: %d / %d'),
  (104205, 'eng', 'Play again'),
  (104600, 'eng', 'Your recommendations'),
  (104601, 'eng', 'Because you like '),
  (104602, 'eng', 'Your recommendations could not be loaded.'),
  (104603, 'eng', 'Start again'),
  (106105, 'eng', 'The camera is not available.'),
  (106501, 'eng', 'Friends'),
  (120100, 'eng', 'Privacy'),
  (502208, 'eng', 'success/'),
  (502212, 'eng', ''),
  (502213, 'eng', ''),
  (502218, 'eng', 'deezer_vip'),
  (502302, 'eng', 'Take part in the contest with your score!'),
  (502306, 'eng', 'Enter the contest'),
  (502315, 'eng', 'https://play.google.com/store/apps/details?id=deezer.android.app&referrer=utm_source%3Dfestivalname'),
  (502330, 'eng', 'The mix could not be added to your Deezer favourites.'),
  (502331, 'eng', 'The mix was added to your Deezer favourites'),
  (503010, 'eng', 'Qobuz album'),
  (503011, 'eng', 'Qobuz track'),
  (503012, 'eng', 'Qobuz playlist'),
  (100, 'cat', 'D''acord'),
  (101, 'cat', 'Cancel·la'),
  (105, 'cat', 'Tanca'),
  (110, 'cat', 'Carregant…'),
  (112, 'cat', 'Error'),
  (50710, 'cat', 'Encara no hi ha res per descobrir'),
  (51100, 'cat', 'Cerca'),
  (103301, 'cat', 'Juga'),
  (104205, 'cat', 'Torna a jugar');
INSERT INTO Texts (_id, language, type, text) VALUES (105, 'eng', 4, '<h3>Privacy policy</h3><p>The app keeps your settings on this device only.</p>');
-- == ota-forms-qr ==
-- ShowsExtended: each show as an object of type 1 (show), read by the Deezer VIP lounge form.
CREATE VIEW ShowsExtended AS SELECT Shows._id AS _id, 1 AS object_type, Shows._id AS object_id, Shows.title AS object_title,
  Shows.date_start AS date_start, Shows.time_start AS time_start, Shows.ref_date AS ref_date, Shows.tags AS tags FROM Shows;
-- == discover-audio-links ==
-- MobileHomeScreen: the discover cells in sort_order. cell_type is the grid's view type (0 header, 1 cell,
-- 2 section title, 3 headliner, 8 banner); object_type / object_id name what a tap opens (1 show, 2 artist,
-- 4 venue, -1 nothing); audio_type is a GOAudioConstants.AudioType name, audio_url the link its play button plays.
ALTER TABLE MobileHomeScreen ADD COLUMN cell_type INTEGER;
ALTER TABLE MobileHomeScreen ADD COLUMN title TEXT;
ALTER TABLE MobileHomeScreen ADD COLUMN object_type INTEGER;
ALTER TABLE MobileHomeScreen ADD COLUMN object_id INTEGER;
ALTER TABLE MobileHomeScreen ADD COLUMN image TEXT;
ALTER TABLE MobileHomeScreen ADD COLUMN audio_type TEXT;
ALTER TABLE MobileHomeScreen ADD COLUMN audio_url TEXT;
ALTER TABLE MobileHomeScreen ADD COLUMN sort_order INTEGER;
INSERT INTO Artists (_id, title) VALUES (501, 'The Night Owls'), (502, 'Luna Park');
INSERT INTO MobileHomeScreen (_id, cell_type, title, object_type, object_id, image, audio_type, audio_url, sort_order) VALUES
  (1, 0, 'SampleFest 2019', -1, 0, 'discover_header', NULL, NULL, 1),
  (2, 2, 'Headliners', NULL, NULL, NULL, NULL, NULL, 2),
  (3, 3, 'The Night Owls', 2, 501, 'discover_artist_501', 'AudioTypeDeezerPlaylist', 'https://www.deezer.com/playlist/1000001', 3),
  (4, 1, 'Luna Park', 2, 502, 'discover_artist_502', 'AudioTypeSpotify', 'https://open.spotify.com/playlist/samplefest2019', 4),
  (5, 1, 'Festival radio', -1, 0, 'discover_radio', 'AudioTypeUnknown', 'https://radio.samplefest.example/live.mp3', 5),
  (6, 8, 'Get your tickets', -1, 0, 'discover_banner', NULL, NULL, 6);
INSERT INTO Texts (_id, language, text) VALUES
  (503020, 'eng', 'Apple Music album'),
  (503021, 'eng', 'Apple Music track'),
  (503022, 'eng', 'Apple Music playlist'),
  (503023, 'eng', 'Apple Music artist'),
  (507301, 'eng', 'The festival starts soon'),
  (507302, 'eng', 'The festival is on'),
  (507303, 'eng', 'See you next year'),
  (507310, 'eng', 'Can''t play this'),
  (507311, 'eng', 'This music service can''t be played in the app.'),
  (507312, 'eng', 'The tracks could not be loaded.'),
  (507320, 'eng', 'Play'),
  (507321, 'eng', 'Pause');
-- == map ==
-- Maps: geolocated (a Google background) and/or overlay (image tiles from map-<_id>.zip, overlay_version is the zip's
-- version); centre in degrees (0, 0: none), center_radius in metres; booleans as 1 / 0.
CREATE TABLE Maps (_id INTEGER PRIMARY KEY, geolocated INTEGER, overlay INTEGER, overlay_version INTEGER, overlay_min_zoom REAL,
  overlay_max_zoom REAL, center_latitude REAL, center_longitude REAL, center_radius REAL, venues_zoom REAL, friend_finder INTEGER, credits TEXT);
-- VenueLocations: where a venue sits on a map (overrides the venue's own coordinates there).
CREATE TABLE VenueLocations (map_id INTEGER, venue_id INTEGER, latitude REAL, longitude REAL);
INSERT INTO Maps (_id, geolocated, overlay, overlay_version, overlay_min_zoom, overlay_max_zoom, center_latitude, center_longitude,
  center_radius, venues_zoom, friend_finder, credits) VALUES (1, 1, 0, 0, 0, 0, 41.3712, 2.1516, 500, 17, 1, NULL);
INSERT INTO Tag (_id, type, category_id, text, color) VALUES (3401, 4, NULL, 'Places', ''), (3402, 4, 3401, 'Stages', '#E4572E'),
  (3403, 4, 3401, 'Food & drink', '#29A36A');
INSERT INTO Venues (_id, title, subtitle, description, sort_order, photo_suffix, gps_latitude, gps_longitude, tags, pin_image, pin_color,
  is_rateable, link1, link2, can_associate_shows) VALUES
  (301, 'Village Stage', NULL, '<p>The <b>open-air</b> main stage.</p>', 1, NULL, 41.3718, 2.1508, '3402', NULL, NULL, 0, NULL, NULL, 1),
  (302, 'Dome', 'Indoor club', NULL, 2, NULL, 41.3709, 2.1525, '3402', NULL, NULL, 0, NULL, NULL, 1),
  (303, 'Food court', NULL, NULL, 3, NULL, 41.3702, 2.1511, '3403', NULL, NULL, 0, NULL, NULL, 0);
INSERT INTO VenueLocations (map_id, venue_id, latitude, longitude) VALUES (1, 301, 41.3718, 2.1508), (1, 302, 41.3709, 2.1525),
  (1, 303, 41.3702, 2.1511);
INSERT INTO AppConfig (key, value) VALUES ('map_default_zoom_level', '16');
INSERT INTO Texts (_id, language, text) VALUES
  (102717, 'eng', '%d min walk'),
  (106502, 'eng', 'Show friends on the map'),
  (106503, 'eng', 'Share my position');
-- == schedule-recommender ==
INSERT INTO Texts (_id, language, text) VALUES
  (51401, 'eng', 'By time'),
  (51402, 'eng', 'By name'),
  (51403, 'eng', 'All shows'),
  (104604, 'eng', 'Music recommender'),
  (104605, 'eng', 'Finding artists you will like…');
-- Sample schedule of the Dome (venue 302): show tags (type 1) and its shows; ref_date is the festival day.
INSERT INTO Tag (_id, type, category_id, text, color) VALUES (3501, 1, NULL, 'Electronic', '#8E24AA'), (3502, 1, NULL, 'Live', '#1E88E5'),
  (3503, 1, NULL, 'DJ set', '#F4511E');
INSERT INTO Shows (_id, title, venue_id, date_start, time_start, ref_date, tags) VALUES
  (601, 'The Night Owls live', 302, '2019-07-18', '21:00', '2019-07-18', '3501,3502'),
  (602, 'Luna Park', 302, '2019-07-18', '23:30', '2019-07-18', '3503'),
  (603, 'Sunrise session', 302, '2019-07-19', '03:00', '2019-07-18', '3501,3503'),
  (604, 'Late live', 302, '2019-07-19', '22:00', '2019-07-19', '3502');
INSERT INTO Performances (_id, show_id, artist_id) VALUES (701, 601, 501), (702, 602, 502);
-- == quiz ==
-- == deezer-store-web ==
