/*
 * Requests Android runtime permissions through a fluent builder: with chooses the activity,
 * permission sets the list, constantRequest turns on retrying, and request runs it. If every
 * permission is already granted the callback fires at once; otherwise a headless
 * PermissionFragment is added, asks the system for the missing ones, and reports the result
 * through one of the two callback methods before removing itself. The fragment receives its list,
 * retry flag and callback by direct field assignment before it is added.
 */
package com.zensatra.common.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 动态权限请求：未授予的权限交给一个隐藏的 Fragment 申请，每次请求只回调一次
 */
public final class XXPermissions {
    private static final String FRAGMENT_TAG = "permission_fragment";
    private final Activity mActivity;
    /**
     * Replaced, not appended, by each permission call, so only the last call's list is requested.
     */
    private List<String> mPermissions = new ArrayList<>();
    private boolean mConstant;

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    /**
     * 被拒绝但仍可再次申请的权限会一直申请
     */
    public XXPermissions constantRequest() {
        mConstant = true;
        return this;
    }

    public XXPermissions permission(String... permissions) {
        mPermissions = new ArrayList<>(Arrays.asList(permissions));
        return this;
    }

    /**
     * Must be called on the main thread because it may commit a fragment transaction and may call
     * the callback synchronously.
     */
    public void request(OnPermission callback) {
        List<String> denied = getDenied(mActivity, mPermissions);
        // Fast path: nothing missing, so the callback gets the full list with all set to true and
        // no fragment is created.
        if (denied.isEmpty()) {
            callback.hasPermission(mPermissions, true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.mAll = mPermissions;
        fragment.mConstant = mConstant;
        fragment.mCallback = callback;
        // The fragment has no view and is found only by its tag; commitAllowingStateLoss lets the
        // add go through even after the activity has saved its state.
        mActivity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public static boolean isHasPermission(Context context, String... permissions) {
        return getDenied(context, Arrays.asList(permissions)).isEmpty();
    }

    /**
     * Returns, in input order, each permission that checkSelfPermission reports as not granted; an
     * empty input gives an empty list.
     */
    private static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * 接收权限申请结果的隐藏 Fragment
     */
    public static class PermissionFragment extends Fragment {
        /**
         * Fixed code used to ignore results from requests this fragment did not make.
         */
        private static final int REQUEST_CODE = 0x5A;
        List<String> mAll;
        boolean mConstant;
        OnPermission mCallback;
        /**
         * Collects denials across every retry round, so a permission denied in the first round is
         * still reported after later rounds.
         */
        private final List<String> mDenied = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recomputes the missing set when the fragment is created, so only ungranted
            // permissions go to the system dialog.
            List<String> denied = getDenied(getActivity(), mAll);
            requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<String> retry = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // In constant mode a denied permission is asked for again only while the
                    // system would still show a rationale for it; otherwise it is recorded as
                    // denied.
                    if (mConstant && shouldShowRequestPermissionRationale(permissions[i])) {
                        retry.add(permissions[i]);
                    } else {
                        mDenied.add(permissions[i]);
                    }
                }
            }
            if (!retry.isEmpty()) {
                // Starts another round with just the retry list; this result call ends without
                // reporting.
                requestPermissions(retry.toArray(new String[0]), REQUEST_CODE);
                return;
            }
            // The fragment removes itself before reporting, so each request produces at most one
            // callback.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // Granted is every requested permission minus the denied ones; for example, all
            // [CAMERA, STORAGE] and denied [STORAGE] gives hasPermission([CAMERA], false).
            List<String> granted = new ArrayList<>(mAll);
            granted.removeAll(mDenied);
            if (!granted.isEmpty()) {
                mCallback.hasPermission(granted, mDenied.isEmpty());
                return;
            }
            boolean never = false;
            for (String permission : mDenied) {
                // never becomes true if any denied permission no longer has a rationale shown,
                // which marks it as permanently refused.
                never |= !shouldShowRequestPermissionRationale(permission);
            }
            mCallback.noPermission(mDenied, never);
        }
    }
}
