package com.jalralin.instashot.listener;

import com.jalralin.instashot.adapter.MenuItem;

/**
 * Receives a tap on an item of a secondary menu.
 */
public interface ItemClickListener {

    void itemClick(MenuItem item);
}
