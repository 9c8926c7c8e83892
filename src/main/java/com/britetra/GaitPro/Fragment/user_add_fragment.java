/*
 * A form screen that creates a new user record or edits an existing one in the Room database. When
 * the arguments carry a non-zero "userId", that user is loaded and the fields are filled in;
 * otherwise the form starts empty. Spinner listeners, the birthday dialog and the image cropper
 * write into fields of this fragment, which the submit button reads. On submit the form is checked
 * and the user is inserted or updated; a newly cropped image is then moved into the "Users"
 * folder, the "profile" and "users" fragments are resumed, and the screen closes.
 */
package com.britetra.GaitPro.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.britetra.GaitPro.Activity.MainActivity;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.birthday_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.userImage_df;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Adapter.SpinnerAdapter;
import com.britetra.GaitPro.Utility.Constant;
import com.britetra.GaitPro.Utility.ImagePickerActivity;
import com.britetra.GaitPro.Utility.Interface.Interface_crop_image;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.Random;

public class user_add_fragment extends Fragment implements Interface_crop_image {

    /**
     * The picker is started from the host activity, so its result goes to the activity; the image
     * reaches this fragment through croppedImage, once the listener is registered in
     * onViewCreated.
     */
    public static final int REQUEST_IMAGE = 100;
    public static final int REQUEST_SAVE_CSV = 105;
	View                 view;
    private PreferenceTools mPref;

	private AppDatabase db;
	private RoundedImageView mUser_image;
	private TextView btn_submit;

	private EditText et_firstname;
	private EditText et_lastname;
	private AppCompatSpinner user_type;
	private AppCompatSpinner user_gender;
	private EditText et_birthday;
	private EditText et_weight;
	private EditText et_height;
	private EditText et_note;
	private ImageView btn_close;

	private File cacheImage;
	private String birthdayString;
	/**
	 * Stays 0 until a birthday is picked or loaded; validation checks the birthday text field, not
	 * this value.
	 */
	private long birthdayLong = 0;
	/**
	 * Set only in croppedImage; decides whether save_userImg runs after the record is written.
	 */
	private boolean userImage_update = false;
	/**
	 * True when the loaded user already has an image name, so that old file can be deleted before
	 * the new one is stored.
	 */
	private boolean hasImage         = false;
	private boolean isMale           = true;
	private boolean isAthlete        = true;
	private boolean isJalali         = false;
	private String userImg_name = null;

	/**
	 * 0 means add mode; after an insert it holds the new record's id, so the image name and
	 * setImage refer to that record.
	 */
	private int userId = 0;
	/**
	 * Kept from the loaded user because the entity built in formValidation is new and lacks it.
	 */
	private String sync_userId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detach a previously inflated view from its old parent.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        // If inflation throws InflateException, the field keeps its earlier value, which is null
        // on first creation, and that is returned.
        try {
            view = inflater.inflate(R.layout.fragment_user_add, container, false);
        } catch (InflateException e) {
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
	    mPref = MainActivity.getPrefTools();
        db = MainActivity.getDb();
	    // isJalali selects the calendar used by every showDate call on this screen.
	    isJalali = db.sysDao().isJalali();

        ((MainActivity)getActivity()).setCropImage_Listener(this);

        // With no arguments, or no "userId" key, getInt yields 0 and the screen stays in add mode.
        Bundle bundle = this.getArguments();
        if (bundle != null)
            userId = bundle.getInt("userId");

        // initView must run first, because getUserData writes into the views it looks up.
        initView();
        if (userId != 0)
	        getUserData(userId);
    }

