package com.galvivik.lib.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvivik.lib.R;
import com.galvivik.lib.utils.App;
import com.galvivik.lib.utils.AppsToShow;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The other apps of the quit dialog: icon and name, and a tap opens the app's store page.
 */
public class RecyclerViewQuitAppsAdapter extends RecyclerView.Adapter<RecyclerViewQuitAppsAdapter.ViewHolder> {

    private final ArrayList<App> apps = new ArrayList<>();
    private final Activity activity;

    /**
     * Keeps the order of the list; entries without an App have nothing to show and are left out.
     */
    public RecyclerViewQuitAppsAdapter(ArrayList<AppsToShow> list, Activity activity) {
        this.activity = activity;
        for (AppsToShow appsToShow : list) {
            if (appsToShow.app != null) {
                apps.add(appsToShow.app);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_row_quit_app, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final App app = apps.get(position);
        Picasso.get().load(app.imgUrl).placeholder(R.drawable.place_holder_fresco).into(holder.imgIcon);
        // The name in the device language when apps.json has it, else the default name.
        String name = app.languages.get(Locale.getDefault().getLanguage());
        holder.txtName.setText(name != null ? name : app.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + app.packageName)));
                } catch (ActivityNotFoundException e) {
                    // No store app on this device: nothing to open.
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView imgIcon;
        final TextView txtName;

        ViewHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.libImgQuitApp);
            txtName = itemView.findViewById(R.id.libTxtQuitApp);
        }
    }
}
