package com.jalralin.instashot.fragment;

/**
 * The single-video picker's name for ErrorFragment.
 */
public class FileErrorDialogFragment extends ErrorFragment {
}
