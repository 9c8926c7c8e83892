package com.britetra.GaitPro.Utility.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for picking a user, filterable by name. A null entry in the list stands for an
 * "empty" row that shows a placeholder and has no click handler.
 */
public class UserSearchableAdapter extends BaseAdapter implements Filterable {

  private Context mContext;
  private List<userEntity> userList, userListFiltered;
  private UserAdapterListener listener;


  /**
   * The given list is used directly, not copied, so addEmpty appends a null entry to the caller's
   * own list.
   */
  public UserSearchableAdapter(Context mContext, List<userEntity> userArrayList, boolean addEmpty, UserAdapterListener listener)
  {
    super();
    this.mContext =mContext;
    this.listener = listener;
    userList=userArrayList;
    // Both fields start as the same list object; filtering replaces only userListFiltered.
    userListFiltered=userArrayList;
    if (addEmpty) userArrayList.add(null);
  }

  @Override
  public int getCount() {
    return userListFiltered.size();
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
  public View getView(final int i, View view, ViewGroup viewGroup) {
   ViewHolder viewHolder;
    final View rowView;
    // Rows are recycled: a fresh row is inflated only when the framework passes no view to reuse,
    // and the holder is kept in the tag.
    if (view == null) {
      //Get a new instance of the row layout view
       rowView = LayoutInflater.from(mContext).inflate(R.layout.row_user_searchable_dark, null,false);
      //Hold the view objects in an object, that way they don't need to be looked up again
      viewHolder = new ViewHolder(rowView);
      rowView.setTag(viewHolder);
    } else {
      rowView = view;
      viewHolder = (ViewHolder) rowView.getTag();
    }

    // Set the icon and text.  Since the adapter keeps the ViewHolder
    // references, this is all we need to do an update.
    final userEntity item = userListFiltered.get(i);
    // Null marks the empty row. A recycled view is cleared of the grey color filter or the click
    // listener of its earlier use.
    if (item != null)
    {
      viewHolder.user_icon.clearColorFilter();
      viewHolder.name.setText(String.format(mContext.getString(R.string.user_full_name),item.getFirstName(),item.getLastName()));
      PreferenceTools.getUserImage(item.getImage(), item.getGender(),  viewHolder.user_icon,mContext);
      rowView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
           // The position passed is an index into the filtered list, not into the full list.
           listener.onUserSelected(item, i);

        }
      });
    }
    else
    {
      viewHolder.user_icon.setColorFilter(ContextCompat.getColor(mContext, R.color.grey400));
      viewHolder.name.setText(mContext.getString(R.string.user_empty_row));
      rowView.setOnClickListener(null);
    }

    return rowView;
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence charSequence) {
        // Matching is a case-insensitive substring test on first or last name, so "an" finds
        // "Anna" and "Logan". An empty query restores the full list.
        String charString = charSequence.toString();
        // Runs on a worker thread, so the shown list changes only in publishResults.
        List<userEntity> filtered;
        if (charString.isEmpty()) {
          filtered = userList;
        } else {
          List<userEntity> filteredList = new ArrayList<>();

          // The null empty row is skipped, so it never appears in filtered results.
          for (userEntity row : userList) {

            // match on first name or last name
            if (row != null && (row.getFirstName().toLowerCase().contains(charString.toLowerCase()) || row.getLastName().toLowerCase().contains(charString.toLowerCase()))) {
              filteredList.add(row);
            }
          }

          filtered = filteredList;
        }

        FilterResults filterResults = new FilterResults();
        filterResults.values = filtered;
        return filterResults;
      }

      @Override
      protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        userListFiltered = (List<userEntity>) filterResults.values;

        notifyDataSetChanged();
      }
    };
  }

  public interface UserAdapterListener {
    void onUserSelected(userEntity contact, int position);
  }

  private static  class ViewHolder {
    private final TextView name;
    private final RoundedImageView user_icon;


    private ViewHolder(View view) {

      name = view.findViewById(R.id.name);
      user_icon = view.findViewById(R.id.user_icon);


    }
  }
}
