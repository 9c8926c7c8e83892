/*
 * Lists sensor files whose first line matches the expected tab-separated header as editable rows,
 * and copies one row at a time through an AsyncCopy into the app's external "Imported" folder.
 * fileProcess fills each row either from a file name that passes validation or from the fixed
 * userID. The adapter callbacks let the user change a row's user, date or body location before
 * importing it. The fields item, rawName and import_id describe the single copy in flight:
 * onImport sets them and the copy callbacks read them. allowImport blocks a second copy until
 * onPostExecute turns the row into an imported record and removes it from the list.
 */
package com.britetra.GaitPro.Fragment.DF;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.Activity.MainActivity;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.addTrial_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.addUser_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.birthday_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.bodyLocation_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.selectUser_df;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Adapter.ImportDataAdapter;
import com.britetra.GaitPro.Utility.Async.AsyncCopy;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.importDataEntity;
import com.britetra.GaitPro.Utility.Room.entities.recordEntity;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dialog that lists importable sensor files and copies one at a time into the app's Imported
 * folder, where the record screens read imported records. Rows are built from the given path and
 * path list, and a row leaves the list once its copy finishes, kept as an imported record in a new
 * trial of its user.
 */
public class import_df extends DialogFragment {
    public static final String TAG = "import_dialogFragment";
    public static final int REQUEST_IMPORT = 101;
    private final Context mContext;
    private final String selectedFilePath;
    /**
     * Always non-null: the constructor copies the given list into it, and addUser refills it with
     * the current rows' paths before it re-reads them.
     */
    private final ArrayList<String> selectedFilePaths = new ArrayList<>();
    /**
     * Backing list handed to the adapter itself, so adapter positions index straight into it;
     * every change here is followed by a notify call.
     */
    private final List<importDataEntity> rowList = new ArrayList<>();
    private final int userID;
    private boolean isJalali = true;
    private AppDatabase db;
    private RecyclerView rv;
    private ImportDataAdapter mAdapter;
    private PreferenceTools mPreferenceTools;
    /**
     * False from onPreExecute until onPostExecute; while false, taps on import are ignored and
     * progress updates are forwarded to the adapter.
     */
    private boolean allowImport = true;
    private String rawName;
    /**
     * Position of the row being copied, -1 before any copy; onPreExecute marks this row and
     * onPostExecute removes it.
     */
    private int import_id = -1;
    private importDataEntity item;
    private AsyncCopy mCopyData;
    private final AsyncCopy.CopyCallbacks copyCallbacks = new AsyncCopy.CopyCallbacks() {
        @Override
        public void onPostExecute(String percentage) {
            allowImport = true;
            recordEntity record = new recordEntity();
            // The record gets the row's user, the trial that addTrial_df.addTrial returns for that
            // user and date, the body location with a trailing comma, and rawName as the name of
            // the copied file.
            record.newRecord(item.getUser_id(), addTrial_df.addTrial(db, item.getUser_id(), item.getDate()), item.getBody_location() + ",", rawName, 0, 0);
            record.setName(item.getFile_name());
            record.setDate(item.getDate());
            record.setRecord_imported(true);
            db.recordDao().add(record);
            // Removal is by index, since import_id is an int; later rows shift up by one, which is
            // why the edit callbacks hold the row object rather than its position.
            rowList.remove(import_id);
            mAdapter.notifyDataSetChanged();
            // Fragments still on the back stack under these tags have onResume called directly, so
            // their resume logic runs again and can pick up the new record.
            final Fragment profile_fm = getActivity().getSupportFragmentManager().findFragmentByTag("profile");
            if (profile_fm != null)
                profile_fm.onResume();
            final Fragment trialList_fm = getActivity().getSupportFragmentManager().findFragmentByTag("trials_list");
            if (trialList_fm != null) {
                trialList_fm.onResume();
            }
            Toast.makeText(getContext(), "Imported successfully", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProgressUpdate(Integer percentage) {
            Log.e(TAG, percentage + " %");
            // Once allowImport is back to true, a late update is not forwarded to the row.
            if (!allowImport)
                mAdapter.updatePrecent(import_id, percentage);

        }

        @Override
        public void onPreExecute() {

            allowImport = false;
            rowList.get(import_id).setImporting(true);
            mAdapter.notifyItemChanged(import_id);
        }
    };

    /**
     * Either argument may be null. The single path becomes the first row, followed by the list's
     * paths in order.
     */
    public import_df(Context mContext, int userID, String selectedFilePath, ArrayList<String> selectedFilePaths) {
        this.mContext = mContext;
        this.userID = userID;
        this.selectedFilePath = selectedFilePath;
        if (selectedFilePaths != null)
            this.selectedFilePaths.addAll(selectedFilePaths);
    }

    // re-created by the system after a rotation or process restore; closes in onCreate
    public import_df() {
        this(null, 0, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        // its context, user and files are not kept across re-creation, so it closes
        if (savedInstanceState != null)
            dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.df_import, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // db must be set before fileProcess runs below, because fileProcess looks up users.
        db = MainActivity.getDb();
        mPreferenceTools = MainActivity.getPrefTools();
        isJalali = db.sysDao().isJalali();
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());

        if (selectedFilePath != null) {
            fileProcess(selectedFilePath);
        }
        if (selectedFilePaths != null) {
            for (int i = 0; i < selectedFilePaths.size(); i++) {
                fileProcess(selectedFilePaths.get(i));
            }
        }
        mAdapter = new ImportDataAdapter(getContext(), rowList, db.sysDao().isJalali(), new ImportDataAdapter.dataItemHandler() {
            @Override
            public void onImport(int position) {
                Log.e(TAG, "onImport: " + position);
                if (allowImport) {
                    item = rowList.get(position);

                    File file = new File(rowList.get(position).getPath());

                    // Destination name is the user id, body location and date joined by
                    // underscores. It uses the row's current values, so any edits the user made to
                    // the row apply.
                    rawName = item.getUser_id() + "_" + item.getBody_location() + "_" + item.getDate();

                    // The copy starts only when createFile reports success; otherwise nothing
                    // changes and the row can be tapped again.
                    if (mPreferenceTools.createFile("Imported", rawName)) {

                        // import_id is set before execute so that onPreExecute marks the correct
                        // row.
                        import_id = position;
                        final File fileDest = new File(mContext.getExternalFilesDir("Imported"), rawName);

                        mCopyData = new AsyncCopy(copyCallbacks);
                        mCopyData.execute(file, fileDest);
                    }
                }
            }

            @Override
            public void addUser(int position, int id) {
                Log.e(TAG, "addUser: " + position);
                addUser_df fragment = new addUser_df(mContext, id, () -> {
                    // Re-read every listed file so user data is refreshed
                    selectedFilePaths.clear();
                    for (int i = 0; i < rowList.size(); i++)
                        selectedFilePaths.add(rowList.get(i).getPath());
                    rowList.clear();
                    for (int i = 0; i < selectedFilePaths.size(); i++) {
                        fileProcess(selectedFilePaths.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                });
                fragment.show(getActivity().getSupportFragmentManager(), "addUser_dialogFragment");
            }

            @Override
            public void changeUser(int position) {
                // Only this row gets the picked user; other rows from the same file name keep
                // theirs. The row is held, not its position: a finished copy may remove a row
                // above it while the picker is open.
                final importDataEntity row = rowList.get(position);
                selectUser_df fragment = new selectUser_df(mContext, selectedUser -> {
                    row.setUser_id(selectedUser.getId());
                    row.setUser_fullname(selectedUser.getFirstName() + " " + selectedUser.getLastName());
                    row.setUser_selected(true);
                    mAdapter.notifyDataSetChanged();
                });
                fragment.show(getActivity().getSupportFragmentManager(), "selectUser_dialogFragment");
            }

            @Override
            public void changeDate(int position) {
                // Held as the row object for the same reason as in changeUser.
                final importDataEntity row = rowList.get(position);
                birthday_df fragment = new birthday_df(mContext, row.getDate(), birthdayLong -> {
                    row.setDate(birthdayLong);
                    mAdapter.notifyDataSetChanged();
                });
                fragment.show(getActivity().getSupportFragmentManager(), "birthday_dialogFragment");
            }

            @Override
            public void changeBodyLocation(int position) {
                final importDataEntity row = rowList.get(position);
                bodyLocation_df fragment = new bodyLocation_df(mContext, row.getBody_location(), location -> {
                    row.setBody_location(location);
                    mAdapter.notifyDataSetChanged();
                });
                fragment.show(getActivity().getSupportFragmentManager(), "bodyLocation_dialogFragment");
            }
        });

        rv = view.findViewById(R.id.list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(mLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(mAdapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops any copy still in flight when the fragment leaves its activity.
        if (mCopyData != null)
            mCopyData.cancel(true);
    }


    /**
     * Adds one row for a file that exists and whose first line is exactly the expected header. Any
     * other file produces a toast and no row. filename is the text after the last '/'.
     */
    private void fileProcess(String selectedFilePath) {
        Log.e("selectedFilePath", selectedFilePath);
        final String filename = selectedFilePath.substring(selectedFilePath.lastIndexOf("/") + 1);
        final File file = new File(selectedFilePath);
        if (file.exists() && PreferenceTools.getFirstLine(selectedFilePath).equals("time(ms)\tAccX\tAccY\tAccZ\tGyrX\tGyrY\tGyrZ\tMagX\tMagy\tMagZ\tAltitude\tLatitude\tLongtitude\tMSL Altitude\tHR")) {
            Log.v("Check header", "valid");
            String fileSize = PreferenceTools.sizeCalculate(file.length(), mContext);
            final importDataEntity item = new importDataEntity();
            // When the name passes validation (type 3, the module's file name, listed there as
            // name&size), the first three digit runs give the id, location code and date. For
            // "5_2_1600000000000.txt" that is 5, 2 and 1600000000000.
            if (PreferenceTools.validation(filename + "&" + file.length(), 3)) {
                // File name holds user id, body location code and date
                final Matcher m = Pattern.compile("[0-9]+").matcher(filename);
                // Holds the first three digit runs in order: user id, body location code and date
                // in milliseconds.
                final String[] regValue = new String[3];
                int j = 0;
                while (m.find()) {
                    regValue[j] = m.group(0);
                    j++;
                }

                final int id = Integer.parseInt(regValue[0]);
                final int location_code = Integer.parseInt(regValue[1]);
                final long date = Long.parseLong(regValue[2]);
                // userID 0 means no fixed user, so the id taken from the file name is looked up.
                // The row shows a name only if that user exists in the database.
                if (userID == 0) {
                    boolean user_exist = false;
                    String user_fullName = null;
                    Log.e(TAG, "fileProcess userId: " + id);
                    final userEntity user = db.userDao().getUser(id);
                    if (user != null) {
                        user_exist = true;
                        user_fullName = user.getFirstName() + " " + user.getLastName();
                    }
                    item.add_withRegex(false, user_exist, id, user_fullName, location_code, date, 0, selectedFilePath, filename, fileSize);
                } else {
                    // A fixed user overrides the id in the file name; the location and date are
                    // still taken from the name.
                    final userEntity user = db.userDao().getUser(userID);
                    item.add_withRegex(true, true, userID, user.getFirstName() + " " + user.getLastName(), location_code, date, 0, selectedFilePath, filename, fileSize);
                }
            } else {
                // The file name gives no fields, so the row starts with no location or date.
                // Without a fixed user, its user id is 0 and it has no name.
                if (userID == 0) {
                    item.add_simple(false, false, 0, null, selectedFilePath, filename, fileSize);
                } else {
                    final userEntity user = db.userDao().getUser(userID);
                    item.add_simple(true, true, userID, user.getFirstName() + " " + user.getLastName(), selectedFilePath, filename, fileSize);
                }

            }
            rowList.add(item);
        } else {
            Log.e("Check header", "invalid");
            Toast.makeText(getContext(), "Invalid file -> " + filename, Toast.LENGTH_SHORT).show();
        }
    }
}
