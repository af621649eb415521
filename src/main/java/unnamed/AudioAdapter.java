/*
 * List adapter for tracks. Each row reuses the platform two-line item, showing the name over a
 * readable file size. Tapping a row passes that row's AudioItem to the listener.
 */
package unnamed;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nextgen.royalty.mirrorphotovideomaker.system.App;

/**
 * Rows of tracks, each with its name and size; a tap reports the track.
 */
public class AudioAdapter extends BaseAdapter {

    public interface OnAudioSelectListener {
        void onAudioSelected(AudioItem audioItem);
    }

    private final Context context;
    private final ArrayList<AudioItem> items;
    private final OnAudioSelectListener listener;

    public AudioAdapter(Context context, ArrayList<AudioItem> items, App app, OnAudioSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        final AudioItem item = items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getName());
        ((TextView) convertView.findViewById(android.R.id.text2))
                .setText(Formatter.formatFileSize(context, Long.parseLong(item.getSize())));
        // Set on every bind so a recycled row reports the item it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAudioSelected(item);
            }
        });
        return convertView;
    }
}
