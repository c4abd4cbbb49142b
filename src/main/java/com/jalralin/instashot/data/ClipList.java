/*
 * Plain holder for a public list of MediaClip objects.
 */
package com.jalralin.instashot.data;

import java.util.List;

import com.jalralin.instashot.videoengine.MediaClip;

public class ClipList {

    public List<MediaClip> clips;
}
