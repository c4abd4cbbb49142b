/*
 * Builds the Q&A page from the elements QAndAPresenter passes to showElements. It inflates one row
 * per guide element, with the answers nested under the title, and takes its colours from the
 * presenter through the three colour calls. Each answer is a JSON object whose image and text are
 * looked up as resource names at runtime. The list is rebuilt on every showElements call, so
 * nothing is kept between calls but the views.
 */
package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.instashot.store.element.GuideElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.contract2.StoreElementView;
import com.jalralin.mvp.presenterimpl.QAndAPresenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The Q&A page: the help store's questions (GuideElements), each opening to its answers on a tap;
 * the question whose type the page was opened with starts open. A guide's "image" names a
 * drawable, its "text" a string resource or is the text itself.
 */
public class QAndAFragment extends MvpFragment<StoreElementView, QAndAPresenter> implements StoreElementView {
    /**
     * Holds one inflated row per GuideElement and is emptied at the start of each showElements.
     */
    private ViewGroup listLayout;
    private TextView titleText;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_qa_layout;
    }

    @Override
    protected QAndAPresenter onCreatePresenter(StoreElementView view) {
        return new QAndAPresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listLayout = (ViewGroup) view.findViewById(R.id.qa_list_layout);
        titleText = (TextView) view.findViewById(R.id.qa_title_text);
        view.findViewById(R.id.qa_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentFactory.removeFragment(mActivity, QAndAFragment.class);
            }
        });
    }

    @Override
    public void showElements(List<StoreElement> elementList, int type) {
        // Removing first keeps a second call from adding every row twice.
        listLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (StoreElement element : elementList) {
            // Other element kinds in the list are skipped and get no row.
            if (!(element instanceof GuideElement)) {
                continue;
            }
            GuideElement guideElement = (GuideElement) element;
            View itemView = inflater.inflate(R.layout.item_qa_layout, listLayout, false);
            ((TextView) itemView.findViewById(R.id.qa_item_title)).setText(guideElement.title);
            // Declared final so each title's listener toggles only its own block of answers.
            final ViewGroup guidesLayout = (ViewGroup) itemView.findViewById(R.id.qa_item_guides);
            addGuides(inflater, guidesLayout, guideElement.guides);
            // Only rows whose type equals the type argument start open. If none match, every row
            // starts closed.
            guidesLayout.setVisibility(guideElement.type == type ? View.VISIBLE : View.GONE);
            itemView.findViewById(R.id.qa_item_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guidesLayout.setVisibility(guidesLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            listLayout.addView(itemView);
        }
    }

    /**
     * Adds one view per JSON object in guides. A null array adds none, and entries that are not
     * objects are skipped.
     */
    private void addGuides(LayoutInflater inflater, ViewGroup guidesLayout, JSONArray guides) {
        if (guides == null) {
            return;
        }
        for (int i = 0; i < guides.length(); i++) {
            JSONObject guide = guides.optJSONObject(i);
            if (guide == null) {
                continue;
            }
            View guideView = inflater.inflate(R.layout.item_qa_guide_layout, guidesLayout, false);
            // getIdentifier returns 0 when no drawable has that name, and then the image view
            // keeps the visibility the layout gives it.
            int imageId = getResources().getIdentifier(guide.optString("image"), "drawable", mContext.getPackageName());
            if (imageId != 0) {
                ImageView imageView = (ImageView) guideView.findViewById(R.id.qa_guide_image);
                imageView.setImageResource(imageId);
                imageView.setVisibility(View.VISIBLE);
            }
            String text = guide.optString("text");
            // A text that names a string resource shows that resource's value. Any other text is
            // shown as written.
            int textId = getResources().getIdentifier(text, "string", mContext.getPackageName());
            ((TextView) guideView.findViewById(R.id.qa_guide_text)).setText(textId != 0 ? getString(textId) : text);
            guidesLayout.addView(guideView);
        }
    }

    @Override
    public void setTitleColor(int colorId) {
        // Colours arrive as resource ids and are resolved here. These calls go through getView(),
        // so they need the view to exist.
        getView().findViewById(R.id.qa_title_layout).setBackgroundColor(ContextCompat.getColor(mContext, colorId));
    }

    @Override
    public void setBackgroundColor(int colorId) {
        getView().setBackgroundColor(ContextCompat.getColor(mContext, colorId));
    }

    @Override
    public void setTextColor(int colorId) {
        titleText.setTextColor(ContextCompat.getColor(mContext, colorId));
    }
}
