/*
 * Drives a file browser for importing fonts. showDefaultDirectory, onPathSelected and
 * goToParentDirectory change mSelectedDirectory and call loadDirectory, which lists visible
 * sub-directories and then font files and hands their paths to the view. A picked file that
 * FontUtils can turn into a Typeface is stored in mLastSelectedPath and passed to useSelectedFile,
 * which records it once in the import list and the font store, posts a FontSelectedEvent and
 * removes the import fragment. addFont does the same for a given existing path and also removes
 * the store font list fragment. Both path fields are kept in the saved-state Bundle across
 * recreation.
 */
package com.jalralin.mvp.presenterimpl;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.FontUtils;
import com.jalralin.event.FontSelectedEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.ImportFontFragment;
import com.jalralin.instashot.store.client.FontStoreClient;
import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.instashot.store.fragment.StoreFontListFragment;
import com.jalralin.mvp.contract2.FontView;
import com.zenvafen.filepicker.callback.ListFilter;
import com.zenvafen.filepicker.util.MediaLoaderHelper;
import com.zenvafen.filepicker.entity.FontFile;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Lets the user browse storage for .otf/.ttf files and import one as a font. It also receives font
 * files found by the media loader through accept.
 */
public class LocalFontPresenter extends com.jalralin.mvp.base.BasePresenter<FontView> implements ListFilter<FontFile> {

    /**
     * Each file name is tested with endsWith against these, case-sensitively and with no dot
     * included.
     */
    private final String[] fontExtensions = {"otf", "ttf"};
    /**
     * Path of the last picked file that loaded as a Typeface; useSelectedFile reads it, and it is
     * kept in the saved state.
     */
    private String mLastSelectedPath;
    /**
     * Case-insensitive ordering of absolute paths, applied to directories and to font files
     * separately; e.g. "/a/Zed" sorts after "/a/apple".
     */
    private Comparator<String> fileNameComparator = new Comparator<String>() {
        @Override
        public int compare(String name1, String name2) {
            return compareNames(name1, name2);
        }

        public int compareNames(String name1, String name2)
        {
            return name1.compareToIgnoreCase(name2);
        }
    };
    /**
     * Directory currently listed; when FileUtils.exists rejects it, getCurrentDirectory falls back
     * to the storage root.
     */
    private String mSelectedDirectory;
    /**
     * Font category client; a path is added to it only when that path is first put into the stored
     * import list.
     */
    private FontStoreClient fontStore;

    public LocalFontPresenter(FontView view) {
        super(view);
        // Category 3 is cast to FontStoreClient, so the cast throws ClassCastException if that
        // category has any other type.
        fontStore = (FontStoreClient) OnlineStoreClient.getInstance().getCategory(3);
        // Registers this presenter as the filter that receives the loaded font files in accept.
        MediaLoaderHelper.initFontLoader(context, view.getLoaderManager(), this);
    }

