/*
 * Fills a grid with the preset images of one page, each read from <cacheDir>/<nameImage>.png. If
 * any image is missing, the adapter fetches the whole page archive named fileZipName through
 * FirebaseController and shows the caller's progress bar meanwhile. The static flag
 * downloadingPage allows one page fetch at a time across all instances. The download callback
 * clears that flag and redraws the grid so that rows find their files, and the progress bar is
 * hidden as soon as a row finds its file.
 */
package com.galvivik.tshirt.print.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import com.galvivik.tshirt.print.R;
import com.galvivik.tshirt.print.model.Images;
import com.galvivik.tshirt.print.utils.FirebaseController;
import com.galvivik.tshirt.print.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ListAdapterPresetImages extends BaseAdapter {
    private List<Images> items;
    private Activity activity;
    private LayoutInflater inflater;
    private String fileZipName;
    private ProgressBar progressBar;

    public ListAdapterPresetImages(Activity activity, ProgressBar progressBar, List<Images> items, String fileZipName) {
        // Clears the shared flag so that a new page can start its own download even if an earlier
        // adapter left the flag set.
        FirebaseController.downloadingPage = false;
        this.items = items;
        this.activity = activity;
        this.fileZipName = fileZipName;
        this.progressBar = progressBar;
        // activity may be null, so setImage checks it before reading the cache.
        if (activity != null) {
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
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
        return position;
    }

    @Override
    public View getView(final int position, View listView, ViewGroup parent) {
        final ViewHolder holder;

        if (listView == null) {
            holder = new ViewHolder();
            listView = inflater.inflate(R.layout.grid_image, null);
            holder.img = listView.findViewById(R.id.imgGrid);
            listView.setTag(holder);
        } else {
            holder = (ViewHolder) listView.getTag();
        }

        // A null entry leaves the recycled view showing whatever it held before.
        if (items.get(position) != null) {
            setImage(holder.img, items.get(position).nameImage);
        }

        return listView;
    }

    /**
     * imageName names the cached PNG, while the download below uses the page archive fileZipName.
     */
    private void setImage(AppCompatImageView imageView, String imageName) {
        if (activity != null && Utils.isFileDownloaded(activity, imageName)) {
            // Hides the progress bar as soon as any single row finds its file.
            progressBar.setVisibility(View.GONE);
            Picasso.get().load("file://" + activity.getCacheDir() + "/" + imageName + ".png")
                    .placeholder(R.drawable.place_holder_fresco).into(imageView);
        } else {
            imageView.setImageResource(R.color.transparent);
            // Starts the page fetch only when no page fetch is in progress according to the static
            // flag.
            if (!FirebaseController.downloadingPage) {
                progressBar.setVisibility(View.VISIBLE);
                FirebaseController.getPageZip(activity, fileZipName, new FirebaseController.DownloadCompletedListener() {
                    @Override
                    public void onDownloadCompletedGot() {
                        // Clearing the flag lets rows that are still missing start another fetch
                        // on the next redraw.
                        FirebaseController.downloadingPage = false;
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    public static class ViewHolder {
        AppCompatImageView img;
    }
}
