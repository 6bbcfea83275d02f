/*
 * Moves a view so its four edges reach its parent's current edges in one combined animation, then
 * gives the view the parent's layout params when it finishes. Construction only stores the pair;
 * nothing moves until animate or animateWithDuration is called, and each call builds and starts a
 * new AnimatorSet.
 */
package com.evvalor.androideye.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * An animator to handle setting explicit top/left/right/bottom bounds.
 */
public class BoundsAnimator
{

	private final View view;
	private final ViewGroup parent;

	/*
	 * Animates the view's top/left/right/bottom properties to the parent's bounds. After the animation ends,
	 * the parent's layout params are copied to the view.
	 */

	public BoundsAnimator(View view, ViewGroup parent)
	{
		this.view = view;
		this.parent = parent;
	}

	public void animate()
	{
		// Uses a default duration of 500 ms.
		animateWithDuration(500);
	}

	public void animateWithDuration(long duration)
	{
		AnimatorSet set = new AnimatorSet();
		// Each ObjectAnimator gets only an end value, so it starts from the view's current edge.
		// The parent's edges are read once, here, so the view does not follow the parent if it
		// moves later.
		set.playTogether(
				ObjectAnimator.ofInt(view, "left", parent.getLeft()),
				ObjectAnimator.ofInt(view, "top", parent.getTop()),
				ObjectAnimator.ofInt(view, "right", parent.getRight()),
				ObjectAnimator.ofInt(view, "bottom", parent.getBottom())
		);
		set.setDuration(duration);
		// Android also calls onAnimationEnd after a cancel, so the params are copied even when the
		// animation stops early.
		set.addListener(new NoOpAnimatorListener()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				copyLayoutParams();
			}
		});
		set.start();
	}

	public void copyLayoutParams()
	{
		view.setLayoutParams(parent.getLayoutParams());
	}

	/**
	 * Gives all four callbacks empty bodies, so a subclass overrides only the ones it needs.
	 */
	public static class NoOpAnimatorListener implements Animator.AnimatorListener
	{
		@Override
		public void onAnimationStart(Animator animation)
		{
		}

		@Override
		public void onAnimationEnd(Animator animation)
		{
		}

		@Override
		public void onAnimationCancel(Animator animation)
		{
		}

		@Override
		public void onAnimationRepeat(Animator animation)
		{
		}
	}

}