    private void initView() {
        btn_close = view.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(v -> getFragmentManager().popBackStackImmediate());

        mUser_image = view.findViewById(R.id.user_image);
        mUser_image.setOnClickListener(v -> image_dialogFragment());

        btn_submit = view.findViewById(R.id.btn_submit);
        user_type = view.findViewById(R.id.user_type);
        user_gender = view.findViewById(R.id.user_gender);
	    user_type.setOnItemSelectedListener(mUser_type);
	    user_gender.setOnItemSelectedListener(mUser_gender);
	    // Spinner position 0 means athlete or male; the listeners and getUserData rely on this
	    // order.
	    SpinnerAdapter utAdapter = new SpinnerAdapter(getContext(), Constant.USER_TYPE_ICONS, getResources().getStringArray(R.array.userType));
        SpinnerAdapter ugAdapter = new SpinnerAdapter(getContext(), Constant.GENDER_ICONS, getResources().getStringArray(R.array.gender));
        user_type.setAdapter(utAdapter);
	    user_gender.setAdapter(ugAdapter);

	    et_firstname = view.findViewById(R.id.et_firstname);
	    et_lastname = view.findViewById(R.id.et_lastname);
	    et_birthday = view.findViewById(R.id.et_birthday);
	    et_weight = view.findViewById(R.id.et_weight);
	    et_height = view.findViewById(R.id.et_height);
	    et_note = view.findViewById(R.id.et_note);

	    et_birthday.setOnClickListener(v -> dialogBirthday());
	    btn_submit.setOnClickListener(v -> formValidation());
    }

	private void getUserData(int userId) {
		userEntity user = db.userDao().getUser(userId);
		sync_userId = user.getSync_userId();

		((TextView)view.findViewById(R.id.title)).setText(getString(R.string.user_edit_title));
		btn_submit.setText(getString(R.string.user_edit_btn));

		et_firstname.setText(user.getFirstName());
		et_lastname.setText(user.getLastName());
		et_weight.setText(String.valueOf(user.getWeight()));
		et_height.setText(String.valueOf(user.getHeight()));
		et_note.setText(user.getNote());
		birthdayLong = user.getBirthday();
		birthdayString = PreferenceTools.showDate(birthdayLong, isJalali, true,false);
		et_birthday.setText(birthdayString);
		// Stored codes are 0 or 1, and 0 maps to position 0; for example, gender 1 gives isMale
		// false and selects position 1.
		isAthlete = user.getType()==0;
		isMale = user.getGender()==0;

        user_gender.setSelection(!isMale?1:0);
        user_type.setSelection(!isAthlete?1:0);

		if (user.getImage()!=null) {
			hasImage = true;
			userImg_name = user.getImage();
		}
        PreferenceTools.getUserImage(user.getImage(), user.getGender(), mUser_image, getContext());
	}

	public void dialogBirthday() {
		// The picked date replaces the text, clears any error and is kept in milliseconds for
		// saving.
		birthday_df bsd = new birthday_df(getContext(), birthdayLong, dateToLong -> {
			et_birthday.setText(PreferenceTools.showDate(dateToLong, isJalali, true, false));
            et_birthday.setError(null);
			birthdayLong = dateToLong;
		});
		bsd.show(getActivity().getSupportFragmentManager(), "birthday_dialogFragment");
	}

	public void formValidation() {
        PreferenceTools.hideKeyboardFrom(getContext(), view);
		// Each text field needs at least two characters, and weight and height must be digits
		// only: "7" fails on length, "70" passes, "70.5" fails isDigitsOnly.
		if (et_firstname.length()>1 &&
		    et_lastname.length()>1 &&
		    et_birthday.length()>1 &&
		    et_weight.length()>1 && TextUtils.isDigitsOnly(et_weight.getText().toString()) &&
		    et_height.length()>1 && TextUtils.isDigitsOnly(et_height.getText().toString())) {

			userEntity user = new userEntity();
			// The flags are turned back into codes (athlete or male gives 0). userImg_name is the
			// current stored name, or null if none; a new image is named later, in save_userImg.
			user.newUser(!isAthlete?1:0, !isMale?1:0,
					et_firstname.getText().toString(), et_lastname.getText().toString(), birthdayLong,
					Integer.parseInt(et_weight.getText().toString()), Integer.parseInt(et_height.getText().toString()),
					et_note.getText().toString(), userImg_name);

			addUser(user);

		} else {
			String err = getString(R.string.err_fill_form);
			if (et_firstname.length()<2) et_firstname.setError(err);
			if (et_lastname.length()<2) et_lastname.setError(err);
			if (et_height.length()<=1 || !TextUtils.isDigitsOnly(et_height.getText().toString())) et_height.setError(err);
			if (et_weight.length()<=1 || !TextUtils.isDigitsOnly(et_weight.getText().toString())) et_weight.setError(err);
        }
	}

