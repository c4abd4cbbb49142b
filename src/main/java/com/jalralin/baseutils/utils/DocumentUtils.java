/*
 * Thin forwards to DocumentsContract: whether a Uri names a document from a documents provider,
 * and which document id it carries.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * Storage-access-framework document Uris (DocumentsContract).
 */
public class DocumentUtils {

    public static boolean isDocumentUri(Context context, Uri uri) {
        return DocumentsContract.isDocumentUri(context, uri);
    }

    public static String getDocumentId(Uri uri) {
        return DocumentsContract.getDocumentId(uri);
    }
}
