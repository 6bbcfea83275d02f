package com.evvalor.androideye.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The first-run sign-up screen: the new user sets up a profile. The profile screen closes this
 * activity when it is saved or skipped.
 */
public class OnboardingActivity extends AppCompatActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, OnboardingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ProfileOnboardingFragment())
                    .commit();
        }
    }
}
