/*
 * Redeclares View.OnClickListener's single click method as a project interface.
 */
package com.jalralin.utils;

import android.view.View;

public interface ViewClickListener extends View.OnClickListener {
    void onClick(View view);
}
