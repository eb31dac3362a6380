/*
 * Shows saved image files as image views built in code, each with a fixed height from the extra3_5
 * dimension and stretched to fill its cell. Each row loads its file path through Picasso, with a
 * placeholder shown until the image arrives. The array is used as given, and getCount reads its
 * length.
 */
package com.galvivik.tshirt.print.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.galvivik.tshirt.print.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ListAdapterSaved extends BaseAdapter {
    Context context;
    File[] items;

    public ListAdapterSaved(Context context, File[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View layout, ViewGroup parent) {
        AppCompatImageView view;

        if (layout == null) {
            view = new AppCompatImageView(context);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setAdjustViewBounds(true);
            // Children of a list or grid need AbsListView.LayoutParams. The dimension is converted
            // to pixels and cut to an int, so 140.6 px becomes 140.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) context.getResources().getDimension(R.dimen.extra3_5)));
        } else {
            // Recycled views are always the image views created above, so this cast holds.
            view = (AppCompatImageView) layout;
        }

        Picasso.get().load("file://" + items[position].getPath()).placeholder(R.drawable.place_holder_fresco).into(view);

        return view;
    }
}
