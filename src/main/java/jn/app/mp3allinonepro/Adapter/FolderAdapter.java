/*
 * Shows a map of folder names to paths in a RecyclerView with fast-scroll letters, and opens
 * FolderActivity for a tapped folder. onBindViewHolder and getSectionName each copy the map's keys
 * into a new list in key-set iteration order. Position n therefore names the same folder in both
 * as long as the map is not changed. The click handler reads the name back from the row's title
 * and sends it as the "clickedfolder" extra.
 */
package jn.app.mp3allinonepro.Adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jn.app.mp3allinonepro.FolderActivity;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.Utils.Constant;
import jn.app.mp3allinonepro.View.FastScrollRecyclerView;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.MyViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Key is the folder name shown as the title; value is the path shown below it.
     */
    Map<String, String> lis;
    Set keys;
    String clickedfolder;

    public FolderAdapter(Map<String, String> lis) {
        this.lis = lis;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.instance_folder, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Constant.setFont(holder.title, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(holder.path, "HelveticaNeue Light.ttf");

        // Getting All Keys
        keys = lis.keySet();

        // Intitialize Singular List
        List<String> folderNames = new ArrayList<>();

        // Push All Keys in Singular List
        folderNames.addAll(keys);

        // Every pass writes the entry at position, not at k, so the row shows that one folder
        // whatever the map size.
        for (int k = 0; k < folderNames.size(); k++) {
            // Show Folder Name
            holder.title.setText(folderNames.get(position));
            // Show Folder Path
            holder.path.setText(lis.get(folderNames.get(position)));
        }
    }

    // Short Initial Charecter
    @NonNull
    @Override
    public String getSectionName(int position) {
        keys = lis.keySet();
        List<String> folderNames = new ArrayList<>();
        folderNames.addAll(keys);
        // The first character of the folder name is the fast-scroll label; an empty name would
        // make substring throw.
        return folderNames.get(position).substring(0, 1);
    }

    @Override
    public int getItemCount() {
        return lis.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title, path;
        public ImageView more;

        public MyViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.foldername);
            path = (TextView) itemView.findViewById(R.id.folderpath);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The name comes from the title text set during binding. The field is shared
                    // by all holders and keeps the last tapped name.
                    clickedfolder = title.getText().toString();
                    Intent i = new Intent(itemView.getContext(), FolderActivity.class);
                    i.putExtra("clickedfolder", clickedfolder);
                    itemView.getContext().startActivity(i);
                }
            });
        }
    }
}
