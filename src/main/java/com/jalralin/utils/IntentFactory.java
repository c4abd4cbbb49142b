package com.jalralin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Intents for sharing a saved file (to any app or to one package), opening it in a viewer, and
 * picking media; a type may list several MIME types separated by commas ("image/*,video/*").
 */
public class IntentFactory {

    private static String typeOf(Activity activity, Uri uri) {
        String type = activity.getContentResolver().getType(uri);
        if (TextUtils.isEmpty(type)) {
            String extension = AppUtils.getFileExtension(uri.getPath()).toLowerCase();
            type = "png".equals(extension) || "jpg".equals(extension) || "jpeg".equals(extension) ? "image/*" : "video/*";
        }
        return type;
    }

    private static Intent sendIntent(Activity activity, Uri uri, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(typeOf(activity, uri));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * The system chooser over every app that takes the file.
     */
    public static Intent createShareIntent(Activity activity, Uri uri, String text) {
        return Intent.createChooser(sendIntent(activity, uri, text), null);
    }

    public static Intent createPackageShareIntent(Activity activity, String packageName, Uri uri, String text) {
        Intent intent = sendIntent(activity, uri, text);
        intent.setPackage(packageName);
        return intent;
    }

    public static Intent createOpenIntent(Activity activity, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, TextUtils.isEmpty(mimeType) ? typeOf(activity, uri) : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Opens a document picker for the given types.
     */
    public static Intent createPickIntent(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] types = type.split(",");
        if (types.length > 1) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        } else {
            intent.setType(type);
        }
        return intent;
    }

    public static Intent createGalleryIntent(String type) {
        return createPickIntent(type);
    }

    /**
     * Picks from the media library's gallery (images when the type asks only for images, else
     * videos), for devices without a document picker.
     */
    public static Intent createFallbackPickIntent(Context context, String type) {
        Uri library = type.startsWith("image/") && !type.contains("video/")
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return new Intent(Intent.ACTION_PICK, library);
    }
}
