/*
 * Lists the preset categories of the intent's type and relays a chosen preset image back to its
 * caller. A progress bar sits as a list header until the categories arrive. Tapping a row starts
 * ScreenSlideActivity for a result, with that row's position as the category index. An OK result's
 * PRESET_IMAGE is copied into this activity's own OK result, and then this activity finishes.
 */
package com.galvivik.tshirt.print;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.galvivik.tshirt.print.adapters.ListAdapterCategories;
import com.galvivik.tshirt.print.listeners.PresetCategoriesListener;
import com.galvivik.tshirt.print.model.Category;
import com.galvivik.tshirt.print.utils.FirebaseController;
import com.galvivik.tshirt.print.utils.Utils;

import java.util.List;

public class SelectCategoryActivity extends FragmentActivity {

    private ListView categoriesList;
    private ListAdapterCategories listAdapterCategories;
    private ProgressBar progressBarHeaderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        categoriesList = findViewById(R.id.list_categories);
        progressBarHeaderList = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        // The header is added before setAdapter and removed once the categories load; while it is
        // present it takes list position 0.
        categoriesList.addHeaderView(progressBarHeaderList);
        listAdapterCategories = new ListAdapterCategories(this);
        categoriesList.setAdapter(listAdapterCategories);
        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw list position is passed as the index; once the header is removed,
                // positions line up with the category list.
                selectItem(position);
            }
        });
        setCategories();

        if(getActionBar()!=null)
            getActionBar().hide();
    }

    /**
     * Click handler for a menu view; it only closes this screen.
     */
    public void onClickMenu(View v){
        finish();
    }

    private void setCategories() {
        FirebaseController.getPresetCategories(this, getIntent().getStringExtra("type"), new PresetCategoriesListener() {

            @Override
            public void onCategoriesGot(List<Category> categories, Integer error) {
                if (error == null) {
                    listAdapterCategories.setItems(categories);
                    categoriesList.removeHeaderView(progressBarHeaderList);
                } else {
                    try {
                        // An IllegalStateException from showing the dialog is logged and not
                        // rethrown.
                        Utils.showErrorDialog(SelectCategoryActivity.this, getSupportFragmentManager());
                    } catch (IllegalStateException e) {
                        Log.e("setCategories", "error showErrorDialog");
                    }
                }
            }
        });
    }

    private void selectItem(int position) {
        String type = getIntent().getStringExtra("type");
        Intent intent = new Intent(this,ScreenSlideActivity.class);
        intent.putExtra("index", position);
        intent.putExtra("type", type);
        startActivityForResult(intent,1253);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts. On OK the PRESET_IMAGE string is forwarded and this activity
        // finishes; otherwise the result becomes RESULT_CANCELED and the list stays open.
        if (resultCode == Activity.RESULT_OK) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("PRESET_IMAGE",data.getExtras().getString("PRESET_IMAGE"));
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
        }
        else
            setResult(RESULT_CANCELED);
    }
}
