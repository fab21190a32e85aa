package com.allevan.android.goevent.modules.base.discover.models;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;

/**
 * A discover cell naming a schedule object (its GOEvent type and id), with an image and an
 * optional audio link (type and URL, both null when the cell has no audio).
 */
public class CellModel extends Model {
    /**
     * The GOEvent type of the named object (object_type), not Model's cellType.
     */
    public final int type;
    /**
     * Exposed only through getId().
     */
    private final int id;
    public final String image;
    public final GOAudioConstants.AudioType audioType;
    public final String audioUrl;

    /**
     * Built from MobileHomeScreen rows that are not section titles.
     */
    public CellModel(int cellType, String title, int type, int id, String image, GOAudioConstants.AudioType audioType, String audioUrl) {
        super(cellType, title);
        this.type = type;
        this.id = id;
        this.image = image;
        this.audioType = audioType;
        this.audioUrl = audioUrl;
    }

    public int getId() {
        return id;
    }
}
