/*
 * A list entry that, when clicked, creates a fragment of a given class and shows it in place of
 * the host fragment through Fragments.replaceFragment. An optional Bundle is attached as the new
 * fragment's arguments. The analytics event from DrawerItem is recorded before the switch.
 */
package com.evvalor.androideye.resources;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.evvalor.utilities.Fragments;

public class FragmentItem extends DrawerItem {

    private Fragment host;
    private Class<? extends Fragment> fragmentClass;
    private Bundle arguments;

    public FragmentItem(Fragment host,
                        String text,
                        int glyphResId,
                        String displayName,
                        Class<? extends Fragment> fragmentToLaunch) {
        // Passing null arguments means the launched fragment gets no arguments.
        this(host, text, glyphResId, displayName, fragmentToLaunch, null);
    }

    public FragmentItem(Fragment host,
                        String text,
                        int drawerItemGlyphResId,
                        String description,
                        Class<? extends Fragment> fragmentToLaunch,
                        Bundle args) {
        super(text, drawerItemGlyphResId, description);
        this.fragmentClass = fragmentToLaunch;
        this.host = host;
        this.arguments = args;
    }

    @Override
    public void onClick(View view) {
        // Tracks the selection first, so it is recorded even if creating the fragment fails below.
        super.onClick(view);

        try {
            // Reflection needs an accessible no-argument constructor on the target class.
            final Fragment fragment = fragmentClass.newInstance();
            if(arguments != null) {
                fragment.setArguments(arguments);
            }
            Fragments.replaceFragment(host, fragment, true);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
