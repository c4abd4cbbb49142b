package com.jalralin.instashot.fragment;

/**
 * The wait dialog under the name FragmentFactory.showProgressDialog uses; it is shown under
 * LoadingDialogFragment's tag, so it is the same dialog.
 */
public class ProgressDialogFragment extends LoadingDialogFragment {
}
