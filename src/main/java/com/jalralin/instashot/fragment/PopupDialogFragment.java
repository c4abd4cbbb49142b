package com.jalralin.instashot.fragment;

import com.jalralin.instashot.fragment.common.BaseDialogFragment;

/**
 * The dialog FragmentFactory.showPopupDialog shows. Nothing in the program opens it and nothing
 * tells what it held, so it brings no content of its own.
 */
public class PopupDialogFragment extends BaseDialogFragment {
}
