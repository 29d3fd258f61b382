/*
 * Shows the audio files found by SelectAudioActivity as rows with a toggle, and turns a tap on a
 * row into selecting or deselecting that file. Each toggle keeps three records in step: the
 * entry's own selected flag, the hosting activity's selectedEntries list and the static
 * AppLockUtils.selectedSongPaths. The context must be a SelectAudioActivity, since the click
 * handler casts it in order to call back into it.
 */
package pe.talrolor.applock.Audio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import pe.talrolor.applock.AppLockUtils;
import pe.talrolor.applock.R;

public class AudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    Context context;
    ArrayList<AudioEntry> audios;

    public AudioAdapter(Context context, ArrayList<AudioEntry> audios) {
        this.context = context;
        this.audios = audios;
    }

    /**
     * Used by search: swaps in the new list by reference and redraws every row.
     */
    public void setItems(ArrayList<AudioEntry> audios){
        this.audios = audios;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AudioViewHolder songsViewHolder;
        // Child views are looked up once here and kept on the holder, so binding does not search
        // the layout again.
        View view = LayoutInflater.from(this.context).inflate(R.layout.raw_item_audio, parent, false);
        songsViewHolder = new AudioViewHolder(view);
        songsViewHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
        songsViewHolder.checkBox = (ToggleButton) view.findViewById(R.id.toggleButton1);
        songsViewHolder.iconView = (ImageView) view.findViewById(R.id.imageView1);
        songsViewHolder.contentLayout= (RelativeLayout) view.findViewById(R.id.rlContent);
        return songsViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        AudioViewHolder audioViewHolder = (AudioViewHolder) viewHolder;
        final AudioEntry entry = this.audios.get(i);

        audioViewHolder.nameText.setText(entry.name);
        audioViewHolder.checkBox.setTag(Integer.valueOf(i));
        // A path already in the static set forces the entry to selected. So a file picked before a
        // search, or on an earlier visit, shows checked even though the entry object is new.
        // Otherwise the entry's own flag decides.
        if (AppLockUtils.selectedSongPaths.contains(entry.path)) {
            entry.setSelected(true);
            audioViewHolder.checkBox.setChecked(entry.isSelected());
            Log.d("dtsong",  entry.name);
        } else {
            audioViewHolder.checkBox.setChecked( entry.isSelected());
            Log.d("dtsong not",  entry.name);
        }

        // A fresh listener is set on every bind so that it captures this row's current entry and
        // position.
        audioViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Deselects only when the flag and the stored path agree. Any other case, such as
                // a flagged entry whose path is missing, is treated as a new selection.
                if (entry.isSelected() && AppLockUtils.selectedSongPaths.contains(entry.path)) {
                    entry.setSelected(false);
                    ((SelectAudioActivity) context).removeSelected(entry);
                    AppLockUtils.selectedSongPaths.remove(entry.path);
                } else {
                    entry.setSelected(true);
                    ((SelectAudioActivity) context).addSelected(entry);
                    AppLockUtils.selectedSongPaths.add(entry.path);
                }
                // Rebinds just this row so its toggle shows the new flag.
                notifyItemChanged(i);
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public int getItemCount() {
        return this.audios.size();
    }

    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ToggleButton checkBox;
        ImageView iconView;
        RelativeLayout contentLayout;

        public AudioViewHolder(View itemView) {
            super(itemView);
        }
    }
}
