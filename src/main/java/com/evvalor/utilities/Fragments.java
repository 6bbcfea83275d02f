/*
 * Wraps FragmentManager transactions for showing, replacing and finding fragments and dialogs. The
 * show helpers catch IllegalStateException, which the framework throws when a transaction is
 * committed after the activity has saved its state, and log it instead of crashing. The replace
 * helpers either slide a new fragment into an old one's container, optionally onto the back stack,
 * or swap a fragment into a given container. The lookup helpers return null rather than throwing
 * when nothing of the wanted class is found.
 */
package com.evvalor.utilities;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class Fragments {

	public static void showFragment(FragmentManager manager, Fragment fragment, String tag) {
		try {
			// The fragment is added without a container id, so it gets no place in the layout.
			manager.beginTransaction()
				   .add(fragment, tag)
				   .show(fragment)
				   .commit();
		} catch(IllegalStateException e) {
			DebugLogger.logErrorWithThrowable(Fragments.class, e, "Failed trying to show %s", tag);
		}
	}

	public static void showDialog(FragmentActivity activity, DialogFragment dialog) {
        showDialog(activity, dialog, null);
    }
    
    public static void showDialog(final FragmentActivity activity, final DialogFragment dialog, final String tag) {
        if (activity != null && dialog != null) {
            // Posted through runOnUiThread so it may be called from any thread. A null activity or
            // dialog makes the call do nothing.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        dialog.show(activity.getSupportFragmentManager(), tag);
                    } catch(IllegalStateException e) {
                    	DebugLogger.logErrorWithThrowable(Fragments.class, e, "Tried to show dialog after save instance state");
                    }
                }
            });
        }
    }

    public static void replaceFragment(Fragment oldFragment, Fragment newFragment, boolean sliding) {
        FragmentTransaction transaction = replaceWithTransaction(oldFragment, newFragment);
        // Adding to the back stack lets the back button reverse the replace, playing the pop
        // animations set in replaceWithTransaction.
        if(sliding) transaction.addToBackStack(null);
        transaction.commit();
    }

    public static FragmentTransaction replaceWithTransaction(Fragment oldFragment, Fragment newFragment) {
        // The new fragment takes the old one's container, found from oldFragment.getId(), in the
        // old fragment's manager. The transaction is returned uncommitted so the caller can add
        // steps before committing. Animations are given in enter, exit, pop-enter, pop-exit order.
        return oldFragment.getFragmentManager().beginTransaction()
                   .setCustomAnimations(Resources2.Anims.slide_in_left, Resources2.Anims.slide_out_left, 
                                        Resources2.Anims.slide_in_right, Resources2.Anims.slide_out_right)
                   .replace(oldFragment.getId(), newFragment);
    }

    public static void replaceFragment(FragmentManager manager, int container, Fragment fragment) {
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(container, fragment);
        transaction.commit();
	}
	
	public static void popAllBackStack(FragmentManager fManager) {
		// popBackStack only schedules a pop, so the count is read once and one pop is requested
		// per entry: three entries give three pops.
		int backStackCount = fManager.getBackStackEntryCount();
		for(int i = 0; i < backStackCount; i++) {
			fManager.popBackStack();
		}
	}

	/**
	 * Sets the arguments on the fragment and returns it
	 */
	public static <T extends Fragment> T withArguments(T fragment, Bundle args) {
		fragment.setArguments(args);
		return fragment;
	}

	public static <T extends Fragment> T newInstance(Class<T> classOfT) {
        try {
            // Needs an accessible no-argument constructor. If creation fails, the error is logged
            // and null is returned.
            return classOfT.newInstance();
        } catch (InstantiationException e) {
        	DebugLogger.logErrorWithThrowable(Fragments.class, e, "Failed creating %s", classOfT.getSimpleName());
        } catch (IllegalAccessException e) {
        	DebugLogger.logErrorWithThrowable(Fragments.class, e, "Failed creating %s", classOfT.getSimpleName());
        }
        return null;
    }

	/**
	 * Find a fragment in the activity's support fragment manager, casting if the fragment is the correct class
	 * @param id resource id of the container/view in which the fragment is found
	 */
	public static <T extends Fragment> T findFragment(FragmentActivity activity, int id, Class<T> fragmentClass) {
		return findFragment(activity.getSupportFragmentManager(), id, fragmentClass);
	}

	public static <T extends Fragment> T findFragment(FragmentManager fragmentManager, int id, Class<T> fragmentClass) {
		Fragment fragment = fragmentManager.findFragmentById(id);
		// isInstance is false for null, so both a missing fragment and one of another class give
		// null.
		return fragmentClass.isInstance(fragment) ? (T)fragment : null;
	}

	/**
	 * Find the closest parent, target or holding activity that can be cast as class
	 */
	public static <T> T findAncestor(Fragment fragment, Class<T> ancestor) {
		// Checked in the order parent fragment, target fragment, then activity, so the first match
		// wins. The result is null if none is an instance of the class.
		if(ancestor.isInstance(fragment.getParentFragment())) {
			return (T)fragment.getParentFragment();
		} else if(ancestor.isInstance(fragment.getTargetFragment())) {
			return (T)fragment.getTargetFragment();
		} else if(ancestor.isInstance(fragment.getActivity())) {
			return (T)fragment.getActivity();
		}
		return null;
	}

}
