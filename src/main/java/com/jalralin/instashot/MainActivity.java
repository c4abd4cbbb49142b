package com.jalralin.instashot;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import videoeditor.videomaker.videoeditorforyoutubf.R;

/**
 * The home screen: the program's launcher activity.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
