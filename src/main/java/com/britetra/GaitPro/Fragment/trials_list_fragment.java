/*
 * Lists every trial stored in the Room database and opens the chosen one in trial_fragment.
 * onViewCreated gets the database and builds the list in initView, and onResume posts upDateList,
 * which reloads all trials and shows an empty-state view when there are none. trial_fragment calls
 * this fragment's onResume through the trials_list tag after deleting, editing or uploading, so
 * the list is reloaded then as well.
 */
package com.britetra.GaitPro.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetra.GaitPro.Activity.MainActivity;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Adapter.TrialsAdapter;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.trialEntity;

import java.util.ArrayList;
import java.util.List;

public class trials_list_fragment  extends Fragment
{

    private final Handler mHandler = new Handler ( );

    View view;

    private String prevFragment;
    private Activity mContext;
    private AppDatabase db;
    private TrialsAdapter mAdapter;
    private RecyclerView rv;
    private List<trialEntity> rowList = new ArrayList<>();


    @Override
    public void onAttach (Context context)
    {
        super.onAttach(context);

        // update contxt with activity context
        mContext = (Activity) context;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The last two arguments ensure LayoutParams are inflated properly.
        if (view != null)
        {
            ViewGroup parent = (ViewGroup) view.getParent ( );
            if (parent != null)
                parent.removeView(view);
        }
        try
        {
            // If inflation fails, the previous view, or null on the first call, is returned.
            view = inflater.inflate(R.layout.fragment_trials_list, container, false);
        }
        catch (InflateException e)
        {
            Log.e ("BriteTra", "onCreateView: " + e.getMessage ( ));
        }

        return view;
    }


    @Override
    public void onViewCreated (View view, Bundle savedInstanceState)
    {
        super.onViewCreated (view, savedInstanceState);

        db = AppDatabase.getInstance (getContext ( ));


        initView ( );

    }


    private void initView ( )
    {

        // New recordings are started by MainActivity, not by this fragment.
        view.findViewById (R.id.new_record).setOnClickListener (v -> MainActivity.btn_record ( ));


        rv = view.findViewById (R.id.list);

        // The adapter starts with the empty rowList; rows arrive through upDateList.
        mAdapter = new TrialsAdapter(getContext ( ), rowList, new TrialsAdapter.trialsEventHandler ( )
        {
            @Override
            public void viewTrial (trialEntity trial)
            {
                // trial options

                Log.e ("BriteTra", "viewTrial: " + trial.getName ( ));

                // trial_fragment requires trialId in its arguments and reads prevFragment, set
                // here to "profile".
                Bundle bundle = new Bundle();
                bundle.putInt ("trialId", trial.getId ( ));
                bundle.putString ("prevFragment", "profile");

                Fragment trialFragment = new trial_fragment();
                trialFragment.setArguments (bundle);

                // The trial view is added over this list instead of replacing it, and goes on the
                // back stack so its close button can pop back here.
                getActivity ( ).getSupportFragmentManager ( ).beginTransaction ( ).add (R.id.fm_body, trialFragment, "trial_fragment").addToBackStack ("trial_fragment").commit();


            }

            @Override
            public void deleteTrial (int position, int trialId)
            {
            }

        });

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager (getContext ( ));
        rv.setLayoutManager (mLayoutManager);
        rv.setItemAnimator (new DefaultItemAnimator ( ));
        rv.setAdapter (mAdapter);

    }


    private void upDateList ( )
    {

        // Loads every trial, not just those of one user.
        rowList = db.trialDao ( ).getAll_Trials ( );
        Log.e ("BriteTra", "Users number: " + rowList.size ( ));

        mAdapter.updateAdapterData (rowList);
        mAdapter.notifyDataSetChanged ( );

        view.findViewById (R.id.empty).setVisibility ((rowList.size ( ) > 0 ? View.GONE : View.VISIBLE));

    }

    @Override
    public void onResume ( )
    {
        super.onResume ( );
        Log.e ("onResume", "yes");
        // Posted so the reload runs after the current lifecycle step; onDestroy removes it if it
        // is still pending.
        mHandler.post (( ) -> upDateList ( ));
    }

    @Override
    public void onDestroy ( )
    {
        super.onDestroy ( );

        Log.e ("BriteTra", "onDestroy");

        mHandler.removeCallbacksAndMessages (null);

    }


}
