package com.jalralin.mvp.presenter;

/**
 * The contract the owner of a recent-audio list (SelectionPresenter) gives it; it asks nothing of
 * the owner.
 */
public interface ClipThumbnails extends BaseContract {
}
