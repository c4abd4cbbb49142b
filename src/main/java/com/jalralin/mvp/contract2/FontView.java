/*
 * Callbacks for a view bound to LocalFontPresenter that shows a list of font files and a list of
 * font paths.
 */
package com.jalralin.mvp.contract2;

import com.jalralin.mvp.presenterimpl.LocalFontPresenter;
import com.zenvafen.filepicker.entity.FontFile;

import java.util.List;

public interface FontView extends MvpView<LocalFontPresenter> {
    void showFonts(List<FontFile> fontList);

    void showFontPaths(List<String> pathList);
}
