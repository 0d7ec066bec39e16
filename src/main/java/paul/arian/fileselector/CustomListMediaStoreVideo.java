package paul.arian.fileselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import box.media.audiator.beans.Musica;

import java.util.ArrayList;

/**
 * List adapter of the media tabs: one checkable row per media-store item, narrowed by filtre. Ids
 * are stable, so the list keeps the checked items across a search.
 */
public class CustomListMediaStoreVideo extends BaseAdapter {

    private final Context context;
    private final ArrayList<Musica> all;
    private final ArrayList<Musica> shown;

    public CustomListMediaStoreVideo(Context context, ArrayList<Musica> musicas) {
        this.context = context;
        all = musicas;
        shown = new ArrayList<Musica>(musicas);
    }

    /**
     * Shows only the items whose name holds str, ignoring case; an empty str shows all.
     */
    public void filtre(String str) {
        shown.clear();
        for (Musica m : all) {
            if (m.nameOld != null && m.nameOld.toLowerCase().contains(str.toLowerCase())) shown.add(m);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Musica getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return all.indexOf(shown.get(position));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        ((TextView) convertView).setText(shown.get(position).nameOld);
        return convertView;
    }
}
