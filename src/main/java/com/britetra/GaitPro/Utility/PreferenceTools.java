/*
 * Shared helpers for the app's activities: file writes and reads under app-specific external
 * storage, date, time, size and number formatting, regex validation, custom dialogs, BLE device
 * row and sync-tag styling, permission requests, view animations and lookups between sensor
 * setting values and list positions. An instance wraps an Activity and two SharedPreferences
 * files, one holding the recording flag used by setRecording and getRecording. The loading,
 * importing and vertical-alarm dialog methods keep their current dialog in a field, so each call
 * dismisses the one it replaces. Static members need no instance and take a Context where they
 * need resources or storage.
 */
package com.britetra.GaitPro.Utility;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.britetra.GaitPro.Activity.MainActivity;
import com.britetra.GaitPro.Connection.models.sys.DeviceModel;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Interface.loadingHandler;
import com.britetra.GaitPro.Utility.Interface.yesnoHandler;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PreferenceTools {
    public static final String TAG = "PreferenceTools";
    private static BluetoothDevice mDevice;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, so construction must happen on a thread that has one, such as the main thread, or
     * the constructor throws.
     */
    private final Handler mHandler = new Handler();
    /**
     * Written by the permission listener in askPermission; that method resets it to false before
     * each request and returns whatever value it holds when the call returns.
     */
    boolean allAccepted = false;
    private Activity mActivity;
    private Context mContext;
    /**
     * Current loading dialog; dialogLoading and dialogVertAlarm dismiss it before showing another,
     * and dialogLoading(-1) dismisses it.
     */
    private AlertDialog dialog_loading;
    /**
     * Current import-progress dialog; each dialogImporting call dismisses and replaces it.
     */
    private AlertDialog dialog_importing;
    /**
     * Current alarm from dialogVertAlarm, kept so the next call can dismiss the previous one; its
     * button lambda reads this field at tap time.
     */
    private AlertDialog alertDialog;
    private SharedPreferences mSystem;
    private SharedPreferences mCatch;
    /**
     * Opens record_preference, the file that holds the isRecording flag.
     */
    private SharedPreferences mRecord;

    /**
     * The context is cast to Activity, so an application or service context throws
     * ClassCastException here; dialogs, window flags and activity starts all go through that
     * activity.
     */
    public PreferenceTools(Context mContext) {
        this.mContext = mContext;
        mActivity = (Activity) mContext;
        mSystem = mContext.getSharedPreferences("sys_preference", Context.MODE_PRIVATE);
        mRecord = this.mContext.getSharedPreferences("record_preference", Context.MODE_PRIVATE);
    }

    /**
     * Multiplies by the display density and adds 0.5 before the truncating int cast, so the result
     * rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, returned as
     * 26.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        return (int) ((dp * displayMetrics.density) + 0.5);
    }

    /**
     * Deletes only the direct entries of the directory; File.delete fails on a non-empty
     * subdirectory and its result is ignored, so such folders stay. A path that is not an existing
     * directory is left untouched.
     */
    public void ClearFolder(String folder_root) {
        File dir = new File(folder_root);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    /**
     * getExternalFilesDir resolves the name under the app-specific external files directory; the
     * result is true when the folder already exists, otherwise the outcome of a single-level
     * mkdir. Path and outcome are logged.
     */
    public boolean createFolder(String path) {
        boolean state = true;
        File file = mContext.getExternalFilesDir(path);
        if (!file.exists()) {
            state = file.mkdir();
        }
        Log.d(TAG, "createFolder: " + state + " => " + file.getAbsolutePath());
        return state;
    }

    /**
     * Creates an empty file under the named external files folder. When a file of that name
     * already exists it is deleted and the method calls itself again with the same arguments, so
     * old contents are discarded and the caller starts from an empty file. An IOException from
     * createNewFile is logged and reported as false.
     */
    public boolean createFile(String path, String file) {
        boolean state = true;
        File f = new File(mContext.getExternalFilesDir(path), file);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                state = false;
            }
            Log.d(TAG, "createFile: " + state + " => " + f.getAbsolutePath());
        } else {
            f.delete();
            Log.e(TAG, "createFile: duplicated file - delete => " + f.getAbsolutePath());
            createFile(path, file);
        }
        return state;
    }

    /**
     * Appends text to the given file, creating it if absent, and returns false only when an
     * IOException is thrown; a null external directory is logged but the write is still attempted.
     */
    public static boolean writeFile(String path, String file, String data, Context mContext) {
        boolean state = true;
        if (mContext.getExternalFilesDir(path) == null) {
            Log.e(TAG, "mContext: is null");
        }
        try {
            // The true flag opens in append mode, so repeated calls accumulate data rather than
            // overwrite it; call createFile or deleteFile first to start a file afresh.
            FileOutputStream fileOutputStream = new FileOutputStream(new File(mContext.getExternalFilesDir(path), file), true);
            OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream);
            writer.write(data);
            writer.flush();
            // The writer is flushed before the descriptor sync so its buffered characters have
            // reached the stream; sync then asks the OS to push them to storage before close, so
            // the data is on disk when this returns true.
            fileOutputStream.getFD().sync();
            writer.close();
        } catch (IOException e) {
            state = false;
            Log.e(TAG, "writeFile: Failed => " + e.toString());
        }
        return state;
    }

    /**
     * Appends raw bytes in append mode like writeFile, but closes without a descriptor sync, so
     * the data may still sit in OS buffers when this returns.
     */
    public static boolean writeFileBIN(String path, String file, byte[] data, Context mContext) {
        boolean state = true;
        if (mContext.getExternalFilesDir(path) == null) {
            Log.e(TAG, "path: is null");
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(new File(mContext.getExternalFilesDir(path), file), true);
            fileOutputStream.write(data);
            fileOutputStream.close();
        } catch (IOException e) {
            state = false;
            Log.e(TAG, "writeFile: Failed => " + e.toString());
        }
        return state;
    }

    /**
     * Parses pairs of hex characters into bytes, high nibble first: "1a" gives (1 << 4) + 10 = 26.
     * The input must have even length, because with an odd length charAt(i + 1) reads past the
     * last character and throws; a non-hex character makes Character.digit return -1, which is
     * folded into the byte without error.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Appends the bytes to a file named "data" inside the given external folder, in append mode,
     * and returns false only on IOException.
     */
    public static boolean writeFileHex(String path, String file, byte[] data, Context mContext) {
        boolean state = true;
        if (mContext.getExternalFilesDir(path) == null) {
            Log.e(TAG, "mContext: is null");
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(new File(mContext.getExternalFilesDir(path), "data"), true);
            fileOutputStream.write(data);
            fileOutputStream.close();
        } catch (IOException e) {
            state = false;
            Log.e(TAG, "writeFile: Failed => " + e.toString());
        }
        return state;
    }

    /**
     * Reads the whole file line by line and re-joins the lines with '\n', so every line, including
     * the last, ends in a newline and CRLF endings become LF. A missing or unreadable file is
     * logged and yields the text read so far, which is the empty string when opening fails.
     */
    public String readFile(String path, String file) {
        BufferedReader br;
        StringBuilder text = new StringBuilder();
        try {
            br = new BufferedReader(new FileReader(new File(mContext.getExternalFilesDir(path), file)));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
            Log.d(TAG, "readFile: Done");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "Can not read file: " + e.toString());
        }
        return text.toString();
    }

    /**
     * Returns true when the file did not exist, so a false result means only that an existing file
     * could not be removed.
     */
    public boolean deleteFile(String path, String file) {
        File fdelete = new File(mContext.getExternalFilesDir(path), file);
        boolean state = true;
        if (fdelete.exists()) {
            state = fdelete.delete();
        }
        Log.d(TAG, "deleteFile: " + state + " => " + fdelete.getAbsolutePath());
        return state;
    }

    /**
     * Prints whole values without a decimal part and others through String's default conversion:
     * 3.0 becomes "3", 3.5 becomes "3.5". The long cast compares equal only when v has no
     * fractional part and fits in a long.
     */
    public static String FloatToString(double v) {
        if (v == (long) v)
            return String.format("%d", (long) v);
        else
            return String.format("%s", v);
    }

    /**
     * Formats the current date as year/month/day with the device's default locale, which also
     * decides the digit characters used.
     */
    public String getToday() {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date());
    }

    /**
     * With typeIR the calendar's year, month and day go to Jalali and its getJalali_date text is
     * used, and mode appends " - H:M" built from raw ints, so hour and minute carry no leading
     * zero. Otherwise SimpleDateFormat gives "yyyy/MM/dd", or "yyyy/MM/dd - HH:mm" when mode is
     * set. When y is false the first two characters are dropped, which for the Gregorian pattern
     * turns yyyy into yy.
     */
    public static String showDate(Long milliSeconds, boolean typeIR, boolean y, boolean mode) {
        String date;
        if (typeIR) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(milliSeconds);
            Jalali jc = new Jalali(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            date = jc.getJalali_date();
            if (mode) {
                date += " - " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
            }
        } else {
            date = new SimpleDateFormat((mode) ? "yyyy/MM/dd - HH:mm" : "yyyy/MM/dd", Locale.getDefault()).format(new Date(milliSeconds));
        }
        return y ? date : date.substring(2);
    }


    /**
     * Returns hour and minute in the device's default time zone as plain integers joined by a
     * colon, with no zero padding.
     */
    public static String showTime(Long milliseconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(milliseconds);
        return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
    }

    /**
     * Returns the milliseconds elapsed from the given timestamp to now; a timestamp in the future
     * yields a negative value.
     */
    public static Long showDuration(Long milliseconds) {
        Calendar c = Calendar.getInstance();
        Calendar startdate = Calendar.getInstance();
        startdate.setTimeInMillis(milliseconds);
        return c.getTimeInMillis() - startdate.getTimeInMillis();
    }


    /**
     * Computes whole years between the timestamp and now: subtract the calendar years, then take
     * one off when this year's day-of-year has not reached the birth day-of-year. A birth on day
     * 200 checked on day 150, ten calendar years later, gives 9.
     */
    public static int showAge(long milliseconds) {
        Calendar now = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();
        dob.setTimeInMillis(milliseconds);
        int age = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }


    public static Date currentDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }


    /**
     * Returns the MD5 digest of the string as 32 lowercase hex characters, or null when the
     * algorithm is unavailable. getBytes uses the platform default charset, so non-ASCII text
     * hashes the same only where that default matches.
     */
    public String MD5(String md5) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            md.reset();
            md.update(md5.getBytes());
            byte[] array = md.digest();
            int len = array.length;
            // Capacity is twice the digest length because every byte becomes two hex characters.
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                // High nibble first: for byte 0xA5, (0xA5 & 0xf0) >> 4 = 10 gives 'a', then 0xA5 &
                // 0x0f gives '5'; masking with 0xf0 discards the sign extension of negative bytes.
                sb.append(Character.forDigit((array[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(array[i] & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Picks one of three font files under assets/fonts by key: "BoldF" and "Bold" select the two
     * bold variants and any other key the regular one. The typeface is loaded from assets on every
     * call, and a missing asset file makes createFromAsset throw.
     */
    public Typeface typeface(String s) {
        String font = "IRANSansMobile.ttf";
        if (s.equals("BoldF")) {
            font = "IRANSansMobile(FaNum)_Bold.ttf";
        } else if (s.equals("Bold")) {
            font = "IRANSansMobile_Bold.ttf";
        }
        return Typeface.createFromAsset(mContext.getAssets(), "fonts/" + font);
    }

    /**
     * Rotates by angle degrees with filtering, and createBitmap sizes the result to the rotated
     * bounds. The source bitmap is recycled before returning, so callers must not draw or reuse it
     * afterwards.
     */
    public Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.preRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        source.recycle();
        return rotatedBitmap;
    }

    /**
     * Treats the string as Unix seconds, scales to milliseconds, formats hour:minute in the
     * default time zone and converts the digits with PersianNum. A non-numeric string makes
     * parseLong throw NumberFormatException.
     */
    public static String Time(String time) {
        Date date = new Date(Long.parseLong(time) * 1000);
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTime(date);
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        return PersianNum(df.format(c.getTime()));
    }

    /**
     * Replaces each digit character with the entry of the ten-character table at its offset from
     * '0' and copies every other character unchanged, so "12:05" keeps its colon and has its four
     * digits swapped.
     */
    public static String PersianNum(String txtNum) {
        char[] persianNum = new char[]{'\u06f0', '\u06f1', '\u06f2', '\u0663', '\u06f4', '\u06f5', '\u06f6', '\u06f7', '\u06f8', '\u0669'};
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < txtNum.length(); i++) {
            if (Character.isDigit(txtNum.charAt(i))) {
                builder.append(persianNum[txtNum.charAt(i) - '0']);
            } else
                builder.append(txtNum.charAt(i));
        }
        return String.valueOf(builder);
    }

    /**
     * Formats with US grouping and no fraction digits, so the separator is a comma whatever the
     * device locale; 1234567.6 becomes "1,234,568" under DecimalFormat's default half-even
     * rounding.
     */
    public static String doubleToStringNoDecimal(double d) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###");
        return formatter.format(d);
    }

    /**
     * Reads the default display's size in pixels into a Point; getSize reports the area available
     * to the app, which can exclude system bars.
     */
    public static Point Screen(Context mContext) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Width in pixels of that area, taken from Screen.
     */
    public int getWidth() {
        Point size = Screen(mContext);
        return size.x;
    }

    /**
     * Renders the drawable into a new ARGB bitmap at its intrinsic size. The drawable needs
     * positive intrinsic width and height, since createBitmap rejects zero or negative dimensions,
     * and an unknown resource id fails inside getDrawable.
     */
    public Bitmap getBitmapFromVectorDrawable(int drawable) {
        Drawable vectorDrawable = ContextCompat.getDrawable(mContext, drawable);
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    //Type 1 = Version
    //Type 3 = Filename
    //Type 4 = Address
    //Type 5 = Serial
    //Type 6 = Email
    //Type 7 = Phone
    public static boolean validation(String txt, int type) {
        boolean status = false;
        // Each case compiles its pattern per call and uses matches(), so the whole string must
        // fit, not just part of it. Type 2, type 8's neighbours above it and any other code
        // without a case return false.
        switch (type) {
            case 1:
                String versionPattern = "[0-9]+-[0-9]+-[0-9]+-[0-9]+";
                status = Pattern.compile(versionPattern).matcher(txt).matches();
                break;
            case 3:
                // Matches names such as "12_3_45.txt&6": digits, an underscore, a middle part of
                // one digit optionally followed by 0, 1 or 2, another underscore and digits, then
                // the extension, an ampersand and a number.
                String txtPattern = "[0-9]+_[0-9][0-2]?_[0-9]+.txt&[0-9]+";
                status = Pattern.compile(txtPattern).matcher(txt).matches();
                break;
            case 4:
                String addressPattern = "[0-9]+";
                status = Pattern.compile(addressPattern).matcher(txt).matches();
                break;
            case 5:
                // A literal pattern, so only that exact text matches.
                String SN = "GaitPro";
                status = Pattern.compile(SN).matcher(txt).matches();
                break;
            case 6:
                // Reuses Android's built-in email address pattern.
                String emailPattern = Patterns.EMAIL_ADDRESS.pattern();
                status = Pattern.compile(emailPattern).matcher(txt).matches();
                break;
            case 7:
                // Requires "09" followed by at least one digit, with no upper length limit: "0912"
                // passes, "09" alone fails.
                String phonePattern = "09[0-9]+";
                status = Pattern.compile(phonePattern).matcher(txt).matches();
                break;
            case 8:
                // Same middle-part rule as type 3 but hyphen-separated with a .dat extension, for
                // example "3-7-12.dat&5".
                String visitFilePattern = "[0-9]+-[0-9]+-[0-9][0-2]?.dat&[0-9]+";
                status = Pattern.compile(visitFilePattern).matcher(txt).matches();
                break;
        }
        return status;
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on this activity's window; the flag applies only while
     * that window is shown.
     */
    public void displayTurnOn(boolean state) {
        if (state) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static boolean isToday(Long modifiedTime_ms) {
        return DateUtils.isToday(modifiedTime_ms);
    }

    /**
     * Splits seconds into hours, minutes and seconds, with minutes and seconds padded to two
     * digits; hours are taken modulo 24, so 90061 s (25 h 1 min 1 s) prints as "1:01:01".
     */
    public String secondsToHMmSs(long seconds) {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / (60 * 60)) % 24;
        return String.format("%d:%02d:%02d", h, m, s);
    }

    /**
     * Builds a plain dialog whose single neutral button, labelled with positive, only dismisses
     * it; no callback is reported to the caller.
     */
    public void dialogAlert(String title, String msg, String positive) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, positive,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * dirSize returns kilobytes, so the thresholds compare KB: above 1,000,000 KB the value is
     * divided by 1024² for the GB string, above 1000 KB by 1024 for the MB string, otherwise the
     * KB string gets the integer. For 2048 KB the MB branch gives 2.0.
     */
    public String getStorage() {
        int size = dirSize();
        String txtSize;
        if (size > Math.pow(1000.0, 2)) {
            txtSize = String.format(mContext.getString(R.string.size_gb_simple), (float) size / Math.pow(1024.0, 2));
        } else if (size > 1000) {
            Log.e("getStorage: ", "" + size / 1024);
            txtSize = String.format(mContext.getString(R.string.size_mb_simple), (float) size / (float) 1024);
        } else {
            txtSize = String.format(mContext.getString(R.string.size_kb_simple), size);
        }
        return txtSize;
    }

    /**
     * Like getStorage but takes bytes and first divides by 1024 in integer arithmetic, dropping
     * the remainder: 5,000,000 bytes become 4882 KB, which is above 1000, so the MB string
     * receives 4882 / 1024 ≈ 4.77.
     */
    public static String sizeCalculate(long size, Context mContext) {
        String txtSize;
        size = size / 1024;
        if (size > Math.pow(1000.0, 2)) {
            txtSize = String.format(mContext.getString(R.string.size_gb_simple), (float) size / Math.pow(1024.0, 2));
        } else if (size > 1000) {
            txtSize = String.format(mContext.getString(R.string.size_mb_simple), (float) size / (float) 1024);
        } else {
            txtSize = String.format(mContext.getString(R.string.size_kb_simple), size);
        }
        return txtSize;
    }

    /**
     * Walks the RAW external files folder depth-first with an explicit stack instead of recursion,
     * pushing subfolders and summing file lengths, then divides by 1024 so the result is in whole
     * kilobytes.
     */
    public int dirSize() {
        // determining size
        int result = 0;
        File dir = new File(String.valueOf(mContext.getExternalFilesDir("RAW")));
        File[] fileList;
        Stack<File> dirlist = new Stack<>();
        dirlist.clear();
        dirlist.push(dir);

        while (!dirlist.isEmpty()) {
            File dirCurrent = dirlist.pop();

            fileList = dirCurrent.listFiles();
            for (File f : fileList) {
                if (f.isDirectory())
                    dirlist.push(f);
                else
                    result = (int) (result + f.length());
            }
        }
        result = result / 1024;
        return result;
    }

    //Show distance in KM
    public String distanceKM(double v_distance) {
        // Divides by 1000 before formatting, so 2500 becomes 2.5 for the distance_km format
        // string.
        return String.format(mContext.getString(R.string.distance_km), (v_distance / 1000));
    }

    /**
     * Returns the first line of the file at that path, null for an empty file, and on any
     * IOException the exception's message instead, so callers receive error text in place of
     * content.
     */
    public static String getFirstLine(String path) {
        String line = "";
        try {
            BufferedReader br = new BufferedReader(new FileReader(path));
            line = br.readLine();
            br.close();
        } catch (IOException e) {
            return e.getMessage();
        }
        return line;
    }

    /**
     * Persists the flag in record_preference with apply(), which updates the in-memory value at
     * once and writes to disk asynchronously, so a getRecording right after sees the new value.
     */
    public void setRecording(boolean v_status, BleDevice mBleDevice) {
        Log.e(TAG, "setRecording: " + v_status);
        mRecord.edit().putBoolean("isRecording", v_status).apply();
    }

    /**
     * Reads the flag written by setRecording; false when it was never set.
     */
    public boolean getRecording() {
        boolean isRecording = mRecord.getBoolean("isRecording", false);
        Log.e(TAG, "getRecording: " + isRecording);
        return isRecording;
    }


    /**
     * Shows a non-cancelable alarm dialog whose texts and icon depend on TYPE; types without a
     * case keep whatever the dialog_alarm layout defines. The dialog is shown only while the
     * activity is not finishing, since showing a dialog on a finishing activity can fail with a
     * window token error.
     */
    public void dialogAlarm(int TYPE, boolean returnBack, loadingHandler mHandle) {
        View mView = View.inflate(mContext, R.layout.dialog_alarm, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.fadeDialog);
        builder.setView(mView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView mTitle = mView.findViewById(R.id.title);
        TextView mDescription = mView.findViewById(R.id.desc);
        ImageView mIcon = mView.findViewById(R.id.icon);

        switch (TYPE) {
            //Disconnect
            case 1:
                mTitle.setText(R.string.alarm_disconnect);
                mDescription.setText(R.string.alarm_disconnect_desc);
                mIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_bluetooth));
                break;
            case 2:
                mTitle.setText(R.string.alarm_disconnect);
                mDescription.setText(R.string.alarm_disconnect_desc_turnoff);
                mIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_bluetooth));
                break;
            //GPS Off
            case 3:
                mTitle.setText(R.string.alarm_gps);
                mDescription.setText(R.string.alarm_disconnect_desc_gps_off);
                mIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_gps));
                break;
            //BLE Off
            case 4:
                mTitle.setText(R.string.alarm_ble);
                mDescription.setText(R.string.alarm_disconnect_desc_ble_off);
                mIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_bluetooth));
                break;

            // Types 5 and 9 through 16 set only title and description, leaving the layout's icon
            // in place.
            case 5:
                mTitle.setText(R.string.alarm_recording);
                mDescription.setText(R.string.alarm_recording_desc);
                break;

            //RecordingSummary
            case 6:
                mTitle.setText(R.string.alarm_recording_done_title);
                mDescription.setText(R.string.alarm_recording_done_desc);
                mIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_record_done));
                break;

            //RecordingSummary Offline
            case 7:
                mTitle.setText(R.string.alarm_recording_done_title);
                mDescription.setText(R.string.alarm_recording_done_desc_offline);
                mIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_record_done));
                break;

            //ReadyRecording
            case 9:
                mTitle.setText(R.string.alarm_live_recording_title);
                mDescription.setText(R.string.alarm_live_recording_desc);
                break;

            //Subject
            case 10:
                mTitle.setText(R.string.alarm_user);
                mDescription.setText(R.string.alarm_user_desc);
                break;

            //Trial
            case 11:
                mTitle.setText(R.string.alarm_trial);
                mDescription.setText(R.string.alarm_trial_desc);
                break;

            //GaitPro
            case 12:
                mTitle.setText(R.string.alarm_gaitpro);
                mDescription.setText(R.string.alarm_gaitpro_desc);
                break;

            case 13:
                mTitle.setText(R.string.alarm_module);
                mDescription.setText(R.string.alarm_module_desc);
                break;
            case 14:
                mTitle.setText(R.string.alarm_module);
                mDescription.setText(R.string.alarm_module_duplicate_desc);
                break;

            case 16:
                mTitle.setText(R.string.alarm_module);
                mDescription.setText(R.string.alarm_module_sample_period_desc);
                break;
        }

        // The button dismisses first, then calls the handler's onCancel, then either returns to
        // MainActivity or, for type 3 only, opens the location settings screen.
        mView.findViewById(R.id.btn).setOnClickListener(v -> {
            dialog.dismiss();
            if (mHandle != null)
                mHandle.onCancel();

            if (returnBack) {
                // CLEAR_TOP removes any activities above an existing MainActivity in the task, and
                // finish() removes the current one, so back navigation does not return here.
                Intent intent = new Intent(this.mActivity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(intent);
                mActivity.finish();
            } else {
                if (TYPE == 3) {
                    mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            }
        });

        if (this.mActivity != null && !this.mActivity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows four range choices for one body location. The current acc_value is mapped to a list
     * index to colour that entry, and tapping an entry dismisses the dialog and passes position
     * and that entry's value back through accHandler. MODULE "Raptor.1" uses its own titles and
     * value table; any other module uses the default pair.
     */
    public void dialog_accChoose(String MODULE, int position, String bodyLocation, int acc_value,accHandler mHandler) {
        View mView = View.inflate(mContext, R.layout.dialog_choose_acc, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.fadeDialog);
        builder.setView(mView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        ((TextView)mView.findViewById(R.id.body_location)).setText(bodyLocation);

        int[] tv_list = new int[]{R.id.acc_1,R.id.acc_2,R.id.acc_3,R.id.acc_4};

        if(MODULE.equals("Raptor.1")){
            // A stored 8 maps to index 1 here but to index 2 in the default table; a value absent
            // from the table maps to 0, so the first entry is highlighted.
            int current = acc_valueTo_i_raptor(acc_value);
            Log.e(TAG, "acc: "+acc_value );
            Log.e(TAG, "acc_valueTo_i_raptor: "+current);
            String[] titles_acc = mContext.getResources().getStringArray(R.array.acc_range_raptor);

            // Expects the string array to hold at least four entries, one per TextView id.
            for(int i=0; i<tv_list.length; i++ ){
                TextView mTv = mView.findViewById(tv_list[i]);
                mTv.setText(titles_acc[i]);
                if(current == i){
                    mTv.setTextColor(mContext.getColor(R.color.textTitle));
                }
                // finalI copies the loop index because a lambda can only capture effectively final
                // locals; each listener returns its own entry's value, so index 3 gives 30 in this
                // table.
                int finalI = i;
                mTv.setOnClickListener(v->{
                    dialog.dismiss();
                    if(mHandler!= null){
                        mHandler.onChoose(position,acc_iTo_value_raptor(finalI));
                    }
                });
            }
        }else {
            // Default table: 2, 4, 8 and 16 map to indices 0 to 3 and back.
            int current = acc_valueTo_i(acc_value);
            Log.e(TAG, "acc: "+acc_value );
            Log.e(TAG, "acc_valueTo_i: "+current);
            String[] titles_acc = mContext.getResources().getStringArray(R.array.acc_range);

            for(int i=0; i<tv_list.length; i++ ){
                TextView mTv = mView.findViewById(tv_list[i]);
                mTv.setText(titles_acc[i]);
                if(current == i){
                    mTv.setTextColor(mContext.getColor(R.color.textTitle));
                }
                int finalI = i;
                mTv.setOnClickListener(v->{
                    dialog.dismiss();
                    if(mHandler!= null){
                        mHandler.onChoose(position,acc_iTo_value(finalI));
                    }
                });
            }
        }
        // Unlike the alarm dialogs this one closes on back press or an outside touch, in which
        // case accHandler is not called.
        dialog.show();
    }

    /**
     * Two-button confirmation dialog with texts for TYPE 8 or 15; other types keep the layout's
     * texts. Yes dismisses, calls onAccept and optionally returns to MainActivity; No dismisses
     * and calls onCancel. Back press and outside touches do not close it.
     */
    public void dialogYesNo(int TYPE, boolean returnBack, yesnoHandler mHandle) {
        View mView = View.inflate(mContext, R.layout.dialog_yesno, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.fadeDialog);
        builder.setView(mView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView mTitle = mView.findViewById(R.id.title);
        TextView mDescription = mView.findViewById(R.id.desc);
        ImageView mIcon = mView.findViewById(R.id.icon);

        switch (TYPE) {
            //calibration
            case 8:
                mTitle.setText(R.string.alarm_calibration_title);
                mDescription.setText(R.string.alarm_calibration_desc);
                break;

            //trial duplicated
            case 15:
                mTitle.setText(R.string.alarm_trial_dup_title);
                mDescription.setText(R.string.alarm_trial_dup_desc);
                break;
        }


        mView.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            dialog.dismiss();
            if (mHandle != null)
                mHandle.onAccept();

            if (returnBack) {
                Intent intent = new Intent(mActivity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(intent);
                mActivity.finish();
            }
        });

        mView.findViewById(R.id.btn_no).setOnClickListener(v -> {
            dialog.dismiss();
            if (mHandle != null)
                mHandle.onCancel();
        });

        dialog.show();
    }

    public void dialogVertAlarm(int TYPE, boolean mustTurnBack, loadingHandler mHandle) {
        // TYPE -1 dismisses the loading dialog and returns, leaving any alarm already shown by
        // this method in place.
        if (TYPE == -1) {
            if (dialog_loading != null) {
                dialog_loading.dismiss();
            }
            return;
        }

        // Any loading dialog and the previous alarm are dismissed before the new one is built, so
        // only the latest alarm remains in alertDialog.
        if (dialog_loading != null) {
            dialog_loading.dismiss();
        }

        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        View mView = View.inflate(mContext, R.layout.dialog_alarm, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.fadeDialog);
        builder.setView(mView);
        alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        TextView mTitle = mView.findViewById(R.id.title);
        TextView mDescription = mView.findViewById(R.id.desc);
        ImageView mIcon = mView.findViewById(R.id.icon);
        //vert problem
        if (TYPE == 59) {
            mTitle.setText(R.string.alarm_vert_problem);
            mDescription.setText(R.string.alarm_vert_problem_desc);
        }
        //bad communication
        else if (TYPE == 14) {
            mTitle.setText(R.string.alarm_vert_bad_communication);
            mDescription.setText(R.string.alarm_vert_bad_communication_desc);
        }
        //bad sd directory
        else if (TYPE == 11) {
            mTitle.setText(R.string.alarm_vert_dir);
            mDescription.setText(R.string.alarm_vert_dir_desc);
        }
        //bad sd card
        else if (TYPE == 10) {
            mTitle.setText(R.string.alarm_vert_sd);
            mDescription.setText(R.string.alarm_vert_sd_desc);
        }
        //offline mode
        else if (TYPE == 50) {
            mTitle.setText(R.string.alarm_vert_btn_offline);
            mDescription.setText(R.string.alarm_vert_btn_offline_desc);
            mIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_record_done));
        }
        //online mode
        else if (TYPE == 51) {
            mTitle.setText(R.string.alarm_vert_btn_online);
            mDescription.setText(R.string.alarm_vert_btn_online_desc);
            mIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_record_done));
        }
        //download completed
        else if (TYPE == 52) {
            mTitle.setText(R.string.alarm_vert_download_completed);
            mDescription.setText(R.string.alarm_vert_download_completed_desc);
            mIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_record_done));
        }
        //low battery
        else if (TYPE == 13) {
            mTitle.setText(R.string.alarm_vert_low_power);
            mDescription.setText(R.string.alarm_vert_low_power_desc);
        }
        //invalid file
        else if (TYPE == 12) {
            mTitle.setText(R.string.alarm_vert_invalid_file);
            mDescription.setText(R.string.alarm_vert_invalid_file_desc);
        }
        //Imu problem
        else if (TYPE == 55) {
            mTitle.setText(R.string.alarm_vert_sensor);
            mDescription.setText(R.string.alarm_vert_sensor_desc_imu);
        }
        //GPS problem
        else if (TYPE == 56) {
            mTitle.setText(R.string.alarm_vert_sensor);
            mDescription.setText(R.string.alarm_vert_sensor_desc_gps);
        }
        //ECG problem
        else if (TYPE == 58) {
            mTitle.setText(R.string.alarm_vert_sensor);
            mDescription.setText(R.string.alarm_vert_sensor_desc_ecg);
        }
        //BMP280 problem
        else if (TYPE == 57) {
            mTitle.setText(R.string.alarm_vert_sensor);
            mDescription.setText(R.string.alarm_vert_sensor_desc_barometer);
        }

        // Unlike dialogAlarm, the handler runs before the dismiss. The lambda reads the
        // alertDialog field at tap time, so if a newer alarm has replaced this one, the newer
        // dialog is the one dismissed.
        mView.findViewById(R.id.btn).setOnClickListener(v -> {
            if (mHandle != null)
                mHandle.onCancel();
            alertDialog.dismiss();
            if (mustTurnBack) {
                Intent intent = new Intent(mActivity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(intent);
                mActivity.finish();
            } else {
                // No case above sets texts for 3, but passing 3 with mustTurnBack false still
                // opens location settings on tap.
                if (TYPE == 3) {
                    mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            }
        });

        alertDialog.show();
    }

    /**
     * TYPE -1 dismisses the current loading dialog. Each new call dismisses the one it replaces.
     */
    public void dialogLoading(int TYPE, loadingHandler mHandle) {
        if (TYPE == -1) {
            if (dialog_loading != null) {
                dialog_loading.dismiss();
            }
            return;
        }
        if (dialog_loading != null)
            dialog_loading.dismiss();

        View mView = View.inflate(mContext, R.layout.dialog_loading, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.fadeDialog);
        builder.setView(mView);
        dialog_loading = builder.create();
        dialog_loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_loading.setCancelable(false);
        dialog_loading.setCanceledOnTouchOutside(false);

        TextView desc = mView.findViewById(R.id.desc);
        TextView btn_cancel = mView.findViewById(R.id.btn_cancel);

        // Types 14, 13, 1, 2, 5 and 4 show a cancel button that only dismisses, without calling
        // the handler.
        if (TYPE == 14) {
            desc.setText(R.string.loading_shutdown);
            btn_cancel.setVisibility(View.VISIBLE);
            // These lambdas read dialog_loading when tapped, so they dismiss whichever loading
            // dialog is current at that moment.
            btn_cancel.setOnClickListener(v -> dialog_loading.dismiss());
        } else if (TYPE == 13) {
            desc.setText(R.string.loading_sd_usb);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(v -> dialog_loading.dismiss());
        } else if (TYPE == 1) {
            desc.setText(R.string.loading_sd_get_folders);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(v -> dialog_loading.dismiss());
        } else if (TYPE == 2) {
            desc.setText(R.string.loading_sd_get_files);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(v -> dialog_loading.dismiss());
        } else if (TYPE == 5) {
            desc.setText(R.string.loading_sd_format);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(v -> dialog_loading.dismiss());
        } else if (TYPE == 4) {
            desc.setText(R.string.loading_sd_file_remove);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(v -> dialog_loading.dismiss());
        } else if (TYPE == 3) {
            desc.setText(R.string.loading_sd_file_import);
            btn_cancel.setVisibility(View.VISIBLE);
            // Types 3, 15, 16, 11 and 6 call onCancel and then dismiss the dialog.
            btn_cancel.setOnClickListener(v -> {
                if (mHandle != null)
                    mHandle.onCancel();
                dialog_loading.dismiss();
            });
        } else if (TYPE == 15) {
            desc.setText(R.string.loading_share_excel);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(v -> {
                if (mHandle != null)
                    mHandle.onCancel();
                dialog_loading.dismiss();
            });
        } else if (TYPE == 16) {
            desc.setText(R.string.loading_share_csv);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(v -> {
                if (mHandle != null)
                    mHandle.onCancel();
                dialog_loading.dismiss();
            });
        } else if (TYPE == 12) {
            desc.setText(R.string.loading_sensors);
            btn_cancel.setVisibility(View.VISIBLE);
            // Types 12, 17, 19 and 18 notify the handler but leave the dialog open; the caller
            // must close it, for example with dialogLoading(-1).
            btn_cancel.setOnClickListener(v -> {
                if (mHandle != null)
                    mHandle.onCancel();
            });
        } else if (TYPE == 17) {
            desc.setText(R.string.loading_altimeter_offset);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(v -> {
                if (mHandle != null)
                    mHandle.onCancel();
            });
        }
        else if (TYPE == 19) {
            desc.setText(R.string.loading_set_samplePeriod);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(v -> {
                if (mHandle != null)
                    mHandle.onCancel();
            });
        }
        else if (TYPE == 18) {
            desc.setText(R.string.loading_set_acc);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(v -> {
                if (mHandle != null)
                    mHandle.onCancel();
            });
        }
        else if (TYPE == 11) {
            desc.setText(R.string.loading_processing);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(v -> {
                if (mHandle != null)
                    mHandle.onCancel();
                dialog_loading.dismiss();
            });
        } else if (TYPE == 6) {
            desc.setText(R.string.loading_desc_gaitpro_get_info);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(v -> {
                if (mHandle != null)
                    mHandle.onCancel();
                dialog_loading.dismiss();
            });
        } else if (TYPE == 7) {
            // Types 7 to 10 set only a message and leave the cancel button as the layout defines
            // it; type 0 hides the message, and any other type shows the layout's default text.
            desc.setText(R.string.loading_desc_gaitpro_config);
        } else if (TYPE == 8) {
            desc.setText(R.string.loading_connect_server);
        } else if (TYPE == 9) {
            desc.setText(R.string.loading_sync_data);
        } else if (TYPE == 10) {
            desc.setText(R.string.loading_mtu_fix);
        } else if (TYPE == 0) {
            desc.setVisibility(View.GONE);
        }

        dialog_loading.show();
    }


    /**
     * Type 0 dismisses. Only type 1 shows the percentage, and every other call inflates a fresh
     * dialog in place of the existing one.
     */
    public void dialogImporting(int type, int d_percent) {
        if (type == 0) {
            if (dialog_importing != null) {
                dialog_importing.dismiss();
            }
            return;
        }
        if (dialog_importing != null)
            dialog_importing.dismiss();
        View mView = View.inflate(mContext, R.layout.dialog_process, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.fadeDialog);
        builder.setView(mView);
        dialog_importing = builder.create();
        dialog_importing.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_importing.setCancelable(false);
        dialog_importing.setCanceledOnTouchOutside(false);

        ContentLoadingProgressBar bar = mView.findViewById(R.id.progress);
        TextView progressPercent = mView.findViewById(R.id.progressPercent);
        TextView desc = mView.findViewById(R.id.progress_desc);
        TextView btn_cancel = mView.findViewById(R.id.btn_cancel);

        // The progress bar view is not updated here; progress appears only as the percentage text,
        // and each new percentage needs a new call, which rebuilds the dialog.
        if (type == 1) {
            Log.d(TAG, "dialogImporting: " + d_percent);
            progressPercent.setText(d_percent + " %");
            desc.setText(R.string.import_step1);
            btn_cancel.setVisibility(View.VISIBLE);
            // Cancel only dismisses; no callback is made, so the next call with a step type shows
            // the dialog again.
            btn_cancel.setOnClickListener(v -> dialog_importing.dismiss());
        } else if (type == 2) {
            desc.setText(R.string.import_step2);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(v -> dialog_importing.dismiss());
        } else if (type == 3) {
            desc.setText(R.string.import_step3);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(v -> dialog_importing.dismiss());
        }

        dialog_importing.show();
    }


    /**
     * Writes each listed file into a new zip archive through a 6 KB buffer. Returns true only when
     * every file was copied and the archive closed; any IOException, such as a missing input or
     * two inputs with the same base name (a duplicate entry), ends the loop and returns false.
     */
    public static boolean zip(String[] _files, File zipFile) {
        int BUFFER_SIZE = 6 * 1024;
        boolean state = false;
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = null;

            dest = new FileOutputStream(zipFile);
            ZipOutputStream out = new ZipOutputStream(
                    new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER_SIZE];

            for (int i = 0; i < _files.length; i++) {
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);
                try {
                    // Entries are flat: only the part after the last '/' is kept, so
                    // "/a/b/log.txt" is stored as "log.txt".
                    ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    // Each input stream is closed in finally, so a failed copy does not leave that
                    // file open.
                    origin.close();
                }
            }

            out.close();
            state = true;
        } catch (IOException ignored) {
        }
        return state;
    }

    /**
     * Collects the device's ANDROID_ID, manufacturer, model, SDK level as a string and release
     * name into a DeviceModel.
     */
    public DeviceModel getDevice() {
        DeviceModel data = new DeviceModel();
        data.setDeviceId(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        data.setManufacturer(Build.MANUFACTURER);
        data.setModel(Build.MODEL);
        data.setVersion(String.valueOf(Build.VERSION.SDK_INT));
        data.setRelease(Build.VERSION.RELEASE);
        return data;
    }

    /**
     * True when the device declares Bluetooth Low Energy support.
     */
    public boolean BLE_support() {
        return mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Maps codes 1 to 5 to readable property names; any other code gives "Unknown".
     */
    public String BLE_Characteristics(int type) {
        String result = "Unknown";
        switch (type) {
            case 1: {
                result = "Read";
            }
            break;
            case 2: {
                result = "Write";
            }
            break;

            case 3: {
                result = "Write No Response";
            }
            break;

            case 4: {
                result = "Notify";
            }
            break;

            case 5: {
                result = "Indicate";
            }
            break;

        }
        return result;
    }


    /**
     * Restyles a device row for a connection state and returns false for connected (2) and in
     * progress (3), true for disconnected (4) and any other value; a null row returns false with
     * no changes. The connected case sets a fixed "Disconnect" label, while the disconnected case
     * takes its label from a string resource.
     */
    public boolean btn_connect(int status, View row) {
        if (row == null)
            return false;

        TextView btn_connect = row.findViewById(R.id.btn_connect);
        TextView device_name = row.findViewById(R.id.module_name);
        TextView device_address = row.findViewById(R.id.module_mac);
        TextView view = row.findViewById(R.id.battery_percent);
        LinearLayout frame_desc = row.findViewById(R.id.frame_desc);
        ImageView icon = row.findViewById(R.id.icon);

        boolean result = true;
        switch (status) {
            // connected
            case 2:
                row.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_row_dark));
                btn_connect.setText("Disconnect");
                btn_connect.setBackgroundResource(R.drawable.button_dark_grey);
                device_name.setTextColor(mContext.getColor(R.color.textTitle));
                device_address.setTextColor(mContext.getColor(R.color.textDesc));
                icon.setColorFilter(mContext.getColor(R.color.icon));
                frame_desc.setVisibility(View.VISIBLE);
                btn_connect.setVisibility(View.VISIBLE);
                row.findViewById(R.id.device_loader).setVisibility(View.GONE);
                result = false;
                break;
            // in progress
            case 3:
                // In progress changes only the loader and button visibility, keeping the colours
                // of the previous state.
                row.findViewById(R.id.device_loader).setVisibility(View.VISIBLE);
                btn_connect.setVisibility(View.GONE);
                result = false;
                break;
            // disconnected
            case 4:
                row.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_row));
                btn_connect.setText(mContext.getString(R.string.connect));
                btn_connect.setBackgroundResource(R.drawable.button_red_dark);
                device_name.setTextColor(mContext.getColor(R.color.textTitle_light));
                device_address.setTextColor(mContext.getColor(R.color.textDesc_light));
                icon.setColorFilter(mContext.getColor(R.color.icon_light));
                frame_desc.setVisibility(View.GONE);
                btn_connect.setVisibility(View.VISIBLE);
                row.findViewById(R.id.device_loader).setVisibility(View.GONE);
                result = true;
                break;
            default:
                result = true;
        }
        return result;
    }

    /**
     * Callback from dialog_accChoose: position is echoed back unchanged and value is the chosen
     * entry's setting value from the module's table.
     */
    public interface accHandler{
        void onChoose(int position,int value);
    }

    /**
     * Shows the battery frame with the percentage text and picks an icon by threshold: below 20
     * low, 20 to 49 medium, 50 and above full, so 35 gives the medium icon.
     */
    public static void row_connect_UpdateBattery(int percent, View row) {
        LinearLayout frame_battery = row.findViewById(R.id.frame_battery);
        TextView view = row.findViewById(R.id.battery_percent);
        ImageView icon = row.findViewById(R.id.battery_icon);
        view.setText(percent + "%");
        frame_battery.setVisibility(View.VISIBLE);

        if (percent < 20) {
            icon.setImageResource(R.drawable.ic_battery_low);
        } else if (percent < 50) {
            icon.setImageResource(R.drawable.ic_battery_medium);
        } else {
            icon.setImageResource(R.drawable.ic_battery_full);
        }
    }

    /**
     * Splits milliseconds into h:m:s by subtracting the whole minutes and hours already counted,
     * padding each part to two digits: 3,723,000 ms gives "01:02:03". Hours are not wrapped, so
     * 100 hours prints as "100:00:00".
     */
    public static String milliToTime(final long millis) {
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
        long hours = TimeUnit.MILLISECONDS.toHours(millis);

        StringBuilder b = new StringBuilder();
        b.append(hours == 0 ? "00" : hours < 10 ? String.valueOf("0" + hours) : String.valueOf(hours));
        b.append(":");
        b.append(minutes == 0 ? "00" : minutes < 10 ? String.valueOf("0" + minutes) : String.valueOf(minutes));
        b.append(":");
        b.append(seconds == 0 ? "00" : seconds < 10 ? String.valueOf("0" + seconds) : String.valueOf(seconds));
        return b.toString();
    }

    /**
     * The argument is in seconds, judging by the 60 and 3600 thresholds. Below 60 one decimal is
     * printed only when there is a fraction, so 12.5 gives "12.5 s" and 12 gives "12 s"; below
     * 3600 the result is MM:SS, so 125 gives "02:05"; above that HH:MM:SS, so 3725 gives
     * "01:02:05". The last two forms drop fractions, and %.1f uses the default locale's decimal
     * mark.
     */
    public static String milliToTime2(final float timeInSeconds) {
        int hours;
        int minutes;
        int seconds;
        if (timeInSeconds < 60) {
            String result;
            if (timeInSeconds % 1 != 0) {
                result = String.format("%.1f s", timeInSeconds);
            } else {
                result = ((int) timeInSeconds) + " s";
            }
            return result;
        } else if (timeInSeconds < 3600) {
            seconds = (int) (timeInSeconds % 3600) % 60;
            minutes = (int) Math.floor((timeInSeconds % 3600) / 60);
            String MM = (minutes < 10 ? "0" : "") + minutes;
            String SS = (seconds < 10 ? "0" : "") + seconds;
            return MM + ":" + SS;
        } else {
            seconds = (int) (timeInSeconds % 3600) % 60;
            minutes = (int) Math.floor((timeInSeconds % 3600) / 60);
            hours = (int) Math.floor(timeInSeconds / 3600);
            String HH = (hours < 10 ? "0" : "") + hours;
            String MM = (minutes < 10 ? "0" : "") + minutes;
            String SS = (seconds < 10 ? "0" : "") + seconds;
            return HH + ":" + MM + ":" + SS;
        }
    }

    /**
     * Type 1 and any type without a case use "yyyy-MM-dd", type 2 adds "_HHmm", and type 4 returns
     * the current epoch milliseconds, ignoring msec.
     */
    public static String dateStamp(int type, long msec) {
        String result;
        String date_pattern = "yyyy-MM-dd";
        switch (type) {
            // for filename (YEAR-MONTH-DAY)
            case 1: {
                date_pattern = "yyyy-MM-dd";
            }
            break;
            // for filename (YEAR-MONTH-DAY_HourMinute)
            case 2: {
                date_pattern = "yyyy-MM-dd_HHmm";
            }
            break;
            //Millisecond
            case 4: {
                return String.valueOf(System.currentTimeMillis());
            }
        }

        // A msec of 0 means now; any other value is formatted as given. Both branches use the
        // default time zone, and because of this check the epoch instant itself cannot be
        // formatted.
        if (msec != 0) {
            result = DateFormat.format(date_pattern, msec).toString();
        } else {
            result = new SimpleDateFormat(date_pattern, Locale.getDefault()).format(new Date());
        }

        return result;
    }

    /**
     * Builds two lowercase hex digits for a byte: the low seven bits plus 128 for negative values
     * equal the unsigned value, so -1 gives 127 + 128 = 255, "ff", and 10 gives "0a" after
     * zero-padding.
     */
    private static String byte2Hex(byte data) {
        int positive = data & 0x7F;
        if (data < 0) {
            positive += 128;
        }

        return (positive < 16 ? "0" : "") + Integer.toHexString(positive).toLowerCase();
    }

    /**
     * Static MD5 in the same 32-character lowercase hex form as MD5, returning null when the
     * algorithm is unavailable and also hashing the platform default charset's bytes.
     */
    public static String MD5_32(String key) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        StringBuilder strbuf = new StringBuilder();
        md5.update(key.getBytes());
        for (byte data : md5.digest()) {
            strbuf.append(byte2Hex(data));
        }

        return strbuf.toString();
    }

    /**
     * Returns a fixed string rather than reading the installed package's version.
     */
    public String appVersionName() {
        return "1.1";
    }

    /**
     * Shows a short Snackbar on the activity's content root with white text, on colorPrimary when
     * color is 0 and on grey800 for any other value.
     */
    public void SnackMSG(String txt, int color) {
        Snackbar snackbar = Snackbar.make(
                mActivity.getWindow().getDecorView().findViewById(android.R.id.content),
                txt,
                Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(Color.WHITE);

        ViewGroup group = (ViewGroup) snackbar.getView();
        group.setBackgroundColor(ContextCompat.getColor(mContext, (color == 0) ? R.color.colorPrimary : R.color.grey800));
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }


    /**
     * Requests storage, location and Bluetooth permissions through Dexter; from API level S,
     * BLUETOOTH_SCAN and BLUETOOTH_CONNECT are added to the list. The result arrives in the
     * listener, which writes allAccepted, and the return value is the field as it stands when
     * check() returns.
     */
    public boolean askPermission() {
        allAccepted = false;

        String[] perms = new String[]{WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, BLUETOOTH, READ_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            perms = new String[]{BLUETOOTH, BLUETOOTH_SCAN, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, BLUETOOTH_CONNECT, READ_EXTERNAL_STORAGE};
        }
        Dexter.withContext(mContext)
                .withPermissions(perms).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // A permanently denied permission is only logged; the user is not sent to the
                // settings page here.
                if (report.isAnyPermissionPermanentlyDenied()) {
                    Log.e("onPermissionsChecked", "isAnyPermissionPermanentlyDenied");
                }
                allAccepted = report.areAllPermissionsGranted();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continues the request at once, without showing any rationale UI.
                token.continuePermissionRequest();
                Log.e("onPermissionsChecked", "onPermissionRationaleShouldBeShown");
            }
        }).check();

        return allAccepted;
    }


    /**
     * Opens this app's system details page, where permissions can be changed; the package name is
     * a fixed string, and NEW_TASK is set on the intent.
     */
    private void openSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", "com.britetra.GaitPro", null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    /**
     * Animates the layout height from 0 to the view's current laid-out height over 500 ms, so the
     * view must already be laid out at its final height; a view whose height is 0 stays at 0. It
     * ends with a fixed pixel height in its LayoutParams.
     */
    public static void expand(final View v) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, v.getHeight());
        valueAnimator.addUpdateListener(animation -> {
            v.getLayoutParams().height = (int) animation.getAnimatedValue();
            v.requestLayout();
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(500L);
        valueAnimator.start();
    }


    /**
     * Shrinks the layout height to 0 over 800 ms; visibility is left unchanged, and the stored
     * height of 0 stays until something resets it.
     */
    public static void collapse(final View v) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(v.getHeight(), 0);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            v.getLayoutParams().height = (int) animation.getAnimatedValue();
            v.requestLayout();
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(800L);
        valueAnimator.start();
    }

    /**
     * Fades the view to transparent over 100 ms and then sets it GONE. translationY is animated to
     * 0, so any existing vertical offset is removed rather than a slide being added.
     */
    public void slideUp(View v) {
        v.animate().translationY(0).alpha(0.0f)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Fades the view to opaque over 100 ms and sets it VISIBLE only once the fade ends, so a view
     * that starts GONE or INVISIBLE is not drawn during the fade. setListener replaces any
     * listener left by slideUp on the same view's animator.
     */
    public void slideDown(View v) {
        v.animate().translationY(0).alpha(1.0f)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Index i selects from the thirteen ids in the order listed: that image gets the selected
     * colour filter and every other the transparent one, so i = 2 highlights chest and an i
     * outside 0 to 12 clears all. A null container falls back to the activity's decor view, and
     * each id must exist in the container or findViewById returns null.
     */
    public void bodySelector(View container, int i) {
        if (container == null)
            container = mActivity.getWindow().getDecorView();
        int[] ids = new int[]{R.id.head, R.id.cervical, R.id.chest, R.id.forearm_right, R.id.forearm_left, R.id.hand_right, R.id.hand_left, R.id.thigh_right, R.id.thigh_left, R.id.shank_right, R.id.shank_left, R.id.foot_right, R.id.foot_left};

        for (int j = 0; j < ids.length; j++) {
            ImageView img = container.findViewById(ids[j]);
            img.setColorFilter(mContext.getResources().getColor((i == j) ? R.color.selected : R.color.transparent));
        }
    }

    /**
     * Rounds to decimal places by scaling with 10^decimal, adding 1 when the fraction is at least
     * 0.5, truncating and scaling back: 1.236 with 2 gives 123.6, fraction 0.6, so 124 / 100 =
     * 1.24. The loop starts at 10, so a decimal of 0 or less still scales by 10. For negative
     * input the fraction is negative and never reaches 0.5, so the value is truncated toward zero.
     */
    public static float floatRound(float voltage_set, int decimal) {
        int pow = 10;
        for (int i = 1; i < decimal; i++) {
            pow *= 10;
        }
        float tmp = voltage_set * pow;
        return (float) ((int) ((tmp - (int) tmp) >= 0.5f ? tmp + 1 : tmp)) / pow;
    }


    /**
     * Stops BLE notifications through the shared BleManager instance, each call giving a service
     * UUID then a characteristic UUID; type 3 stops all three pairs, and any other type does
     * nothing.
     */
    public void stopNotify(BleDevice mBleDevice, int type) {
        switch (type) {
            // battery level
            case (0): {
                BleManager.getInstance().stopNotify(
                        mBleDevice,
                        "0000180f-0000-1000-8000-00805f9b34fb",
                        "00002a19-0000-1000-8000-00805f9b34fb");
            }
            break;
            // heart rate measurement
            case (1): {
                BleManager.getInstance().stopNotify(
                        mBleDevice,
                        "0000180d-0000-1000-8000-00805f9b34fb",
                        "00002a37-0000-1000-8000-00805f9b34fb");
            }
            break;
            // UART
            case (2): {
                BleManager.getInstance().stopNotify(
                        mBleDevice,
                        "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                        "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
            }
            break;
            case (3): {
                BleManager.getInstance().stopNotify(
                        mBleDevice,
                        "0000180f-0000-1000-8000-00805f9b34fb",
                        "00002a19-0000-1000-8000-00805f9b34fb");
                BleManager.getInstance().stopNotify(
                        mBleDevice,
                        "0000180d-0000-1000-8000-00805f9b34fb",
                        "00002a37-0000-1000-8000-00805f9b34fb");
                BleManager.getInstance().stopNotify(
                        mBleDevice,
                        "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                        "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
            }
        }
    }

    /**
     * Deletes files from one area chosen by mode: 5 removes top-level entries of the external
     * cache directory, 1 the camera subfolder there, and 2, 4 and 3 the Compressed, Temp and
     * Imported folders under external files. Only direct children are deleted; File.delete fails
     * on a non-empty subfolder, which then remains.
     */
    public void clearCache(int mode) {
        if (mode == 5) {
            Log.e(TAG, "clearCache: All");
            File[] flist = mContext.getExternalCacheDir().listFiles();
            if (flist != null)
                for (File f : flist) {
                    Log.e(TAG, "clearCache ++");
                    f.delete();
                }

        } else if (mode == 1) {
            File mFolder = new File(mContext.getExternalCacheDir(), "camera");
            if (mFolder.exists() && (mFolder.isDirectory())) {

                for (File f : mFolder.listFiles()) {
                    f.delete();
                }
            }
            Log.e(TAG, "clearCache: camera");
        } else if (mode == 2) {
            File mFolder = new File(mContext.getExternalFilesDir(null), "Compressed");
            if (mFolder.exists() && (mFolder.isDirectory())) {

                for (File f : mFolder.listFiles()) {
                    f.delete();
                }
            }
            Log.e(TAG, "clearCache: Compressed");
        } else if (mode == 4) {
            File mFolder = new File(mContext.getExternalFilesDir(null), "Temp");
            if (mFolder.exists() && (mFolder.isDirectory())) {

                for (File f : mFolder.listFiles()) {
                    f.delete();
                }
            }
            Log.e(TAG, "clearCache: Temp");
        } else if (mode == 3) {
            File mFolder = new File(mContext.getExternalFilesDir(null), "Imported");
            if (mFolder.exists() && (mFolder.isDirectory())) {

                for (File f : mFolder.listFiles()) {
                    f.delete();
                }
            }
            Log.e(TAG, "clearCache: Imported");
        }

    }

    /**
     * Loads the user's picture from the Users external folder with Picasso, scaled to fit inside
     * the view; when the name is null or the file is missing it shows ic_male for gender 0 and
     * ic_female for any other value.
     */
    public static void getUserImage(String imageName, int gender, ImageView imageView, Context context) {
        if (imageName != null) {
            File file = new File(context.getExternalFilesDir("Users"), imageName);
            if (file.exists()) {
                Picasso.with(context).load(file.getAbsoluteFile()).fit().centerInside().into(imageView);
            } else {
                imageView.setImageResource(((gender == 0) ? R.drawable.ic_male : R.drawable.ic_female));
            }
        } else {
            imageView.setImageResource(((gender == 0) ? R.drawable.ic_male : R.drawable.ic_female));
        }
    }

    /**
     * Styles a record's sync tag and icon from isSynced and whether raw is empty: synced with raw
     * data gives the green done style, synced without raw the orange refresh style with a red
     * tint, and anything not synced "Offline". The other flags and sync_id are only logged.
     */
    public static void syncStyle_report(boolean isSynced, boolean isRecord_imported, boolean isRecord_synced, String raw, String sync_id, ImageView img, TextView tv, Context mContext) {
        Log.d(TAG, "isSynced: " + isSynced);
        Log.d(TAG, "isDownloaded: " + isRecord_imported);
        Log.d(TAG, "isRecord_synced: " + isRecord_synced);
        Log.d(TAG, "raw: " + raw);
        Log.d(TAG, "sync_id: " + sync_id);

        if (isSynced && !TextUtils.isEmpty(raw)) {
            tv.setText("Synced");
            tv.setBackgroundResource(R.drawable.bg_tag_sync);
            tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_sync_done), null, null, null);
            img.setImageResource(R.drawable.ic_sync_done);
            img.setColorFilter(ContextCompat.getColor(mContext, R.color.green), PorterDuff.Mode.MULTIPLY);
        } else if (TextUtils.isEmpty(raw) && isSynced) {
            tv.setText("Synced");
            tv.setBackgroundResource(R.drawable.bg_tag_sync_orange);
            tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_sync_refresh), null, null, null);
            img.setImageResource(R.drawable.ic_sync_refresh);
            img.setColorFilter(ContextCompat.getColor(mContext, R.color.red500), PorterDuff.Mode.MULTIPLY);
        } else {
            tv.setText("Offline");
            tv.setBackgroundResource(R.drawable.bg_tag_sync_grey);
            tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_sync_unsync), null, null, null);
            img.setImageResource(R.drawable.ic_sync_unsync);
            img.setColorFilter(ContextCompat.getColor(mContext, R.color.icon), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Tag-only variant: synced and imported gives the done style; an empty sync_id while not
     * synced gives "Offline"; every other combination, such as synced but not imported or unsynced
     * with a sync_id, shows the orange refresh style.
     */
    public static void syncStyle(boolean isSynced, boolean isRecord_imported, String sync_id, TextView tv, Context mContext) {
        if (isSynced && isRecord_imported) {
            tv.setText("Synced");
            tv.setBackgroundResource(R.drawable.bg_tag_sync);
            tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_sync_done), null, null, null);
        } else if (TextUtils.isEmpty(sync_id) && !isSynced) {
            tv.setText("Offline");
            tv.setBackgroundResource(R.drawable.bg_tag_sync_grey);
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_sync_unsync), null, null, null);
        } else {
            tv.setText("Synced");
            tv.setBackgroundResource(R.drawable.bg_tag_sync_orange);
            tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_sync_refresh), null, null, null);
        }

    }

    /**
     * User variant: isSynced wins; otherwise a non-empty sync_id shows the orange refresh style,
     * and only an empty one shows "Offline".
     */
    public static void syncStyle_user(boolean isSynced, String sync_id, TextView tv, Context mContext) {
        if (isSynced) {
            tv.setText("Synced");
            tv.setBackgroundResource(R.drawable.bg_tag_sync);
            tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_sync_done), null, null, null);
        } else if (!TextUtils.isEmpty(sync_id)) {
            tv.setText("Synced");
            tv.setBackgroundResource(R.drawable.bg_tag_sync_orange);
            tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_sync_refresh), null, null, null);
        } else {
            tv.setText("Offline");
            tv.setBackgroundResource(R.drawable.bg_tag_sync_grey);
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_sync_unsync), null, null, null);
        }
    }


    /**
     * Hides the soft keyboard for the window that holds view, so the view must be attached for its
     * window token to be valid.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Maps setting values to list positions: 2 to 4, 4 to 3, 5 to 2, 10 to 1; any other value
     * gives 0.
     */
    public static int sp_valueTo_i(int sp){
        int sp_i = 0;
        switch (sp) {
            case 2: {
                sp_i = 4;
            }
            break;

            case 4: {
                sp_i = 3;
            }
            break;

            case 5: {
                sp_i = 2;
            }
            break;

            case 10: {
                sp_i = 1;
            }
            break;
        }
        return sp_i;
    }
    /**
     * Inverse of sp_valueTo_i; positions outside 1 to 4 give 0, so an unknown value round-trips to
     * 0.
     */
    public static int sp_iTo_value(int i){
        int sp_value = 0;
        switch (i) {
            case 4: {
                sp_value = 2;
            }
            break;

            case 3: {
                sp_value = 4;
            }
            break;

            case 2: {
                sp_value = 5;
            }
            break;

            case 1: {
                sp_value = 10;
            }
            break;
        }
        return sp_value;
    }
    /**
     * Maps 2, 4, 8 and 16 to positions 0 to 3; an unlisted value also gives 0, the same position
     * as 2, so callers cannot tell them apart.
     */
    public static int acc_valueTo_i(int acc){
        int acc_i = 0;
        switch (acc) {
            case 2: {
                acc_i = 0;
            }
            break;

            case 4: {
                acc_i = 1;
            }
            break;

            case 8: {
                acc_i = 2;
            }
            break;

            case 16: {
                acc_i = 3;
            }
            break;
        }
        return acc_i;
    }

    /**
     * Raptor table: 4, 8, 16 and 30 map to 0 to 3, and unlisted values give 0, like 4.
     */
    public static int acc_valueTo_i_raptor(int acc){
        int acc_i = 0;
        switch (acc) {
            case 4: {
                acc_i = 0;
            }
            break;

            case 8: {
                acc_i = 1;
            }
            break;

            case 16: {
                acc_i = 2;
            }
            break;

            case 30: {
                acc_i = 3;
            }
            break;
        }
        return acc_i;
    }
    /**
     * Inverse of acc_valueTo_i; a position outside 0 to 3 gives 0, which is not one of the listed
     * values.
     */
    public static int acc_iTo_value(int i){
        int acc_value = 0;
        switch (i) {
            case 0: {
                acc_value = 2;
            }
            break;

            case 1: {
                acc_value = 4;
            }
            break;

            case 2: {
                acc_value = 8;
            }
            break;

            case 3: {
                acc_value = 16;
            }
            break;
        }
        return acc_value;
    }

    /**
     * Inverse of acc_valueTo_i_raptor: position 3 gives 30, and positions outside 0 to 3 give 0.
     */
    public static int acc_iTo_value_raptor(int i){
        int acc_value = 0;
        switch (i) {
            case 0: {
                acc_value = 4;
            }
            break;

            case 1: {
                acc_value = 8;
            }
            break;

            case 2: {
                acc_value = 16;
            }
            break;

            case 3: {
                acc_value = 30;
            }
            break;
        }
        return acc_value;
    }

}
