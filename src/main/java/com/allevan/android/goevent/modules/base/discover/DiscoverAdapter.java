/*
 * Binds a caller-supplied list of models to grid rows, choosing the layout by each model's cell
 * type. Only CellModel rows get an image, a click handler, a period subtitle and a play button.
 * Play state lives here: a play click on a new cell records it as playingCell and tells the
 * listener. setPlayingCellPlayerButtonState pushes the player's state and rebinds all rows.
 * errorUrl keeps an error label on a cell after it stops being the playing one. setCellModels and
 * setCurrentPeriod do not refresh the grid, so callers must notify after them.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.discover.models.Model;

import java.util.ArrayList;

/**
 * The discover grid's cells. The view type is the model's cell type: 0 header, 1 cell,
 * 2 section title, 3 headliner, 8 banner. One cell at a time is the "playing" one; its play
 * button shows the player state: 0 idle, 2 requested, 3 error, else the player's status.
 */
public class DiscoverAdapter extends RecyclerView.Adapter<DiscoverAdapter.CellViewHolder> {

    public interface CellClickListener {
        void onClick(CellModel cellModel);
    }

    /**
     * onStartNew asks to load and play a cell; onToggleCurrent toggles the playback that the
     * playing cell started.
     */
    public interface PlayButtonClickListener {
        void onStartNew(CellModel model);

        void onToggleCurrent();
    }

    private static final int CELL_TYPE_HEADER = 0;
    private static final int CELL_TYPE_SECTION = 2;

    private final Context context;
    /**
     * Holds the caller's list itself, not a copy.
     */
    private ArrayList<Model> cellModels = new ArrayList<>();
    private Constants.GOSchedulePeriod currentPeriod;
    private CellClickListener cellListener;
    private PlayButtonClickListener playButtonListener;
    private CellModel playingCell;
    /**
     * Read by playButtonText: 1 or 2 shows loading, 3 error, 4 pause, and any other value play.
     */
    private int playingState;
    /**
     * The audio URL of the cell whose playing ended in an error, shown until another cell plays.
     */
    private String errorUrl;

    public DiscoverAdapter(Context context) {
        this.context = context;
    }

    public void setCellListener(CellClickListener cellListener) {
        this.cellListener = cellListener;
    }

    public void setPlayButtonListener(PlayButtonClickListener playButtonListener) {
        this.playButtonListener = playButtonListener;
    }

    public void setCurrentPeriod(Constants.GOSchedulePeriod currentPeriod) {
        this.currentPeriod = currentPeriod;
    }

    public void setCellModels(ArrayList<Model> cellModels) {
        this.cellModels = cellModels;
    }

    /**
     * An error state (3) also stores the playing cell's URL, so the error label outlives
     * unsetPlayingCell.
     */
    public void setPlayingCellPlayerButtonState(int state) {
        playingState = state;
        if (state == 3 && playingCell != null) {
            errorUrl = playingCell.audioUrl;
        }
        notifyDataSetChanged();
    }

    public void unsetPlayingCell() {
        // playingState and errorUrl are kept.
        playingCell = null;
        notifyDataSetChanged();
    }

    /**
     * The sync that loads the playing cell's tracks, or null when no cell plays.
     */
    public Intent getIntentForPlayingCell() {
        if (playingCell == null) {
            return null;
        }
        return GCSyncService.getAudioIntent(context, playingCell.audioUrl, playingCell.audioType);
    }

    @Override
    public int getItemViewType(int position) {
        return cellModels.get(position).cellType;
    }

    @Override
    public int getItemCount() {
        return cellModels.size();
    }

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only section titles get their own layout; headers, cells, headliners and banners share
        // the cell layout.
        int layout = viewType == CELL_TYPE_SECTION ? R.layout.discover_section : R.layout.discover_cell;
        return new CellViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(CellViewHolder holder, int position) {
        Model model = cellModels.get(position);
        holder.title.setText(model.title);
        // Non-cell models get only their title.
        if (!(model instanceof CellModel)) {
            return;
        }
        final CellModel cell = (CellModel) model;
        GOImageManager.from(context).setImage(cell.image, holder.image);
        // A cell naming no object (UNDEFINED type) opens nothing.
        holder.itemView.setOnClickListener(cell.type == GOUtils.BaseType.UNDEFINED ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cellListener must be set before a click reaches a row.
                cellListener.onClick(cell);
            }
        });

        // The header tells the schedule period: texts 507301, 507302, 507303 for Before, During, After.
        if (cell.cellType == CELL_TYPE_HEADER && currentPeriod != null) {
            // The id is the base plus the period's ordinal, so reordering or adding periods shifts
            // the texts.
            holder.subtitle.setText(GOTextManager.from(context).getString(507301 + currentPeriod.ordinal()));
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            // Reset for recycled rows that were headers.
            holder.subtitle.setVisibility(View.GONE);
        }

        if (cell.audioUrl == null) {
            // Rows without audio return here, so playingCell always holds a cell with a non-null
            // audioUrl.
            holder.play.setVisibility(View.GONE);
            return;
        }
        holder.play.setVisibility(View.VISIBLE);
        // Captured at bind time, while playingState is read at click time.
        final boolean playing = isPlaying(cell);
        holder.play.setText(GOTextManager.from(context).getString(playButtonText(cell)));
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A playing cell in the error state starts again through onStartNew: with state 3,
                // a tap on it reloads instead of toggling.
                if (playing && playingState != 3) {
                    playButtonListener.onToggleCurrent();
                } else {
                    playingCell = cell;
                    // Clears the error label; it disappears from that row at the next rebind.
                    errorUrl = null;
                    playButtonListener.onStartNew(cell);
                }
            }
        });
    }

    /**
     * Cells are reloaded each minute during the festival, so the playing cell is found by its
     * audio URL, not by identity.
     */
    private boolean isPlaying(CellModel cell) {
        return playingCell != null && playingCell.audioUrl.equals(cell.audioUrl);
    }

    /**
     * The text id of a cell's play button: Play, Loading (110), Pause, or Error (112).
     */
    private int playButtonText(CellModel cell) {
        // After an error and then unsetPlayingCell, the errored cell still returns 112 while the
        // others return 507320.
        if (!isPlaying(cell)) {
            return cell.audioUrl.equals(errorUrl) ? 112 : 507320;
        }
        // For the playing cell, e.g. state 4 gives 507321 and state 0 gives 507320.
        switch (playingState) {
            case 1:
            case 2:
                return 110;
            case 3:
                return 112;
            case 4:
                return 507321;
            default:
                return 507320;
        }
    }

    /**
     * subtitle, image and play are only touched for CellModel rows.
     */
    static class CellViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final ImageView image;
        final Button play;

        CellViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.discover_cell_subtitle);
            image = view.findViewById(R.id.discover_cell_image);
            play = view.findViewById(R.id.discover_cell_play);
        }
    }
}
