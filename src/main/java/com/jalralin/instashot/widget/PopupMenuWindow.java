/*
 * Pop-up menu that lists title and size strings in a ListView, shown either as a drop-down from an
 * anchor or pinned at the bottom right of the screen just above the anchor. Nothing is built until
 * the first show, which inflates the layout and creates the PopupWindow. After that, show toggles:
 * it dismisses the window if it is open and opens it otherwise, and the Back and Menu keys call it
 * to close. While rows bind, the adapter records the widest row. In drop-down mode, a one-time
 * layout listener applies that width and reopens the window so its position uses the final width.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalralin.instashot.R;
import com.jalralin.utils.AppUtils;

public class PopupMenuWindow {
    private View contentView;
    private ListView listView;
    private PopupMenuAdapter adapter;
    private Context context;
    /**
     * Widest row measured before widthMeasured is set. It stays 0 until a row binds.
     */
    private int contentWidth;

    /**
     * titles sets the row count, and sizes is indexed by the same positions, so it needs at least
     * as many entries.
     */
    private String[] titles;
    private String[] sizes;

    private OnItemSelectedListener itemClickListener;
    private ItemBinder bindListener;
    private boolean showAsDropDown;

    private View anchorView;
    PopupWindow popupWindow;
    /**
     * Set by the first layout callback. After that, getView no longer widens contentWidth.
     */
    private boolean widthMeasured;
    private int itemLayoutRes;
    private int popupLayoutRes;

    public PopupMenuWindow(Context context, View anchorView, OnItemSelectedListener listener, ItemBinder bindListener, String[] titles, String[] sizes, int popupLayoutRes, int itemLayoutRes, boolean showAsDropDown) {
        this.context = context;
        this.anchorView = anchorView;
        this.itemClickListener = listener;
        this.bindListener = bindListener;
        this.showAsDropDown = showAsDropDown;
        this.itemLayoutRes = itemLayoutRes;
        this.popupLayoutRes = popupLayoutRes;
        this.titles = titles;
        this.sizes = sizes;
    }

    /**
     * The adapter is created in initView, so this needs an earlier call to show.
     */
    public void updateSizes(String[] sizes) {
        this.sizes = sizes;
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(popupLayoutRes, null);
        listView = (ListView) contentView.findViewById(R.id.listView);
        adapter = new PopupMenuAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(position);
                }
            }
        });
        // This listener reacts to Back on any key action, not only on key down. Both key listeners
        // close the window by calling show(0, 0), which dismisses it when it is showing.
        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    show(0, 0);
                    return true;
                }
                return false;
            }
        });
        // Makes contentView able to take focus in touch mode so its key listener receives Menu and
        // Back.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        show(0, 0);
                        return true;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        show(0, 0);
                        return true;
                    }
                }
                return false;
            }
        });
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(contentView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable lets outside touches dismiss the window, and transparency keeps
        // the layout's own appearance.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show(int xOffset, int yOffset) {
        // Exceptions from creating or showing the window are printed and not rethrown.
        try {
            if (null == popupWindow) {
                initView();
            }
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                if (showAsDropDown) {
                    // The first showAsDropDown below uses whatever width has been measured so far,
                    // which can be 0. This listener removes itself after the first layout, fixes
                    // the width, and reopens the window if it is still showing so the offset is
                    // recomputed.
                    listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                widthMeasured = true;
                                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                                params.width = contentWidth;
                                contentView.setLayoutParams(params);
                                popupWindow.setWidth(contentWidth);

                                if (popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                    if (anchorView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                                        // xOffset - contentWidth puts the popup's right edge
                                        // xOffset pixels from the anchor's left edge. For example,
                                        // an xOffset of 300 and a width of 220 give x = 80, so the
                                        // right edge lands at 300.
                                        popupWindow.showAsDropDown(anchorView, xOffset - contentWidth, yOffset);
                                    } else {
                                        // Right-to-left layouts use a fixed offset of -20 dp
                                        // instead.
                                        popupWindow.showAsDropDown(anchorView, -AppUtils.dpToPx(context, 20), yOffset);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    if (anchorView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                        popupWindow.showAsDropDown(anchorView, xOffset - contentWidth, yOffset);
                    } else {
                        popupWindow.showAsDropDown(anchorView, -AppUtils.dpToPx(context, 20), yOffset);
                    }
                } else {
                    Resources r = context.getResources();
                    float offset = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
                    int[] location = new int[2];
                    anchorView.getLocationOnScreen(location);

                    // With BOTTOM gravity, y is measured up from the screen bottom. On a 1920 px
                    // screen with the anchor top at 1700 and 10 dp = 30 px, y = 1920 - 1700 + 30 =
                    // 250, so the window's bottom sits 30 px above the anchor.
                    popupWindow.showAtLocation(anchorView, Gravity.RIGHT | Gravity.BOTTOM, (int) offset,
                            r.getDisplayMetrics().heightPixels - location[1] + (int) offset);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class PopupMenuAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Shared holder that always points at the row bound last.
         */
        PopupMenuViewHolder holder;

        public PopupMenuAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(itemLayoutRes, null);
            }
            if (convertView.getTag() != null) {
                holder = (PopupMenuViewHolder) convertView.getTag();
            } else {
                holder = new PopupMenuViewHolder();
                holder.contentText = (TextView) convertView.findViewById(R.id.popupmenu_content);
                holder.sizeText = (TextView) convertView.findViewById(R.id.popupmenu_video_size);
                convertView.setTag(holder);
            }
            holder.contentText.setText(titles[position]);
            holder.sizeText.setText(sizes[position]);

            if (bindListener != null) {
                bindListener.bindItem(holder, position);
            }
            // Row width is the sum of both texts' measured widths plus 30 dp of padding. A view
            // not yet laid out measures 0.
            int width = holder.contentText.getMeasuredWidth() + holder.sizeText.getMeasuredWidth() + AppUtils.dpToPx(context, 30);
            if (!widthMeasured) {
                contentWidth = contentWidth > width ? contentWidth : width;
            }
            return convertView;
        }
    }

    public static class PopupMenuViewHolder {
        public TextView contentText;
        public TextView sizeText;
    }

    /**
     * Called after the default texts are set, so an implementation can override them.
     */
    public interface ItemBinder {
        public void bindItem(PopupMenuViewHolder holder, int position);
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(int position);
    }


}
