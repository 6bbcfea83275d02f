package com.evvalor.widget.playback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.utilities.ImmersiveMode;

/**
 * Plays one video over the whole screen in a TextureViewPlaybackFragment. The video is the
 * intent's data.
 */
public class FullScreenVideoActivity extends FragmentActivity {
    private static final String EXTRA_IMMERSIVE = "com.evvalor.widget.extra.immersive";

    private ImmersiveMode immersiveMode;

    /**
     * Plays uri; with immersive set the system bars are hidden too.
     */
    public static void start(Activity activity, Uri uri, boolean immersive) {
        Intent intent = new Intent(activity, FullScreenVideoActivity.class);
        intent.setData(uri);
        intent.putExtra(EXTRA_IMMERSIVE, immersive);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        setContentView(content);

        if (getIntent().getBooleanExtra(EXTRA_IMMERSIVE, false)) {
            immersiveMode = new ImmersiveMode(this);
        }

        // On recreation the fragment manager brings the old fragment back with its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(content.getId(), new TextureViewPlaybackFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (immersiveMode != null) {
            immersiveMode.enable();
        }
    }
}