	/**
	 * The order matters: the record is written first so userId is final, then the image is named
	 * from that id, then the other screens are refreshed, and last the close button pops this
	 * fragment.
	 */
	public void addUser(userEntity user) {
    	if (userId==0) {
			db.userDao().addUser(user);
    		// In add mode userId becomes the value from lastUser, so a second submit updates this
    		// record instead of inserting another.
    		userId = db.userDao().lastUser();
		} else {
		    user.setId(userId);
		    user.setSync_userId(sync_userId);
		    db.userDao().update(user);
        }

    	if (userImage_update) {
		    save_userImg();
        }

		// onResume is called directly on the "profile" and "users" fragments, when present, so
		// they can re-read the changed data.
		Fragment fmP = getActivity().getSupportFragmentManager().findFragmentByTag("profile");
    	if (fmP != null) fmP.onResume();
        Fragment fmL = getActivity().getSupportFragmentManager().findFragmentByTag("users");
        if (fmL != null) fmL.onResume();
        btn_close.performClick();
	}

    private void image_dialogFragment() {
        userImage_df bsd = new userImage_df(getContext(), id -> {
            switch (id) {
                case R.id.btn_camera:
                   launchCameraIntent(); break;
                case R.id.btn_gallery:
                    launchGalleryIntent(); break;
            }
        });
        bsd.show(getActivity().getSupportFragmentManager(), "userImage_dialogFragment");
    }

    /**
     * The camera and gallery intents differ only in the "image_picker_option" extra; both lock the
     * aspect ratio and use REQUEST_IMAGE.
     */
    private void launchCameraIntent() {
        Intent intent = new Intent(getContext(), ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 0);
        intent.putExtra("lock_aspect_ratio", true);
        getActivity().startActivityForResult(intent, REQUEST_IMAGE);
    }

    private void launchGalleryIntent() {
        Intent intent = new Intent(getContext(), ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 1);
        intent.putExtra("lock_aspect_ratio", true);
        getActivity().startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    public void croppedImage(Uri url) {
	    // The cropped file is only previewed and remembered here; it stays where it is until the
	    // form is submitted.
	    cacheImage = new File(url.getPath());
	    Bitmap img = BitmapFactory.decodeFile(cacheImage.getAbsolutePath());
	    mUser_image.setImageBitmap(img);
	    userImage_update = true;
    }

	private void save_userImg() {
		// Without a cropped file on disk, the stored image is left as it is.
		if (cacheImage != null && cacheImage.exists()) {
			if (hasImage) {
				File mainImage = new File(getContext().getExternalFilesDir("Users"), userImg_name);
				if (mainImage.exists()) mainImage.delete();
			}

			// The name is built from the user id and a random number from 0 to 9999; for user 12
			// it might be "profile-12-4821.jpg".
			userImg_name = "profile-" + userId + "-" + (new Random().nextInt(10000)) + ".jpg";
            File mainImage = new File(getContext().getExternalFilesDir("Users"), userImg_name);
			// renameTo moves the cropped file into the "Users" folder instead of copying it.
			cacheImage.renameTo(mainImage);
			Bitmap img = BitmapFactory.decodeFile(mainImage.getAbsolutePath());
			mUser_image.setImageBitmap(img);
			// The entity saved in addUser carried the old name, so the new name is written
			// separately.
			db.userDao().setImage(userId, userImg_name);
            mPref.clearCache(1);
		}
	}

	/**
	 * Both spinner listeners set their flag to true for position 0 and false for any other
	 * position.
	 */
	private AdapterView.OnItemSelectedListener mUser_type = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            isAthlete = position==0;
        }

        @Override public void onNothingSelected(AdapterView<?> parent) { }
    };

    private AdapterView.OnItemSelectedListener mUser_gender = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            isMale = position==0;
        }

        @Override public void onNothingSelected(AdapterView<?> parent) { }
    };

}
