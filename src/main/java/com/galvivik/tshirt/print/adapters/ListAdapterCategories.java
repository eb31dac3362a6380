/*
 * Feeds a list view with category rows, each showing a name, an image count in parentheses and a
 * picture read from the app cache directory. Rows reuse inflated views through a holder kept in
 * the view's tag. When a category's picture is not cached yet, the adapter asks FirebaseController
 * for that category's archive, unless the shared static flag downloadingImageCategories is true.
 * When the download listener fires, it redraws every row, so getView runs again and Picasso loads
 * the now cached file.
 */
package com.galvivik.tshirt.print.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.galvivik.tshirt.print.R;
import com.galvivik.tshirt.print.model.Category;
import com.galvivik.tshirt.print.utils.FirebaseController;
import com.galvivik.tshirt.print.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterCategories extends BaseAdapter {
    private LayoutInflater inflater;
    Activity activity;
    List<Category> categories;

    public ListAdapterCategories(Activity activity, List<Category> categories) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.categories = categories;
    }

    public ListAdapterCategories(Activity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.categories = new ArrayList<>();
        // Resets the shared static flag so that rows drawn by a newly built adapter may start a
        // category download.
        FirebaseController.downloadingImageCategories = false;
    }

    /**
     * Keeps the given list reference itself rather than a copy, then redraws so getCount and
     * getView read the new list.
     */
    public void setItems(List<Category> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    public Category getCategoryAtPosition(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change when setItems
        // reorders the list.
        return position;
    }

    @Override
    public View getView(final int position, View listView, ViewGroup parent) {
        final ViewHolderCategories holder;

        if (listView == null) {
            holder = new ViewHolderCategories();
            // Inflating with a null parent means layout_ attributes on the row layout's root are
            // not applied.
            listView = inflater.inflate(R.layout.row_category, null);
            holder.txtNumberOfImg = listView.findViewById(R.id.txtNumberOfImg);
            holder.txtCategory = listView.findViewById(R.id.txtCategory);
            holder.imgCategory = listView.findViewById(R.id.imgCategory);
            // The holder in the tag lets recycled rows skip the findViewById lookups.
            listView.setTag(holder);
        } else {
            holder = (ViewHolderCategories) listView.getTag();
        }

        Category category = categories.get(position);

        setImageCategory(activity, holder.imgCategory, category);

        holder.txtCategory.setText(category.name);
        // A count of 12, for example, is shown as "(12)".
        holder.txtNumberOfImg.setText("(" + category.count + ")");

        return listView;
    }

    private void setImageCategory(Activity activity, AppCompatImageView imageView, Category category) {
        // The cached file is named after the category: a category named "Animals" is read from
        // <cacheDir>/Animals.png.
        if (Utils.isFileDownloaded(activity, category.name)) {
            Picasso.get().load("file://" + activity.getCacheDir() + "/" + category.name + ".png")
                    .placeholder(R.drawable.place_holder_fresco).into(imageView);
        } else {
            // Clears the picture a recycled row may still show from another category while this
            // one is missing.
            imageView.setImageResource(R.color.transparent);

            // While the shared flag is true no second fetch is started; this method never changes
            // the flag itself.
            if (!FirebaseController.downloadingImageCategories) {
                FirebaseController.getCategoryZip(activity, category, new FirebaseController.DownloadCompletedListener() {
                    @Override
                    public void onDownloadCompletedGot() {
                        // Redrawing makes every visible row check the cache again and load any
                        // file that has arrived.
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    public static class ViewHolderCategories {
        TextView txtCategory, txtNumberOfImg;
        AppCompatImageView imgCategory;
    }
}
