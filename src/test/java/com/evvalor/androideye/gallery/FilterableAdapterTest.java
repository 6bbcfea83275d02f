/*
 * Checks FilterableAdapter's text filter through Names, a minimal String subclass whose view
 * holders are bare views and whose binding does nothing, since only the item list is under test.
 * Typing "ANN" keeps the two names that contain that text in any letter case. The query carried
 * through saveState and restoreState applies to items set afterwards.
 */
package com.evvalor.androideye.gallery;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterableAdapterTest {

    /**
     * Only the abstract RecyclerView hooks are filled in; all filtering comes from
     * FilterableAdapter.
     */
    static class Names extends FilterableAdapter<String, RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(RuntimeEnvironment.getApplication())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

    @Test
    public void typedTextFiltersTheListAndTheStateKeepsIt() {
        Names adapter = new Names();
        List<List<String>> seen = new ArrayList<>();
        adapter.observeItems().subscribe(seen::add);
        // The items are set after subscribing, so seen records each list the adapter emits, with
        // the filtered one last.
        adapter.setItems(Arrays.asList("Anna Smith", "Bob Jones", "Hannah Lee"));

        // "ANN" matches "Anna Smith" and "Hannah Lee" but not "Bob Jones", so matching ignores
        // case and looks anywhere in the name.
        adapter.onQueryTextChange("ANN");

        assertEquals(2, adapter.getItemCount());
        assertEquals("Hannah Lee", adapter.getItem(1));
        assertEquals(Arrays.asList("Anna Smith", "Hannah Lee"), seen.get(seen.size() - 1));

        Names restored = new Names();
        restored.restoreState(adapter.saveState());
        // The state is restored before setItems, so the saved query filters the new list down to
        // "Anna Smith" alone.
        restored.setItems(Arrays.asList("Anna Smith", "Bob Jones"));
        assertEquals(1, restored.getItemCount());
    }
}
