/*
 * Builds an in-memory tag catalog when constructed. Tag assets are parsed from JSON, taken from
 * the cloud asset "All Tags" or else from the bundled gzipped file, and then merged with tags
 * stored in the local videos provider. Parsed assets go both into the suggestion list and into a
 * label-keyed map kept in file order. The provider's tags go only into the suggestion list, so
 * getTags, findTag, hasTag, findTagByName and getSuggestionCursor see just the parsed assets.
 */
package com.evvalor.androideye.tag;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.provider.BaseColumns;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvalor.androideye.cloud.assets.CloudAssetManager;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.Tags;
import com.evvalor.utilities.Checks;
import com.evvalor.utilities.DebugLogger;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class TagCatalog {
  private List<TagAsset> suggestedTags = new ArrayList<>();
  private Map<String, TagAsset> tagsByLabel = new LinkedHashMap<>();


  public TagCatalog(Context context) {
    Preconditions.checkNotNull(context, "A tag catalog needs a context");
    suggestedTags = loadAllTags(context);
  }

  public List<TagAsset> getTags() {
    return new ArrayList<>(tagsByLabel.values());
  }

  public Collection<TagAsset> getSuggestedTags() {
    return suggestedTags;
  }

  /**
   * Searches the tag set for the provided string.
   *
   * @param constraint the string to search for (null matches all).
   * @return a Cursor with appropriate columns to seed an AutoCompleteTextView.
   */
  @SuppressWarnings("StringEquality")
  public Cursor getSuggestionCursor(String constraint) {
    // Generate a cursor containing the results of this query.
    String[] cols = new String[]{BaseColumns._ID, "item"};
    MatrixCursor mc = new MatrixCursor(cols);
    MatrixCursor exactMatch = new MatrixCursor(cols);
    int i = 0;
    // Exact matches go into their own cursor, which is placed first in the MergeCursor so they
    // lead the results; the _ID counter runs across both cursors, keeping ids unique. For "ball"
    // over ball, football and run, ball gets id 0 in the first cursor, football gets id 1 in the
    // second, and run is left out. A null constraint sends every tag to the second cursor, because
    // equals(null) is false. Matching is case-sensitive.
    for (TagAsset s : getTags()) {
      if ((constraint == null) || s.DisplayLabel.contains(constraint)) {
        if (s.DisplayLabel.equals(constraint)) {
          exactMatch.addRow(new Object[]{i, s.DisplayLabel});
        } else {
          mc.addRow(new Object[]{i, s.DisplayLabel});
        }
        ++i;
      }
    }
    return new MergeCursor(new Cursor[]{exactMatch, mc});
  }

  public TagAsset findTag(String tag) {
    return tagsByLabel.get(tag);
  }

  public boolean hasTag(String tag) {
    return tagsByLabel.get(tag) != null;
  }

  /**
   * Only the stored label is normalized; name is compared as given, so callers must pass an
   * already normalized name. The first match in load order wins, and null means no match.
   */
  public String findTagByName(String name) {
    for (TagAsset s : tagsByLabel.values()) {
      if (TagNames.normalize(s.toString()).equals(name)) {
        return s.toString();
      }
    }

    return null;
  }

  private void loadTags(List<TagAsset> listToAdd, InputStream stream) throws IOException {
    // Clearing means the map holds only the latest stream's tags; if readValue fails to parse, it
    // throws before anything is added.
    tagsByLabel.clear();
    ObjectMapper mapper = new ObjectMapper();
    TagAsset.TagAssetList tagArry = mapper.readValue(stream, TagAsset.TagAssetList.class);
    for (TagAsset t : tagArry) {
      listToAdd.add(t);
      tagsByLabel.put(t.DisplayLabel, t);
    }
  }

  private List<TagAsset> loadAllTags(Context c) {
    List<TagAsset> suggestions = new ArrayList<>();
    InputStream tagsStream = CloudAssetManager.getInstance(c).openAsset("All Tags");
    try {
      if (tagsStream != null) {
        loadTags(suggestions, tagsStream);
      } else {
        DebugLogger.logDebugIfEnabled(this,
                                      "Missing cloud tags asset file. Defaulting to built in version.");
        tagsStream = new GZIPInputStream(c.getAssets().open("tagging/tags.json.gzi"));
        loadTags(suggestions, tagsStream);
      }
    } catch (IOException ex) {
      DebugLogger.logError(this, "Failed to open gzip stream for local asset file (%s)",
                           ex.getClass());
    } finally {
      Checks.closeQuietly(tagsStream);
    }
    DebugLogger.logDebugIfEnabled(this, "Found %d suggested tags", suggestions.size());

    ContentResolver r = c.getContentResolver();
    // Provider tags are built with Integer.MAX_VALUE as the second TagAsset argument; reserved
    // labels, and tags already in the list as judged by TagAsset.equals, are skipped.
    Cursor cur = r.query(LocalVideosProvider.RecordingUris.tagsUri, null, null, null, null);
    if (cur != null) {
      // Add all local tags to the list as well...
      if (cur.moveToFirst()) {
        int colIx = cur.getColumnIndex("Label");
        do {
          String localTag = cur.getString(colIx);
          TagAsset tag = new TagAsset(localTag, Integer.MAX_VALUE);
          if (!Tags.isReserved(localTag) && !suggestions.contains(tag)) {
            suggestions.add(tag);
          }
        } while (cur.moveToNext());
      }
      cur.close();
    }
    Collections.sort(suggestions, TagAsset.NUM_VIDEOS_DESC);

    return suggestions;
  }
}
