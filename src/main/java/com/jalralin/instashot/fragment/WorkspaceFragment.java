/*
 * Lists the saved draft files the presenter sends through showDraftFiles, with an empty view when
 * there are none. A tap on a row shows the progress view and asks the presenter to open the draft
 * at that position; the presenter then calls onWorkspaceOpened, which hands over to MainActivity's
 * editor. The delete button on a row first has the presenter delete that draft, then removes the
 * row from the display. Positions are shared between the adapter and the presenter, so both must
 * index the same list in the same order.
 */
package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.instashot.MainActivity;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.mvp.contract2.WorkspaceView;
import com.jalralin.mvp.presenterimpl.WorkspacePresenter;

import java.io.File;
import java.util.List;

/**
 * The home screen's list of saved drafts: a tap opens one in the editor, "delete" removes its file.
 */
public class WorkspaceFragment extends MvpFragment<WorkspaceView, WorkspacePresenter> implements WorkspaceView {
    private View mEmptyView;
    private View mProgressView;
    private DraftAdapter mAdapter;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_workspace_layout;
    }

    @Override
    protected WorkspacePresenter onCreatePresenter(WorkspaceView view) {
        return new WorkspacePresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmptyView = view.findViewById(R.id.workspace_empty);
        mProgressView = view.findViewById(R.id.workspace_progress);
        RecyclerView recyclerView = view.findViewById(R.id.workspace_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new DraftAdapter();
        // The adapter position is passed straight to the presenter as an index; a tap on the third
        // row opens draft 2.
        mAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            setLoading(true);
            mPresenter.openWorkspace(position);
        });
        mAdapter.setOnItemChildClickListener((adapter, itemView, position) -> {
            // The presenter removes the file from the list the adapter shows.
            mPresenter.deleteWorkspace(position);
            // This must run after deleteWorkspace, when the list is already one shorter. Deleting
            // row 2 of 5 leaves 4 rows, and rows 3 and 4 shift up to 2 and 3.
            mAdapter.notifyItemRemoved(position);
            // This checks the adapter's data after the removal, so deleting the last draft brings
            // the empty view back.
            mEmptyView.setVisibility(mAdapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void showDraftFiles(List<File> draftFiles) {
        // Replaces every row at once; draftFiles must not be null, since isEmpty is called on it
        // below.
        mAdapter.setNewData(draftFiles);
        mEmptyView.setVisibility(draftFiles.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoading(boolean loading) {
        mProgressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(boolean error, String tips, int launchType) {
        if (error) {
            // Shows nothing when error is false; an empty tips falls back to draft_corrupted, and
            // a null one would throw.
            Toast.makeText(mContext, tips.isEmpty() ? getString(R.string.draft_corrupted) : tips, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWorkspaceOpened() {
        ((MainActivity) mActivity).openDraftInEditor();
    }

    /**
     * One row per draft file: its name and a delete button.
     */
    private static class DraftAdapter extends BaseQuickAdapter<File, BaseViewHolder> {
        DraftAdapter() {
            // Starts with no rows; rows appear only through setNewData.
            super(R.layout.item_workspace_layout, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, File item) {
            // Registering the delete button routes its taps to the item-child listener instead of
            // the row click, so a delete tap does not also open the draft.
            helper.setText(R.id.draft_name, FileUtils.getFileName(item.getPath()))
                    .addOnClickListener(R.id.draft_delete);
        }
    }
}
