/*
 * Runs the screen for adding or editing a text item laid over a video. onCreate calls
 * startTextEditing, which picks the item at previousItemIndex or gets or creates one, selects it
 * and connects the shared EditText to it. As the user types, the TextWatcher copies each change
 * into the item and turns the view's controls on or off. onApply saves the item's state, style
 * preferences and recent font, then posts an ItemEvent. onBackPressed rolls an existing item back
 * to its snapshot, or deletes an item that was created in this session. isNewItem and
 * previousItemIndex decide which item is edited and what happens when the screen closes.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.event.ItemEvent;
import com.jalralin.exception.RenderSizeIllegalException;
import com.jalralin.graphicproc.GraphicProcSettings;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.entity.TextStyle;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.GlobalState;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.store.StoreEffectState;
import com.jalralin.instashot.store.billing.PurchasePrefs;
import com.jalralin.instashot.store.element.FontElement;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.mvp.view.TextEditView;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.ViewUtils;
import com.crashlytics.android.Crashlytics;

import java.util.List;

public class VideoTextPresenter extends MultipleClipEditPresenter<TextEditView>
    implements View.OnKeyListener, View.OnTouchListener, TextView.OnEditorActionListener {

  /**
   * Index among the text items of the item last edited, kept across state saves. A value that
   * yields no text item makes startTextEditing fall back to getOrCreateTextItem.
   */
  private int previousItemIndex = -1;
  /**
   * Set in onCreate when no selected index was restored. It makes back delete the item and makes
   * apply reset the item's start time and duration.
   */
  private boolean isNewItem = false;
  /**
   * Read only from the saved-instance bundle in onCreate. Without a bundle it stays -1, so the
   * screen then always treats the item as new.
   */
  private int selectedItemIndex = -1;

  private EditText editText;

  private final StoreEffectState textStyleStore;
  /**
   * The EditText's right-hand compound drawable. onTouch sets level 1 while its clear area is
   * pressed and level 0 when the press ends.
   */
  private LevelListDrawable editRestDrawable;
  /**
   * Position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
   */
  private float touchDownX;
  private float touchDownY;

  public VideoTextPresenter(TextEditView view, EditText editText) {
    super(view);
    this.editText = editText;
    // Index 2 of getCompoundDrawables is the right-hand drawable. The cast requires the layout to
    // place a LevelListDrawable there.
    editRestDrawable = (LevelListDrawable) editText.getCompoundDrawables()[2];
    ViewUtils.setVisibleOrGone(editText, true);
    textStyleStore = StoreEffectState.getInstance();
  }

  @Override
  public void onCreate(Intent intent, Bundle savedInstanceState, Bundle viewExtras) {
    super.onCreate(intent, savedInstanceState, viewExtras);

    if (savedInstanceState != null) {
      selectedItemIndex = savedInstanceState.getInt("Key.Selected.Text.Index", -1);
    }
    if (selectedItemIndex == -1) {
      isNewItem = true;
    }

    if (isNewItem) {
      itemManager.resetSelection();
    }

    view.setProgressVisible(true);

    videoPlayer.pause();
    // A restored session seeks back to its saved position. A fresh one clears the style store so
    // choices from an earlier session do not carry over.
    if (restoring) {
      seekTo(restorePositionUs, true, true);
    } else {
      textStyleStore.clear();
    }

    // 修改文本相关信息
    startTextEditing();

    // 清除emoji item的selection
    itemManager.setEmojiItemsVisible(false);

    // startTextEditing has just selected a text item, and this line relies on that because the result
    // is used without a null check.
    TextItem curTextItem = itemManager.getCurrentTextItem();
    // Loads the item's current style into the store, then sets the store's name from the saved
    // color preference.
    textStyleStore.restoreFrom(curTextItem.getTextProperty());
    textStyleStore.setName(AppPreferences.getSelectedNormalColor(context));

    // The snapshot taken here is what onBackPressed restores. It is not taken again while
    // restoring.
    if (!restoring) {
      if (ItemTypes.isTextItem(curTextItem)) {
        curTextItem.saveState();
      }
    }

    // 检测文本是否为空
    boolean hasText = ItemTypes.hasCustomText(curTextItem);
    view.setEnabledState(hasText);
    view.setStyleButtonEnabled(hasText);
    view.setLocked(hasText);
    view.notifyItemChanged(1);
  }

  /**
   * Applies the alignment only to an item that has custom text. An item still showing its
   * placeholder is left alone and the view is not updated.
   */
  public void setAlignment(Layout.Alignment alignment) {
    if (alignment == null || editText == null) {
      return;
    }

    TextItem TextItem = itemManager.getCurrentTextItem();
    if (ItemTypes.hasCustomText(TextItem)) {
      TextItem.setAlignment(alignment);
    } else {
      return;
    }

    view.setAlignment(editText.getLineCount(), alignment);
    view.notifyItemChanged(1);
  }

  /**
   * Stores the item's color, the enum name of its alignment and its font name under fixed
   * preference keys.
   */
  private void saveTextStyle(TextItem TextItem) {
    AppPreferences.getPreferences(context)
        .edit()
        .putInt("KEY_TEXT_COLOR", TextItem.getTextColor())
        .putString("KEY_TEXT_ALIGNMENT", TextItem.getAlignment().toString())
        .putString("KEY_TEXT_FONT", TextItem.getFontName())
        .apply();
  }

  /**
   * Reuses the item at selectedItemIndex only when editing an existing item and that slot holds a
   * TextItem. Otherwise it builds a placeholder item sized to the render size, adds it to both the
   * item and timeline managers, and selects it.
   */
  private TextItem getOrCreateTextItem(Context context) {
    TextItem TextItem = null;
    if (!isNewItem && selectedItemIndex != -1) {
      BaseItem item = itemManager.getItemAt(selectedItemIndex);
      if (item instanceof TextItem) {
        TextItem = (TextItem) item;
      }
    }

    if (TextItem == null) {
      final ImageSize renderSize = getRenderSize();
      TextItem = new TextItem(context);
      TextItem.setText(TextItem.getSpaceText());
      TextItem.setAutoResizeEnabled(true);
      TextItem.setLayoutWidth(renderSize.getWidth());
      TextItem.setLayoutHeight(renderSize.getHeight());
      TextItem.setHasBackground(true);
      TextItem.refreshStyle();
      // The start time falls back from the player position to restorePositionUs to 0. For example,
      // a position of 0 with a restore value of 2,000,000 gives 2,000,000. The duration is fixed
      // at 4,000,000 in the same units.
      TextItem.startTime =
          videoPlayer.getCurrentPosition() > 0
              ? videoPlayer.getCurrentPosition()
              : restorePositionUs > 0 ? restorePositionUs : 0;
      TextItem.trimStart = 0;
      TextItem.duration = 4000000L;
      view.setCurrentPosition(videoPlayer.getCurrentPosition());
      itemManager.addItem(TextItem);
      timelineManager.addItem(TextItem);
      itemManager.selectItem(TextItem);
    }

    return TextItem;
  }

  /**
   * A width or height of zero or less counts as invalid, so an empty Rect fails this test.
   */
  private boolean isRectInvalid(Rect rect) {
    return rect.width() <= 0 || rect.height() <= 0;
  }

  /**
   * When the global screen rect is unusable, this logs a non-fatal report and falls back to
   * getPreviewRect, whose result is used as is.
   */
  private ImageSize getRenderSize() {
    Rect screenRect = GlobalState.screenRect;
    if (isRectInvalid(screenRect)) {
      String message = "Render size illegal, " + screenRect;
      Throwable exception = new RenderSizeIllegalException(message);
      AppLog.logError("VideoTextPresenter", exception.getMessage());
      Crashlytics.logException(exception);
      screenRect = getPreviewRect();
    }
    return new ImageSize(screenRect.width(), screenRect.height());
  }

  /**
   * Editing stops first, which removes the watcher so the item no longer follows the EditText
   * while it is restored or deleted.
   */
  @Override
  public boolean onBackPressed() {
    if (editText != null) {
      editText.clearFocus();
    }

    stopTextEditing();

    // 关闭界面时，对文本进行回复处理
    TextItem curTextItem = itemManager.getCurrentTextItem();
    // A new item is discarded. An existing one is rolled back to the snapshot from onCreate, and
    // checkTextNotEmpty then deletes it if that snapshot has no custom text.
    if (isNewItem) {
      deleteItem(curTextItem);
    } else {
      if (ItemTypes.isTextItem(curTextItem)) {
        // 恢复item数据
        curTextItem.restoreState();
        curTextItem.relayout();
      }

      checkTextNotEmpty();

      // The listener removes itself on its first call, so the timeline refresh is posted only
      // once, after the next layout pass.
      final ViewTreeObserver observer = view.getContentView().getViewTreeObserver();
      observer.addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

              final ViewTreeObserver obs = view.getContentView().getViewTreeObserver();
              obs.removeOnGlobalLayoutListener(this);
              timelineManager.postAfterRefresh(null);
            }
          });
    }

    view.removeFragment(VideoTextFragment.class);
    return true;
  }

  @Override
  public boolean onApply() {
    // If pro styles are chosen without a subscription, apply is refused: the view refreshes its
    // text, false is returned and editing stays open.
    if (shouldShowUnlock()) {
      dismissEditViewUnlock();
      return false;
    }

    if (editText != null) {
      editText.clearFocus();
    }

    stopTextEditing();

    TextItem TextItem = itemManager.getCurrentTextItem();
    if (ItemTypes.isTextItem(TextItem)) {
      // Saving state after the edits makes them the new baseline for later restores. The style,
      // font and text property are also stored as defaults.
      TextItem.saveState();
      saveTextStyle(TextItem);
      saveRecentFont();
      GraphicProcSettings.setTextProperty(context, TextItem.getTextProperty());
    }

    // When the text is empty, checkTextNotEmpty has already deleted the item, so no event is
    // posted.
    if (checkTextNotEmpty()) {
      if (isNewItem) {
        TextItem.startTime =
            videoPlayer.getCurrentPosition() > 0
                ? videoPlayer.getCurrentPosition()
                : restorePositionUs > 0 ? restorePositionUs : 0;
        TextItem.trimStart = 0;
        TextItem.duration = 4000000L;
      }

      EventBusUtils.getInstance()
          .post(
              new ItemEvent(
                  itemManager.indexOfItemInItems(TextItem), TextItem, false, restoring));
    }

    onRelease(null);

    view.notifyItemChanged(1);
    return true;
  }

  private void dismissEditViewUnlock() {
    view.refreshText();
  }

  /**
   * Unlock is needed only when the store holds pro names and the user is not subscribed.
   * canProcess uses the same test.
   */
  private boolean shouldShowUnlock() {
    return !PurchasePrefs.isProSubscribed(context) && textStyleStore.hasProNames();
  }

  /**
   * Lifts the item-manager touch and enable limits, detaches this presenter's listeners from the
   * shared EditText and hides the field.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    stopTextEditing();
    itemManager.setIgnoringTouch(false);
    itemManager.setAllItemsEnabled(true);

    editText.setOnTouchListener(null);
    editText.setOnEditorActionListener(null);
    ViewUtils.setVisibleOrGone(editText, false);
  }

  public void startTextEditing() {
    // The lookup uses previousItemIndex, and any result that is not a text item sends control to
    // getOrCreateTextItem.
    TextItem TextItem = (TextItem) itemManager.getTextItemAt(previousItemIndex);
    if (!ItemTypes.isTextItem(TextItem)) {
      TextItem = getOrCreateTextItem(context);
    }

    itemManager.selectItem(TextItem);
    previousItemIndex = itemManager.indexOfTextItem(TextItem);

    // 显示文字键盘、编辑框
    if (ItemTypes.isTextItem(TextItem) && view != null && editText != null) {
      // The watcher is removed before setText so that loading the item's text does not feed back
      // into the item through onTextChanged. It is added again below.
      editText.removeTextChangedListener(textWatcher);
      String text = TextItem.getText();
      // A placeholder text shows as an empty field, with the placeholder moved into the hint.
      editText.setText(TextUtils.equals(text, TextItem.getSpaceText()) ? "" : text);
      editText.setHint(TextItem.getSpaceText());
      editText.setTypeface(ViewUtils.getMediumTypeface(context));
      editText.setSelection(editText.length());
      editText.requestFocus();
      cn.dreamtobe.kpswitch.util.KeyboardUtil.showKeyboard(editText);
      editText.setOnTouchListener(this);
      editText.setOnEditorActionListener(this);
      editText.addTextChangedListener(textWatcher);
      itemManager.setTextItemsEnabled(true);
      itemManager.setEmojiItemsEnabled(false);
      // Passes 1 or 0 in the slot where other calls pass a line count or text length, so here only
      // whether text exists matters.
      view.setAlignment(ItemTypes.hasCustomText(TextItem) ? 1 : 0, TextItem.getAlignment());
      view.notifyItemChanged(1);
    }
  }

  /**
   * Safe to call more than once, because removing a TextWatcher that is not registered has no
   * effect on a TextView.
   */
  public void stopTextEditing() {
    editText.clearFocus();
    editText.removeTextChangedListener(textWatcher);
    cn.dreamtobe.kpswitch.util.KeyboardUtil.hideKeyboard(editText);
    if (view != null) {
      view.notifyItemChanged(1);
    }
  }

  /**
   * The Done action ends editing but returns false, so the IME's default handling still runs.
   */
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (editText != null && editText.equals(v)) {
      // 按完成键
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        stopTextEditing();
      }
    }
    return false;
  }

  /**
   * Always returns false, so every key event goes on to default handling.
   */
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    TextItem TextItem = itemManager.getCurrentTextItem();
    if (!ItemTypes.isTextItem(TextItem) || view == null) {
      return false;
    }

    // 按删除键或返回键
    if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_BACK) {
      if (TextUtils.equals(TextItem.getText(), TextItem.getSpaceText())) {
      }
    }

    return false;
  }

  /**
   * Deletes the current item and returns false when it has no custom text, for example only its
   * placeholder. Otherwise it refreshes the view and returns true.
   */
  public boolean checkTextNotEmpty() {
    // 如果编辑框为空, 放弃保存
    TextItem TextItem = itemManager.getCurrentTextItem();
    if (!ItemTypes.hasCustomText(TextItem)) {
      deleteItem(TextItem);
      return false;
    }

    if (view != null) {
      view.notifyItemChanged(1);
    }

    return true;
  }

  @Override
  public void onSaveState(Bundle outState) {
    super.onSaveState(outState);
    // Persists which text item was being edited, so onRestoreState and then startTextEditing
    // select it again.
    outState.putInt("mPreviousItemIndex", previousItemIndex);
  }

  @Override
  public void onRestoreState(Bundle savedState) {
    super.onRestoreState(savedState);
    previousItemIndex = savedState.getInt("mPreviousItemIndex", -1);
  }

  /**
   * The watcher calls this with autoResize true only when the field is empty, which resets the
   * item's text to its placeholder. Non-empty text keeps the item's own text.
   */
  public void updateTextState(final boolean hasBackground, boolean autoResize) {
    TextItem TextItem = itemManager.getCurrentTextItem();
    if (!ItemTypes.isTextItem(TextItem) || view == null) {
      return;
    }

    TextItem.setAutoResizeEnabled(autoResize);
    TextItem.setHasBackground(hasBackground);
    TextItem.setText(autoResize ? TextItem.getSpaceText() : TextItem.getText());
    int textColor = TextItem.getTextColor();
    TextItem.setTextColor(autoResize && textColor == -1 ? -1 : textColor);

    TextItem.relayout();
    view.notifyItemChanged(1);
  }

  private final TextWatcher textWatcher =
      new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          TextItem TextItem = itemManager.getCurrentTextItem();
          if (!ItemTypes.isTextItem(TextItem) || view == null) {
            return;
          }
          // Each change writes the whole field text into the item and lays it out again.
          TextItem.setText(s.toString());
          TextItem.relayout();
          view.notifyItemChanged(1);
        }

        @Override
        public void afterTextChanged(Editable s) {
          TextItem TextItem = itemManager.getCurrentTextItem();
          if (s == null || editText == null || view == null) {
            AppLog.logError("VideoTextPresenter", "s == null || mEditText == null || mView == null");
            return;
          }

          if (!ItemTypes.isTextItem(TextItem)) {
            AppLog.logError("VideoTextPresenter", "curTextItem is not TextItem");
            return;
          }

          // An empty field (length 0) puts the item back on its placeholder with auto-resize. Any
          // text turns auto-resize off. Deleting the last character gives updateTextState(true,
          // true).
          updateTextState(true, s.length() <= 0);

          view.setStyleButtonEnabled(s.length() > 0);
          view.setEnabledState(s.length() > 0);
          view.setLocked(s.length() > 0);

          view.setAlignment(s.length(), TextItem.getAlignment());
        }
      };

  /**
   * The clear area sits at the right edge, as wide as the drawable and as tall as it, centred
   * vertically. For example, a 400x100 view with a 40x40 drawable gives x between 360 and 400 and
   * y between 30 and 70, bounds excluded.
   */
  @Override
  public boolean onTouch(View view, MotionEvent event) {
    if (editRestDrawable == null) {
      AppLog.logError("VideoTextPresenter", "mEditRestDrawable == null");
      return false;
    }

    final int viewWidth = view.getWidth();
    final int viewHeight = view.getHeight();
    final int drawableWidth = editRestDrawable.getIntrinsicWidth();
    final int drawableHeight = editRestDrawable.getIntrinsicHeight();

    final int rectLeft = viewWidth - drawableWidth;
    final int rectRight = viewWidth;
    final int rectTop = viewHeight / 2 - drawableHeight / 2;
    final int rectBottom = rectTop + drawableHeight;

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchDownX = event.getX();
        touchDownY = event.getY();
        if (touchDownX > rectLeft && touchDownX < rectRight) {
          if (touchDownY > rectTop && touchDownY < rectBottom) {
            if (editRestDrawable.getLevel() != 1) {
              editRestDrawable.setLevel(1);
            }
          }
        }
        break;
      case MotionEvent.ACTION_UP:
        float x = event.getX();
        float y = event.getY();

        if (editRestDrawable.getLevel() != 0) {
          editRestDrawable.setLevel(0);
        }

        // 断定为滑动事件
        if (x - touchDownX > drawableWidth || (y - touchDownY > drawableHeight)) {
          break;
        }

        if (x > rectLeft && x < rectRight) {
          if (y > rectTop && y < rectBottom) {
            // Clearing fires the watcher, which turns the item back into a placeholder.
            editText.getText().clear();
          }
        }
        break;
      case MotionEvent.ACTION_MOVE:
        break;
    }
    // Returns false so the EditText still handles the touch itself, for cursor placement and
    // focus.
    return false;
  }

  public void deleteTextItemAt(int selectedItemIndex) {
    view.removeFragment(VideoTextFragment.class);
    deleteItem(itemManager.getTextItemAt(selectedItemIndex));
  }

  /**
   * Removes the item from both the item manager and the timeline. While restoring, a timeline
   * refresh is also posted after the next layout. A null item only refreshes the view.
   */
  private void deleteItem(BaseItem incomingItem) {
    if (incomingItem != null) {
      if (restoring) {
        final ViewTreeObserver observer = view.getContentView().getViewTreeObserver();
        observer.addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                final ViewTreeObserver obs = view.getContentView().getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
                timelineManager.postAfterRefresh(null);
              }
            });
      }
      itemManager.deleteItem(incomingItem);
      timelineManager.removeItem((VideoClipInfo) incomingItem);
    }
    view.notifyItemChanged(1);
  }

  @Override
  public void onLayoutChanged(int oldWidth, int oldHeight, int newWidth, int newHeight) {
    super.onLayoutChanged(oldWidth, oldHeight, newWidth, newHeight);
    if (oldWidth == 3 && videoPlayer != null) {
      videoPlayer.pause();
    }
  }

  /**
   * Returns 0, not -1, when no text item is current.
   */
  public int getCurrentItemIndex() {
    TextItem item = itemManager.getCurrentTextItem();
    if (item != null) {
      return itemManager.indexOfTextItem(item);
    }
    return 0;
  }

  @Override
  protected boolean canProcess() {
    return !shouldShowUnlock();
  }

  @Override
  public String getTag() {
    return "VideoTextPresenter";
  }

  /**
   * Moves the chosen font to the end of the recent list. When the font is absent and the list
   * holds 20 entries, index 0 is dropped first, so the list stays at 20. Matching relies on
   * ReferenceFile equality. The selected path and name are then reset to empty, so the font is
   * recorded once per choice.
   */
  private void saveRecentFont() {
    String fontPath = AppPreferences.getSelectedFontPath(context);
    String fontName = AppPreferences.getSelectedFontName(context);
    if (fontPath.isEmpty() || fontName.isEmpty()) {
      return;
    }

    FontElement.ReferenceFile referenceFile = new FontElement.ReferenceFile(fontPath, fontName);
    if (!TextUtils.isEmpty(fontPath)) {
      List<FontElement.ReferenceFile> recentFonts = AppPreferences.getRecentFonts(context);
      if (recentFonts.contains(referenceFile)) {
        recentFonts.remove(recentFonts.indexOf(referenceFile));
        recentFonts.add(recentFonts.size(), referenceFile);
      } else {
        if (recentFonts.size() == 20) {
          recentFonts.remove(0);
        }
        recentFonts.add(recentFonts.size(), referenceFile);
      }
      AppPreferences.setRecentFonts(context, recentFonts);
    }
    AppPreferences.setSelectedFontPath(context, "");
    AppPreferences.setSelectedFontName(context, "");
  }

  /**
   * Clamps element 1 to at least 0 and element 5 to at most the item width. Returns {0, 0} when no
   * text item is current.
   */
  public int[] getTextBounds() {
    BaseItem currentItem = itemManager.getCurrentTextItem();
    if (currentItem != null) {
      float[] boundsPoints = currentItem.getBoundPoints();
      return new int[] {
        (int) Math.max(0, boundsPoints[1]),
        (int) Math.min(currentItem.getWidth(), boundsPoints[5])
      };
    }
    return new int[] {0, 0};
  }

  /**
   * Saves the store's free name as the color preference, with a default key when it is empty. It
   * then copies four store values into the current item's style. The store is cleared whether or
   * not an item is current.
   */
  public void applyStyleFromStore() {
    String name = textStyleStore.getFreeName();
    AppPreferences.setSelectedNormalColor(
        context, TextUtils.isEmpty(name) ? "com.jalralin.instashot.color.0" : name);

    TextItem TextItem = itemManager.getCurrentTextItem();
    if (TextItem != null) {
      TextStyle textStyle = TextItem.getTextProperty();
      textStyle.setTextColor(textStyleStore.getOffsets());
      textStyle.setLabelColor(textStyleStore.getRotations());
      textStyle.setShadowColor(textStyleStore.getColor());
      textStyle.setBorderColor(textStyleStore.getScale());

      view.notifyItemChanged(1);
    }
    textStyleStore.clear();
  }
}