    /**
     * Checks only that the path exists, not that it loads as a Typeface. An existing path is added
     * to the stored list and the font store unless already listed, so a repeat import never
     * reaches the store twice. The event is still posted and both the import and store font list
     * fragments are closed. A missing path only shows the open-failed toast.
     */
    public void addFont(String path) {
        boolean isFontType = FileUtils.exists(path);
        if(isFontType) {
            List<String> importFontPaths = AppPreferences.getImportFontPaths(context);
            if(!importFontPaths.contains(path)) {
                importFontPaths.add(path);
                fontStore.addFont(path);
            }
            // The list is written back even when nothing was added.
            AppPreferences.setImportFontPaths(context, importFontPaths);
            com.jalralin.utils.EventBusUtils.getDefault().post(new FontSelectedEvent(path, path));
            view.removeFragment(ImportFontFragment.class);
            view.removeFragment(StoreFontListFragment.class);
        } else {
            Toast.makeText(context, R.string.open_font_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match the field names, and onRestoreInstanceState reads back the same keys.
        outState.putString("mLastSelectedPath", mLastSelectedPath);
        outState.putString("mSelectedDirectory", mSelectedDirectory);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // No listing is started here; the next showDefaultDirectory lists the restored directory
        // if it still exists.
        mLastSelectedPath = savedInstanceState.getString("mLastSelectedPath");
        mSelectedDirectory = savedInstanceState.getString("mSelectedDirectory");
    }

    /**
     * A path that doesn't exist leaves the view's current list untouched. Otherwise the view gets
     * sub-directories followed by font files.
     */
    private void loadDirectory(String mPath) {
        if(!FileUtils.exists(mPath)) {
            return;
        }

        File targetFile = new File(mPath);

        List<String> list = listFontPaths(targetFile, fontExtensions);
        view.showFontPaths(list);
    }

    /**
     * Prefers the remembered directory while it exists; otherwise uses the storage root, which is
     * null when storage isn't mounted.
     */
    private String getCurrentDirectory() {
        if (FileUtils.exists(mSelectedDirectory)) {
            return mSelectedDirectory;
        }

        return getStorageRootPath();
    }

    /**
     * Returns null after a toast when the external storage state isn't MEDIA_MOUNTED, or null when
     * the lookup throws. goToParentDirectory calls this on every step up, so the toast can appear
     * there too.
     */
    private String getStorageRootPath() {
        String state = Environment.getExternalStorageState();
        if(!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, R.string.sd_card_not_mounted_hint, Toast.LENGTH_SHORT).show();
            return null ;
        } else {
            File rootPath = null;
            try {
                rootPath = Environment.getExternalStorageDirectory();
                return rootPath.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                return null ;
            }
        }
    }

    // Sub-directories first, then the font files, each group sorted by name
    private List<String> listFontPaths(File dir, String[] extensions) {
        List list = new ArrayList();
        // A null directory yields an empty list.
        if(dir == null) {
            return list;
        } else {
            File[] files = listSubDirectories(dir);
            if(files != null) {
                Iterator iterator = Arrays.asList(files).iterator();

                while(iterator.hasNext()) {
                    File file = (File)iterator.next();
                    list.add(file.getAbsolutePath());
                }

                // Directories are sorted before any file is appended, so the two groups never
                // interleave.
                Collections.sort(list, fileNameComparator);
            }

            // Files are sorted on their own and appended after the directories; e.g. entries
            // b.ttf, Fonts/ and a.otf in /s come out as /s/Fonts, /s/a.otf, /s/b.ttf.
            files = listFilesWithExtensions(dir, extensions);
            if(files != null) {
                List<String> fileList = toPaths(files);
                Collections.sort(fileList, fileNameComparator);
                list.addAll(fileList);
            }

            return list;
        }
    }

    /**
     * Keeps array order; a null array gives an empty list.
     */
    private List<String> toPaths(File[] files) {
        List list = new ArrayList();
        if(files == null) {
            return list;
        } else {
            File[] fileArray = files;
            int length = files.length;

            for(int i = 0; i < length; ++i) {
                File file = fileArray[i];
                list.add(file.getAbsolutePath());
            }

            return list;
        }
    }

    private File[] listSubDirectories(File dir) {
        // Null for a null or non-directory argument; hidden directories are skipped. listFiles
        // itself returns null on an I/O error, and listFontPaths treats that as no entries.
        return dir == null?null:(!dir.isDirectory()?null:dir.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isDirectory() && !pathname.isHidden();
            }
        }));
    }

    private File[] listFilesWithExtensions(File dir, final String[] extensions) {
        // There is no isDirectory check, but listFiles returns null for a non-directory. A null
        // extensions array lists every entry, directories included.
        return dir == null?null:(extensions == null?dir.listFiles():dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                String[] extensionArray = extensions;
                int length = extensionArray.length;

                for(int i = 0; i < length; ++i) {
                    String extension = extensionArray[i];
                    // Null extensions are skipped instead of throwing.
                    if(extension != null && filename.endsWith(extension)) {
                        return true;
                    }
                }

                return false;
            }
        }));
    }

    /**
     * Uses mLastSelectedPath, which onPathSelected sets just before calling this. Records the path
     * once, persists the list, posts the selection event and closes only the import fragment.
     */
    public void useSelectedFile() {
        List<String> importFontPaths = AppPreferences.getImportFontPaths(context);
        if(!importFontPaths.contains(mLastSelectedPath)) {
            importFontPaths.add(mLastSelectedPath);
            fontStore.addFont(mLastSelectedPath);
        }
        AppPreferences.setImportFontPaths(context, importFontPaths);
        com.jalralin.utils.EventBusUtils.getDefault().post(new FontSelectedEvent(mLastSelectedPath, mLastSelectedPath));
        view.removeFragment(ImportFontFragment.class);
    }

    /**
     * Steps up one level and relists, returning true. Returns false and keeps the state when the
     * current directory doesn't exist, has no parent directory, or equals the storage root. E.g.
     * from /storage/emulated/0/Fonts it moves to /storage/emulated/0, and a second call there
     * returns false when that is the root.
     */
    public boolean goToParentDirectory() {
        if (FileUtils.exists(mSelectedDirectory)) {
            File currentDirectory = new File(mSelectedDirectory);
            if(currentDirectory.getParentFile() == null
                    || !currentDirectory.getParentFile().isDirectory()
                    || TextUtils.equals(currentDirectory.getAbsolutePath(), getStorageRootPath())) {
                return false;
            } else {
                mSelectedDirectory = currentDirectory.getParent();
                loadDirectory(mSelectedDirectory);
                return true;
            }
        }
        return false;
    }

    /**
     * Non-existent paths are ignored. A directory becomes the listed directory. A file that fails
     * to load as a Typeface shows a toast and leaves mLastSelectedPath unchanged.
     */
    public void onPathSelected(String path) {
        if(FileUtils.exists(path)) {
            if (FileUtils.isDirectory(path)) {
                mSelectedDirectory = path;
                loadDirectory(mSelectedDirectory);
            } else {
                Typeface typeface = FontUtils.getTypeface(context, path);
                if(typeface == null) {
                    Toast.makeText(context, R.string.open_font_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                mLastSelectedPath = path;
                useSelectedFile();
            }
        }
    }

    public void showDefaultDirectory() {
        // The directory is resolved again on each call, so a remembered directory that was deleted
        // falls back to the storage root.
        mSelectedDirectory = getCurrentDirectory();
        loadDirectory(mSelectedDirectory);
    }

    @Override
    public boolean accept(List<FontFile> list) {
        view.showFonts(list);
        return true;
    }

    @Override
    public String getPresenterName() {
        return "LocalFontPresenter";
    }
}
