/*
 * Builder splits its steps into two parallel resource-id arrays, one for texts and one for images,
 * and stores them as fragment arguments. onCreate reads the arrays back and restores the current
 * step index from saved state. onCreateView binds the views and renders that step. Each button tap
 * advances the index and renders again, or dismisses the dialog after the last step.
 */
package com.evvalor.androideye.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the user through a feature one step at a time: each step is a picture and a line of text.
 * The button shows the next step, and on the last one closes the dialog.
 */
public class OnboardingDialogFragment extends DialogFragment {
    /**
     * Index i of the texts array and index i of the images array together make step i.
     */
    private static final String ARG_TEXTS = "texts";
    private static final String ARG_IMAGES = "images";
    private static final String STATE_STEP = "step";

    private int[] texts;
    private int[] images;
    /**
     * Zero-based index into texts and images; it is saved in onSaveInstanceState so recreation
     * keeps the user's place.
     */
    private int step;

    private ImageView imageView;
    private TextView textView;
    private Button nextButton;

    /**
     * Collects the steps in the order they are shown.
     */
    public static class Builder {
        /**
         * Each entry is {textResId, imageResId}.
         */
        private final List<int[]> steps = new ArrayList<>();

        public Builder addStep(int textResId, int imageResId) {
            steps.add(new int[]{textResId, imageResId});
            return this;
        }

        /**
         * With no steps both arrays are empty: showStep draws nothing, and the first tap
         * dismisses.
         */
        public OnboardingDialogFragment build() {
            int[] texts = new int[steps.size()];
            int[] images = new int[steps.size()];
            for (int i = 0; i < steps.size(); i++) {
                texts[i] = steps.get(i)[0];
                images[i] = steps.get(i)[1];
            }
            Bundle args = new Bundle();
            args.putIntArray(ARG_TEXTS, texts);
            args.putIntArray(ARG_IMAGES, images);
            OnboardingDialogFragment fragment = new OnboardingDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by Builder.build.
        texts = getArguments().getIntArray(ARG_TEXTS);
        images = getArguments().getIntArray(ARG_IMAGES);
        step = savedInstanceState != null ? savedInstanceState.getInt(STATE_STEP) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_dialog, container, false);
        imageView = ViewUtils2.findChildView(view, R.id.onboardingImage);
        textView = ViewUtils2.findChildView(view, R.id.onboardingText);
        nextButton = ViewUtils2.findChildView(view, R.id.onboardingNext);
        nextButton.setOnClickListener(this::onNextClick);
        // Rendering needs the three views found above, so it runs only after they are bound.
        showStep();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_STEP, step);
    }

    private void onNextClick(View view) {
        // With three steps, taps at steps 0 and 1 advance, and the tap at step 2 dismisses.
        if (step + 1 < texts.length) {
            step++;
            showStep();
        } else {
            dismiss();
        }
    }

    private void showStep() {
        // Covers an empty step list, where index 0 is already out of range.
        if (step >= texts.length) {
            return;
        }
        textView.setText(texts[step]);
        imageView.setImageResource(images[step]);
        // Only the last step labels the button as done.
        nextButton.setText(step + 1 < texts.length ? R.string.onboarding_next : R.string.onboarding_done);
    }
}
