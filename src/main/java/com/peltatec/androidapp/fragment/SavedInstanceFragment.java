package com.peltatec.androidapp.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Headless retained fragment that holds an activity's saved state outside the system Bundle, so
 * the state survives recreation without going through the binder. One instance per activity,
 * found by its tag.
 */
@SuppressWarnings("deprecation")
public class SavedInstanceFragment extends Fragment {
    private static final String TAG = "SavedInstanceFragment";

    private Bundle instanceBundle = null;

    public SavedInstanceFragment() {
        super();
        setRetainInstance(true);
    }

    /**
     * Finds the activity's instance, adding one when there is none yet. May be called before the
     * activity's super.onCreate and after its state was saved.
     */
    public static SavedInstanceFragment getInstance(FragmentManager fragmentManager) {
        SavedInstanceFragment fragment = (SavedInstanceFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new SavedInstanceFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * Stores the state. Keys already held are overwritten, others are kept.
     */
    public SavedInstanceFragment pushData(Bundle instanceState) {
        if (instanceBundle == null) {
            instanceBundle = instanceState;
        } else {
            instanceBundle.putAll(instanceState);
        }
        return this;
    }

    /**
     * The stored state, or null when nothing was pushed. The state stays stored, so the
     * activity's onCreate and onRestoreInstanceState can both read it (the callers check it for
     * null and then read it again).
     */
    public Bundle popData() {
        return instanceBundle;
    }
}
