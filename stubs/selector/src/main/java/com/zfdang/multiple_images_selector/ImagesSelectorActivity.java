/*
 * Stand-in for com.zfdang.multiple_images_selector.ImagesSelectorActivity (the
 * multiple-images-selector library, not available here): a small picker. It lists the jpg, jpeg
 * and png files of the device's pictures folder that are at least SELECTOR_MIN_IMAGE_SIZE bytes,
 * lets the user tick up to SELECTOR_MAX_IMAGE_NUMBER of them (starting from
 * SELECTOR_INITIAL_SELECTED_LIST), and on "OK" returns RESULT_OK with the ticked absolute paths
 * under SELECTOR_RESULTS. Views are built in code from android.R resources only.
 */
package com.zfdang.multiple_images_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ImagesSelectorActivity extends Activity {

    private final List<File> images = new ArrayList<>();
    private ListView listView;
    private int maxImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxImages = intent.getIntExtra(SelectorSettings.SELECTOR_MAX_IMAGE_NUMBER, 9);
        long minSize = intent.getIntExtra(SelectorSettings.SELECTOR_MIN_IMAGE_SIZE, 100000);
        ArrayList<String> initial = intent.getStringArrayListExtra(SelectorSettings.SELECTOR_INITIAL_SELECTED_LIST);

        // Only the top level of the public Pictures folder is listed here, so images in subfolders
        // or elsewhere on the device never appear. The library's picker, by contrast, gathers
        // images from across the device's storage.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.US);
                boolean isImage = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
                if (file.isFile() && isImage && file.length() >= minSize) images.add(file);
            }
        }
        List<String> names = new ArrayList<>();
        for (File file : images) names.add(file.getName());

        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < images.size(); i++) {
            if (initial != null && initial.contains(images.get(i).getAbsolutePath())
                    && listView.getCheckedItemCount() < maxImages) {
                listView.setItemChecked(i, true);
            }
        }
        // A tick past the maximum is taken back.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listView.isItemChecked(position) && listView.getCheckedItemCount() > maxImages) {
                listView.setItemChecked(position, false);
            }
        });

        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> finishWithSelection());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void finishWithSelection() {
        ArrayList<String> results = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < images.size(); i++) {
            if (checked.get(i)) results.add(images.get(i).getAbsolutePath());
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(SelectorSettings.SELECTOR_RESULTS, results));
        finish();
    }
}
