/*
 * Builds a four-column grid of the files in a folder named after the app inside the public
 * Downloads directory, and opens a tapped file in CreatorActivity. The file array is listed once
 * in onCreateView and is shared by the adapter and the click listener, so a grid position is also
 * an index into that array.
 */
package com.galvivik.tshirt.print.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.galvivik.tshirt.print.CreatorActivity;
import com.galvivik.tshirt.print.R;
import com.galvivik.tshirt.print.adapters.ListAdapterSaved;

import java.io.File;

/**
 * Fragment that contains a Grid with the Created Images previously created and saved into external
 * storage.
 */
public class SavedImagesGridFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView myGrid = new GridView(getActivity());
        // The folder is the public Downloads directory plus a subfolder named by the app_name
        // string resource.
        String externalStorageDirectoryPath = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + getString(R.string.app_name);
        Log.d("Files", "Path: " + externalStorageDirectoryPath);
        File directory = new File(externalStorageDirectoryPath);
        File[] listedFiles = directory.listFiles();
        // The directory may not exist yet; show an empty grid then.
        final File[] files = listedFiles != null ? listedFiles : new File[0];
        Log.d("Files", "Size: " + files.length);
        // This loop only logs the names and leaves the array unchanged.
        for (int i = 0; i < files.length; i++) {
            Log.d("Files", "FileName:" + files[i].getName());
        }
        myGrid.setAdapter(new ListAdapterSaved(getActivity(), files));
        myGrid.setNumColumns(4);
        myGrid.setBackgroundResource(R.color.white);
        myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Intent intent = new Intent(getActivity(), CreatorActivity.class);
                intent.putExtra("IS_FROM_SAVED", "file://" + files[pos].getPath());
                getActivity().startActivity(intent);
            }
        });
        return myGrid;
    }
}
