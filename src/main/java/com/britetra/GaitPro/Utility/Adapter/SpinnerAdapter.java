/*
 * Builds spinner rows that pair icons[i] with titles[i], each drawn from the row_spinner_custom
 * layout.
 */
package com.britetra.GaitPro.Utility.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetra.GaitPro.R;

public class SpinnerAdapter extends BaseAdapter {
    Context context;
    int[] icons;
    String[] titles;
    LayoutInflater inflter;

    public SpinnerAdapter(Context applicationContext, int[] icons, String[] titles) {
        this.context = applicationContext;
        this.icons = icons;
        this.titles = titles;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        // The count comes from icons, so titles must be at least as long.
        return icons.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the passed-in view is not reused.
        view = inflter.inflate(R.layout.row_spinner_custom, null);
        ImageView icon = view.findViewById(R.id.icon);
        TextView names = view.findViewById(R.id.title);
        icon.setImageResource(icons[i]);
        names.setText(titles[i]);
        return view;
    }
}
