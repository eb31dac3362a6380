/*
 * Pages through one preset category. It reads type and index from the launching intent, fetches
 * the categories of that type and takes the one at index. The category's image count sets how many
 * pages of 32 exist. One dot view per page is added to the dots container, and a ViewPager shows a
 * ScreenSlidePageFragment for each position. Page changes move the selected dot.
 */
package com.galvivik.tshirt.print;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvivik.tshirt.print.listeners.PresetCategoriesListener;
import com.galvivik.tshirt.print.model.Category;
import com.galvivik.tshirt.print.utils.FirebaseController;
import com.galvivik.tshirt.print.utils.Utils;

import java.util.List;

public class ScreenSlideActivity extends AppCompatActivity {
    private ViewPager mPager;
    /**
     * Set in the categories callback before the adapter exists; getCount reads it.
     */
    private int numPages;
    private PagerAdapter mPagerAdapter;
    private String type;
    private int index;
    private LinearLayout lyDotsContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slide);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        type = getIntent().getExtras().getString("type");
        index = getIntent().getExtras().getInt("index");


        lyDotsContainer = findViewById(R.id.ly_dots_cotainer);

        FirebaseController.getPresetCategories(this, type, new PresetCategoriesListener() {
            @Override
            public void onCategoriesGot(List<Category> categories, Integer error) {
                // A failed fetch shows the error instead of the pages. index must be a valid
                // position in the fetched categories.
                if (error != null || categories == null) {
                    Utils.showErrorDialog(ScreenSlideActivity.this, getSupportFragmentManager());
                    return;
                }
                final Category category = categories.get(index);
                // Rounded up so a partial page still counts. A count of 70 gives 70/32 = 2.19, so
                // 3 pages; 64 gives 2; 0 gives 0 pages and no dots.
                numPages = (int) Math.ceil(category.count / 32d);
                for (int i = 0; i < numPages; i++) {
                    ImageView iv = new ImageView(ScreenSlideActivity.this);
                    iv.setImageResource(R.drawable.ic_dot);
                    // Dot ids run from 0 to numPages-1, matching each dot's position in the
                    // container.
                    iv.setId(i);
                    lyDotsContainer.addView(iv);
                }
                // With no dots, selectDot(0) changes nothing.
                selectDot(0);
                mPager = findViewById(R.id.pager);
                mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
                mPager.setAdapter(mPagerAdapter);
                mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        selectDot(position);
                        invalidateOptionsMenu();
                    }
                });
            }
        });
    }

    /**
     * Only the child at position gets the selected drawable and every other child is reset, so a
     * position outside the children leaves all dots unselected.
     */
    public void selectDot(int position) {
        for (int i = 0; i < lyDotsContainer.getChildCount(); i++) {
            ImageView imageView = (ImageView) lyDotsContainer.getChildAt(i);
            if (i == position)
                imageView.setImageResource(R.drawable.ic_dot_selected);
            else
                imageView.setImageResource(R.drawable.ic_dot);
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the same category index and type, so every page fragment looks the
            // category up again on its own.
            return ScreenSlidePageFragment.create(position, index, type);
        }

        @Override
        public int getCount() {
            // The adapter is created only after numPages is computed, so this count is final.
            return numPages;
        }
    }
}
