/*
 * Shows one page of a preset category's images and returns a tapped image to the host. create
 * stores the page number, category index and type as arguments, and onCreate reads the page
 * number. onCreateView fetches the categories, then the chosen category's images, and fills a
 * four-column grid with that page's slice. A tap fetches the image record; when one comes back,
 * its urlImage goes into an OK result as PRESET_IMAGE before the host activity finishes.
 */
package com.galvivik.tshirt.print;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.galvivik.tshirt.print.adapters.ListAdapterPresetImages;
import com.galvivik.tshirt.print.listeners.CategoryImagesListener;
import com.galvivik.tshirt.print.listeners.PresetCategoriesListener;
import com.galvivik.tshirt.print.model.Category;
import com.galvivik.tshirt.print.model.Images;
import com.galvivik.tshirt.print.utils.FirebaseController;
import com.galvivik.tshirt.print.utils.Utils;

import java.util.List;

public class ScreenSlidePageFragment extends Fragment {
    public static final String ARG_PAGE = "page";

    /**
     * Read in onCreate from the arguments, before onCreateView's callbacks use it to slice the
     * list.
     */
    private int mPageNumber;

    public static ScreenSlidePageFragment create(int pageNumber, int index, String type) {
        ScreenSlidePageFragment screenSlidePageFragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        args.putInt("index", index);
        args.putString("type", type);
        screenSlidePageFragment.setArguments(args);
        return screenSlidePageFragment;
    }

    /**
     * The framework recreates fragments through this empty constructor and restores their
     * arguments, so values go through create rather than through constructor parameters.
     */
    public ScreenSlidePageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grid, container, false);
        final GridView gridView = rootView.findViewById(R.id.gridView);
        final ProgressBar progressBar = rootView.findViewById(R.id.progressGrid);
        final Bundle args = getArguments();
        if (args != null) {
            // Without a type key nothing is fetched and the grid stays empty.
            if (args.containsKey("type")) {
                final int index = args.getInt("index", 0);
                // containsKey has already passed, so the default applies only when the stored
                // value is null.
                final String type = args.getString("type", "foreground");
                FirebaseController.getPresetCategories(getActivity(), type, new PresetCategoriesListener() {
                    @Override
                    public void onCategoriesGot(List<Category> categories, Integer error) {
                        continueCreating(gridView, categories, index, type, progressBar);
                    }
                });
            }
        }
        return rootView;
    }

    private void continueCreating(GridView gridView, List<Category> categories, int index, final String type, ProgressBar progressBar) {
        // A null list or a null category returns without touching the grid or the progress bar.
        if (categories == null)
            return;
        final Category category = categories.get(index);
        if (category == null)
            return;
        FirebaseController.getCategoryImages(getActivity(), type, category, new CategoryImagesListener() {
            @Override
            public void onImagesGot(final List<Images> list, Integer error) {
                // The images can arrive after the fragment is detached; nothing is shown then.
                if (getActivity() == null)
                    return;
                if (error != null) {
                    Utils.showErrorDialog(getActivity(), getActivity().getSupportFragmentManager());
                    return;
                }
                // each page shows up to 32 images of the category
                final List<Images> finalList = list.subList(mPageNumber * 32, Math.min(category.count, (mPageNumber + 1) * 32));
                ListAdapterPresetImages listAdapterPresetImages = new ListAdapterPresetImages(getActivity(),
                        progressBar, finalList, category.name + "_" + mPageNumber);
                gridView.setAdapter(listAdapterPresetImages);
                gridView.setNumColumns(4);
                gridView.setBackgroundResource(R.color.white);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, final int i,
                                            long l) {
                        // finalList is the page slice, so grid position i maps straight to it.
                        FirebaseController.getImage(getActivity(), finalList.get(i), new CategoryImagesListener() {
                            @Override
                            public void onImagesGot(List<Images> list, Integer error) {
                                if (getActivity() == null)
                                    return;
                                // Only the first returned record is used. If it is missing, no
                                // result is set, which leaves RESULT_CANCELED, yet the host
                                // activity still finishes.
                                if (list != null && list.get(0) != null) {
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("PRESET_IMAGE", list.get(0).urlImage);
                                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                                }
                                getActivity().finish();
                            }
                        });
                    }
                });
            }
        });
    }

    public int getPageNumber() {
        return mPageNumber;
    }
}
