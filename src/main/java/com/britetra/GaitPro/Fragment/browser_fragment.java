/*
 * Drives the module's SD card from the phone. Each action writes a command through write() and
 * opens a loading dialog. BSN_Service answers later with Event_sd codes, which onSd handles by
 * closing the dialog and refreshing the list. The fields dir_id and remove_position tell an answer
 * which folder or row it belongs to, so a second request of the same kind sent before the answer
 * redirects it. Importing is a loop of one request per block: importFile asks for the first block,
 * each code-93 answer stores the block and asks for the next, code 52 starts the conversion, and a
 * refused block ACK stops the loop.
 */
package com.britetra.GaitPro.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.addTrial_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.addUser_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.importFile_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.remove_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.storeType_df;
import com.britetra.GaitPro.Utility.Adapter.filemanager_usersAdapter;
import com.britetra.GaitPro.Utility.Async.AsyncString;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.BSN_Service;
import com.britetra.GaitPro.Utility.HW_interface;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.importEntity;
import com.britetra.GaitPro.Utility.Room.entities.recordEntity;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;
import com.britetra.GaitPro.Utility.eventbus.Event_ACK;
import com.britetra.GaitPro.Utility.eventbus.Event_sd;
import com.clj.fastble.data.BleDevice;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The module SD-card browser (tab nav_device): a folder per user on the connected module's card,
 * each with its files; import a file into the app, remove files and folders, format the card and
 * switch the module between SD and USB storage. Answers come from BSN_Service as Event_sd.
 */
public class browser_fragment extends Fragment {

