/*
 * Holds a music credit's name and link, and returns the fixed list of credits, which has one
 * entry.
 */
package com.jalralin.instashot.adapter.entity;

import java.util.Arrays;
import java.util.List;

public class MusicCredit {
    public String name;
    public String url;

    public MusicCredit(String name, String url) {
        this.name = name;
        this.url = url;
    }

    /**
     * Arrays.asList gives a fixed-size list, so callers cannot add or remove credits.
     */
    public static List<MusicCredit> getCredits(){
        return Arrays.asList(
                new MusicCredit("FUGUE Music", "https://icons8.com/music/")
        );
    }
}
