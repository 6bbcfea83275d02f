package com.evvalor.androideye.error;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;

/**
 * Shown when the server answers that what this version of the app asks for is gone (HTTP 410):
 * the user is told to update the app. The button closes the screen.
 */
public class HttpGoneActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.http_gone);
        ViewUtils2.setChildOnClickListener(findViewById(android.R.id.content), R.id.httpGoneClose, v -> finish());
    }
}
