package com.evvalor.androideye.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;

/**
 * The actions of the gallery's add button (record, import, action camera), shown over the gallery.
 * A tap on an action closes the drawer and hands the action to the gallery as an options item; a
 * tap beside the actions, or Back, only closes it.
 */
public class ActionDrawerFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.action_drawer, container, false);
		root.setOnClickListener(v -> close());
		LinearLayout actions = ViewUtils2.findRequiredChild(root, R.id.actions);
		Menu menu = new PopupMenu(inflater.getContext(), root).getMenu();
		requireActivity().getMenuInflater().inflate(R.menu.action_drawer, menu);
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			if (!item.isVisible()) {
				continue;
			}
			Button button = (Button) inflater.inflate(R.layout.action_drawer_item, actions, false);
			button.setId(item.getItemId());
			button.setText(item.getTitle());
			button.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
			button.setOnClickListener(v -> onActionClicked(item));
			actions.addView(button);
		}
		return root;
	}

	private void onActionClicked(MenuItem item) {
		Fragment gallery = getParentFragment();
		close();
		if (gallery != null) {
			gallery.onOptionsItemSelected(item);
		}
	}

	private void close() {
		if (isAdded()) {
			getParentFragmentManager().popBackStack();
		}
	}
}