    private static final String TAG = "browser_fragment";
    private final List<importEntity> mUsers = new ArrayList<>();
    private filemanager_usersAdapter mAdapter;
    private TextView mEmpty, mStoreType;
    private Context mContext;
    private PreferenceTools mPref;
    private AppDatabase db;
    /**
     * Moves AsyncString callbacks, which may run off the main thread, onto it before they touch
     * fields, the database and the sheet.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** The folder whose files were asked for, the file row being removed. */
    private int dir_id, remove_position;
    /** The file being imported (null when none), its blocks as read so far. */
    private importEntity importing;
    /**
     * file_bin is the Temp copy the blocks are written to, and received counts the bytes written
     * so far for the percentage.
     */
    private File file_bin;
    private long received;
    private importFile_df fm_import;
    /**
     * Kept so the import sheet's close action can cancel a conversion that is running.
     */
    private AsyncString mAsyncString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browser, container, false);
        mContext = getContext();
        mPref = new PreferenceTools(getActivity());
        db = BSN_Application.getDB();
        mEmpty = view.findViewById(R.id.empty);
        mStoreType = view.findViewById(R.id.btn_store_type);
        showStoreType();

        // The file lists start empty and arrive per folder through updateFiles. manage is a field
        // set at construction, so it is already non-null here.
        mAdapter = new filemanager_usersAdapter(mContext, mUsers, new ArrayList<>(), db.sysDao().isJalali(), manage);
        RecyclerView rv = view.findViewById(R.id.list);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(mAdapter);

        // The stored type changes first, and then the module is told. With no module connected the
        // setting is still saved, but no reload starts; after a switch, the folder names are read
        // again.
        mStoreType.setOnClickListener(v -> new storeType_df(mContext, db.sysDao().getStore_type(), type -> {
            db.sysDao().setStore_type(type);
            showStoreType();
            if (write(hw -> hw.set_SD_USB(type))) {
                mPref.dialogLoading(13, null);
                write(HW_interface::get_all_dir_name_cmd);
            }
        }).show(getParentFragmentManager(), storeType_df.TAG));

        // The card is formatted only after confirmation in remove_df, and the code-94 answer
        // reloads the folders.
        view.findViewById(R.id.btn_format).setOnClickListener(v -> new remove_df(mContext, 6, 0, () -> {
            if (write(HW_interface::Clear_SD))
                mPref.dialogLoading(5, null);
        }).show(getParentFragmentManager(), remove_df.TAG));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so answers that arrive while paused reach no handler
        // here. Each resume reloads the folders.
        EventBus.getDefault().register(this);
        loadFolders();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private void showStoreType() {
        // Type 2 shows as USB, and any other stored value shows as SD card.
        mStoreType.setText(db.sysDao().getStore_type() == 2 ? "Storage: USB" : "Storage: SD card");
    }

    /**
     * Builds a command with BSN_Service's interface and writes it to the connected module; false
     * when no module is connected (the service, and its interface, may not exist yet then).
     */
    private boolean write(Function<HW_interface, byte[]> command) {
        // Only the first connected module is addressed, even when several are linked.
        BleDevice module = BSN_Application.getConnected_GaitPro();
        if (module == null)
            return false;
        // command.apply runs only after the null check, so the HW interface is never asked for
        // while no module is connected.
        BSN_Service.bleWrite(module, command.apply(BSN_Service.getHW()));
        return true;
    }

    private void loadFolders() {
        if (write(HW_interface::get_all_dir_name_cmd)) {
            mPref.dialogLoading(1, null);
        } else {
            // With no module, the list is emptied and the empty message shown, so no stale folders
            // stay on screen.
            mUsers.clear();
            mAdapter.notifyDataSetChanged();
            mEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSd(Event_sd event) {
        Log.e(TAG, "Event_sd: " + event.getCode());
        switch (event.getCode()) {
            case 90: // folder names
                mPref.dialogLoading(-1, null);
                showFolders(event.getFolders_list());
                break;
            case 87: // file names of folder dir_id
                mPref.dialogLoading(-1, null);
                showFiles(event.getFiles_list());
                break;
            case 93: // one block of the file being imported
                // Blocks arriving after a cancel or an error are ignored, because importing is
                // null by then.
                if (importing != null) {
                    PreferenceTools.writeFileBIN("Temp", file_bin.getName(), event.getFile_buffer(), mContext);
                    received += event.getFile_buffer().length;
                    // Math.max keeps a zero size from dividing by zero. For example, 4096 of 16384
                    // bytes gives 100*4096/16384 = 25. The arithmetic is done in long because
                    // received is long.
                    fm_import.setPercent((int) (100 * received / Math.max(1, importing.getSize())));
                    // Asks for the next block by file name alone with flag true, while the first
                    // request sends userId/name with false.
                    write(hw -> hw.get_file_cmd(importing.getFile_name(), true));
                }
                break;
            case 52: // the whole file is read
                // A code 52 with no import in progress is ignored.
                if (importing != null)
                    convert(importing);
                break;
            case 99: // file removed
                mPref.dialogLoading(-1, null);
                // remove_position was set by onRemoveRecord when the command was sent.
                mAdapter.fileRemove(remove_position);
                // Emptiness is judged on the folder list, not on the files.
                mEmpty.setVisibility(mUsers.isEmpty() ? View.VISIBLE : View.GONE);
                break;
            case 83: // folder removed
            case 94: // card cleared
                mPref.dialogLoading(-1, null);
                // Removing a folder or clearing the card changes the folder list, so it is fetched
                // again rather than edited in place.
                loadFolders();
                break;
        }
    }

    /** A refused block request ends the import with importFile_df's error stage. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAck(Event_ACK event) {
        // Only a refused code-93 ACK during an import matters. importing is cleared first so that
        // later blocks are ignored, and then the sheet moves to stage 4.
        if (!event.onSuccess() && event.getCode() == 93 && importing != null) {
            importing = null;
            fm_import.setType(4);
        }
    }

    /** Folders named by a user id, each shown with the user's data when the app knows the user. */
    private void showFolders(List<String> folders) {
        mUsers.clear();
        for (String folder : folders) {
            // Names that are not purely digits are skipped before parseInt sees them.
            if (!folder.matches("[0-9]+"))
                continue;
            int id = Integer.parseInt(folder);
            userEntity user = db.userDao().getUser(id);
            importEntity item = new importEntity();
            // Unknown ids still get a row, marked false and with no name or image.
            if (user == null)
                item.newUser(id, false, null, null, 0, 0);
            else
                item.newUser(id, true, user.getFirstName() + " " + user.getLastName(), user.getImage(), user.getGender(), user.getType());
            mUsers.add(item);
        }
        mAdapter.notifyDataSetChanged();
        mEmpty.setVisibility(mUsers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Entries are "name&size": userId_location_date.txt (validation type 3) or
     * userId-date-location.dat (type 8); other entries are not records and are left out.
     */
    private void showFiles(List<String> entries) {
        List<importEntity> files = new ArrayList<>();
        for (String entry : entries) {
            boolean txt = PreferenceTools.validation(entry, 3);
            if (!txt && !PreferenceTools.validation(entry, 8))
                continue;
            List<String> values = new ArrayList<>();
            // The digit runs are collected in order. For an entry like 5_2_900.txt&64 they are
            // [5,2,900,64], giving date 900 (index 2) and body part 2 (index 1). For
            // 5-900-2.dat&64 they are [5,900,2,64], giving date index 1 and body part index 2. The
            // size is index 3 in both.
            Matcher m = Pattern.compile("[0-9]+").matcher(entry);
            while (m.find())
                values.add(m.group());
            importEntity file = new importEntity();
            // The name is everything before the last '&', so the size suffix is dropped. The
            // folder id comes from dir_id, not from the name.
            file.newFile(dir_id, entry.substring(0, entry.lastIndexOf('&')), Integer.parseInt(values.get(3)),
                    Long.parseLong(values.get(txt ? 2 : 1)), Integer.parseInt(values.get(txt ? 1 : 2)));
            files.add(file);
        }
        mAdapter.updateFiles(dir_id, files);
    }

    /** Reads the file's blocks from the module into Temp; each answered block asks for the next. */
    private void importFile(importEntity file) {
        importing = file;
        received = 0;
        file_bin = new File(mContext.getExternalFilesDir("Temp"), file.getFile_name());
        // Any earlier Temp file of the same name is removed, so the import starts with no Temp
        // copy.
        file_bin.delete();
        // The sheet's callback works at any stage. Setting importing to null drops later blocks
        // and conversion results, and a running conversion is cancelled.
        fm_import = new importFile_df(mContext, type -> {
            importing = null;
            if (mAsyncString != null)
                mAsyncString.cancel(true);
            fm_import.dismiss();
        });
        fm_import.showNow(getParentFragmentManager(), importFile_df.TAG);
        fm_import.setType(1);
        write(hw -> hw.get_file_cmd(file.getUser_id() + "/" + file.getFile_name(), false));
    }

    /** Converts the read file to text in Imported and keeps it as an imported record in a new trial of its user. */
    private void convert(importEntity file) {
        fm_import.setType(2);
        mAsyncString = new AsyncString(new AsyncString.CopyCallbacks() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onDone() {
                // Read on the thread that runs onDone, before posting to the main thread.
                int sample_rate = (int) BSN_Service.getHW().Sample_period;
                mHandler.post(() -> {
                    // Catches a cancel, or a newer import started meanwhile; only the import that
                    // began this conversion may finish it.
                    if (importing != file)
                        return;
                    importing = null;
                    recordEntity record = new recordEntity();
                    // Each imported file gets a new trial for its user and date, and the record is
                    // stored under it.
                    record.newRecord(file.getUser_id(), addTrial_df.addTrial(db, file.getUser_id(), file.getDate()), file.getBody_part() + ",", file.getFile_name(), sample_rate, 0);
                    record.setName(file.getFile_name());
                    record.setDate(file.getDate());
                    record.setRecord_imported(true);
                    db.recordDao().add(record);
                    // The Temp copy is deleted only after the record is saved, and the converted
                    // file stays in Imported.
                    file_bin.delete();
                    fm_import.setType(3);
                });
            }

            @Override
            public void onCancelled() {
                // a conversion that failed closes the sheet, as a cancel does
                mHandler.post(() -> {
                    if (importing != file)
                        return;
                    importing = null;
                    Toast.makeText(mContext, getString(R.string.err_create_file), Toast.LENGTH_SHORT).show();
                    fm_import.dismiss();
                });
            }
        });
        // The source is the Temp copy, and the destination is a file of the same name in Imported.
        mAsyncString.execute(file_bin, new File(mContext.getExternalFilesDir("Imported"), file.getFile_name()));
    }

    private final filemanager_usersAdapter.dataItemHandler manage = new filemanager_usersAdapter.dataItemHandler() {
        @Override
        public void onGet_dirFiles(int user_id) {
            // Remembered because the code-87 answer carries only names, and they are filed under
            // this folder.
            dir_id = user_id;
            if (write(hw -> hw.get_all_file_name_cmd(String.valueOf(user_id))))
                mPref.dialogLoading(2, null);
        }

        @Override
        public void onUnknown_user() {
            mPref.SnackMSG("Create this user first", 1);
        }

        @Override
        public void onAddUser(int userId) {
            new addUser_df(mContext, userId, () -> loadFolders()).show(getParentFragmentManager(), addUser_df.TAG);
        }

        @Override
        public void onRemoveDir(int userId) {
            if (write(hw -> hw.remove_dir_cmd(String.valueOf(userId))))
                mPref.dialogLoading(4, null);
        }

        // The files adapter passes the file name, the user id as text and the date in these places.
        @Override
        public void onRemoveRecord(int position, String file_name, String user_id) {
            // Remembered so the code-99 answer removes the right row.
            remove_position = position;
            if (write(hw -> hw.remove_file_cmd(user_id + "/" + file_name)))
                mPref.dialogLoading(4, null);
        }

        @Override
        public void onImportItem(int position, String file_name, String user_id, int size, int bodyPart, long date) {
            importEntity file = new importEntity();
            // The user id arrives as text and is parsed back to int for the record.
            file.newFile(Integer.parseInt(user_id), file_name, size, date, bodyPart);
            importFile(file);
        }

        @Override
        public void onBleItem(int position, String file_name, String user_id, int size, int bodyPart, long date) {
            Log.e(TAG, "onBleItem: " + file_name);
        }
    };
}
