// Stand-in for com.codekidlabs.storagechooser.StorageChooser of a file chooser library (not served by any
// registry): a dialog listing the folders and files under the app's storage (getExternalFilesDir(null)).
// Tapping a folder opens it; files (of the filter's extensions, when one is given) are ticked, and OK hands
// one ticked file to the OnSelectListener, several to the OnMultipleSelectListener.
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class StorageChooser {

    public interface OnSelectListener {
        void onSelect(String path);
    }

    public interface OnMultipleSelectListener {
        void onDone(ArrayList<String> selectedFilePaths);
    }

    private final Activity activity;
    private final boolean filesToo;
    private final List<String> formats;
    private OnSelectListener onSelectListener;
    private OnMultipleSelectListener onMultipleSelectListener;

    private StorageChooser(Builder b) {
        this.activity = b.activity;
        this.filesToo = "file".equals(b.type);
        this.formats = b.formats;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    public void setOnMultipleSelectListener(OnMultipleSelectListener listener) {
        this.onMultipleSelectListener = listener;
    }

    public void show() {
        showFolder(activity.getExternalFilesDir(null));
    }

    private void showFolder(File folder) {
        File[] found = folder.listFiles(f -> f.isDirectory() || (filesToo && accepted(f)));
        List<File> items = new ArrayList<>(found == null ? List.of() : Arrays.asList(found));
        items.sort(Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(File::getName));
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getName() + (items.get(i).isDirectory() ? "/" : "");
        }
        boolean[] ticked = new boolean[names.length];
        new AlertDialog.Builder(activity)
                .setTitle(folder.getName())
                .setMultiChoiceItems(names, ticked, (d, which, isChecked) -> {
                    if (items.get(which).isDirectory()) {
                        d.dismiss();
                        showFolder(items.get(which));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    ArrayList<String> chosen = new ArrayList<>();
                    for (int i = 0; i < ticked.length; i++) {
                        if (ticked[i] && items.get(i).isFile()) chosen.add(items.get(i).getAbsolutePath());
                    }
                    if (chosen.size() == 1 && onSelectListener != null) {
                        onSelectListener.onSelect(chosen.get(0));
                    } else if (chosen.size() > 1 && onMultipleSelectListener != null) {
                        onMultipleSelectListener.onDone(chosen);
                    }
                })
                .show();
    }

    private boolean accepted(File f) {
        if (formats == null || formats.isEmpty()) return true;
        String name = f.getName().toLowerCase(Locale.ROOT);
        for (String ext : formats) {
            if (name.endsWith("." + ext.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    public static class Builder {

        private Activity activity;
        private String type;
        private List<String> formats;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** Typing a path is not offered by this chooser. */
        public Builder allowCustomPath(boolean allow) {
            return this;
        }

        /** "file" lists files as well as folders. */
        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        /** Extensions (without the dot) of the files to list. */
        public Builder customFilter(List<String> formats) {
            this.formats = formats;
            return this;
        }

        /** The chooser shows a plain dialog and needs no fragment manager. */
        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        /** No memory bar is drawn. */
        public Builder withMemoryBar(boolean show) {
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(this);
        }
    }
}
