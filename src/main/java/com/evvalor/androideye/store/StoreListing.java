/*
 * Builds the store's catalog once, on the first getInstance call, and hands out item lists by
 * category. The private constructor creates each shared item as one object and puts that same
 * object into every category that shows it, while the discounted offers and the four extra
 * features exist in a single category. Queries merge the requested categories in the order given,
 * keeping each object once, and getBundles, getAllItems and getItem are all built on getItems.
 */
package com.evvalor.androideye.store;

import com.evvalor.androideye.store.StoreCatalog.AllysonFelixPack1;
import com.evvalor.androideye.store.StoreCatalog.AngleTool;
import com.evvalor.androideye.store.StoreCatalog.AngleToolDiscounted;
import com.evvalor.androideye.store.StoreCatalog.ArrowTool;
import com.evvalor.androideye.store.StoreCatalog.AshtonEatonPack1;
import com.evvalor.androideye.store.StoreCatalog.BernierPack1;
import com.evvalor.androideye.store.StoreCatalog.CircleTool;
import com.evvalor.androideye.store.StoreCatalog.ColorPickerFeature;
import com.evvalor.androideye.store.StoreCatalog.DavidOliverPack1;
import com.evvalor.androideye.store.StoreCatalog.EssentialsPack;
import com.evvalor.androideye.store.StoreCatalog.EverythingDiscountedPack;
import com.evvalor.androideye.store.StoreCatalog.EverythingPack;
import com.evvalor.androideye.store.StoreCatalog.EverythingPromoPack;
import com.evvalor.androideye.store.StoreCatalog.ExclusiveVideoPack1;
import com.evvalor.androideye.store.StoreCatalog.FleuryPack1;
import com.evvalor.androideye.store.StoreCatalog.FreehandTool;
import com.evvalor.androideye.store.StoreCatalog.GoaliePack1;
import com.evvalor.androideye.store.StoreCatalog.HdExportFeature;
import com.evvalor.androideye.store.StoreCatalog.HdRecordingFeature;
import com.evvalor.androideye.store.StoreCatalog.LineTool;
import com.evvalor.androideye.store.StoreCatalog.PrecisionPack;
import com.evvalor.androideye.store.StoreCatalog.RecordingAnalysisDiscounted;
import com.evvalor.androideye.store.StoreCatalog.RecordingAnalysisUnlimited;
import com.evvalor.androideye.store.StoreCatalog.RemoveAds;
import com.evvalor.androideye.store.StoreCatalog.RemoveAdsDiscounted;
import com.evvalor.androideye.store.StoreCatalog.ShareVideoFeature;
import com.evvalor.androideye.store.StoreCatalog.SideBySideDiscounted;
import com.evvalor.androideye.store.StoreCatalog.SideBySideTool;
import com.evvalor.androideye.store.StoreCatalog.SpotlightTool;
import com.evvalor.androideye.store.StoreCatalog.SpotlightToolDiscounted;
import com.evvalor.androideye.store.StoreCatalog.TaggingDiscounted;
import com.evvalor.androideye.store.StoreCatalog.TaggingFeature;
import com.evvalor.androideye.store.StoreCatalog.ThrowsVideoPack1;
import com.evvalor.androideye.store.StoreCatalog.TimerTool;
import com.evvalor.androideye.store.StoreCatalog.TimerToolDiscounted;
import com.evvalor.androideye.store.StoreCatalog.TrimFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The items of the store, one instance of each (so prices applied to them are seen everywhere),
 * by category.
 */
public class StoreListing {
  /**
   * The declared order is the order getAllItems merges categories in, so it decides where an item
   * shared by several categories appears in that list.
   */
  public enum Category {
    /** The store's front page: the packs and the features sold alone. */
    STORE,
    /** Every item that unlocks something in the app. */
    PRODUCTS,
    /** Time-limited offers of other items. */
    DISCOUNTED,
    /** The track and field video packs. */
    USATF,
    /** The hockey goalie video packs. */
    GOALIE
  }

  /**
   * Set on the first getInstance call; getInstance is synchronized so two threads cannot each
   * build a catalog.
   */
  private static StoreListing instance;

  /**
   * EnumMap iterates in enum order; the constructor fills all five categories, so the lookup in
   * getItems finds a list for every Category value.
   */
  private final Map<Category, List<StoreItem>> categories = new EnumMap<>(Category.class);

  public static synchronized StoreListing getInstance() {
    if (instance == null) {
      instance = new StoreListing();
    }
    return instance;
  }

  private StoreListing() {
    // Shared items are kept in locals so one object can be passed to several categories; creating
    // a second object for the same item would split its applied price between the two.
    EverythingPack everything = new EverythingPack();
    EssentialsPack essentials = new EssentialsPack();
    PrecisionPack precision = new PrecisionPack();
    RemoveAds removeAds = new RemoveAds();
    TaggingFeature tagging = new TaggingFeature();
    ShareVideoFeature share = new ShareVideoFeature();
    SideBySideTool sideBySide = new SideBySideTool();
    RecordingAnalysisUnlimited recordingAnalysis = new RecordingAnalysisUnlimited();
    LineTool line = new LineTool();
    ArrowTool arrow = new ArrowTool();
    CircleTool circle = new CircleTool();
    FreehandTool freehand = new FreehandTool();
    AngleTool angle = new AngleTool();
    TimerTool timer = new TimerTool();
    SpotlightTool spotlight = new SpotlightTool();
    ThrowsVideoPack1 throwsPack = new ThrowsVideoPack1();
    ExclusiveVideoPack1 exclusivePack = new ExclusiveVideoPack1();
    AllysonFelixPack1 felix = new AllysonFelixPack1();
    AshtonEatonPack1 eaton = new AshtonEatonPack1();
    DavidOliverPack1 oliver = new DavidOliverPack1();
    GoaliePack1 goalie = new GoaliePack1();
    FleuryPack1 fleury = new FleuryPack1();
    BernierPack1 bernier = new BernierPack1();

    // The argument order here is the order getItems returns the fifteen front-page items in.
    put(Category.STORE, everything, essentials, precision, removeAds, recordingAnalysis, sideBySide, tagging,
        share, angle, timer, spotlight, line, arrow, circle, freehand);
    // Repeats the fifteen STORE objects first, then four features created inline that appear only
    // in this category, then the eight video packs shared with USATF and GOALIE, for 27 items.
    put(Category.PRODUCTS, everything, essentials, precision, removeAds, recordingAnalysis, sideBySide, tagging,
        share, angle, timer, spotlight, line, arrow, circle, freehand, new TrimFeature(), new ColorPickerFeature(),
        new HdRecordingFeature(), new HdExportFeature(), throwsPack, exclusivePack, felix, eaton, oliver, goalie,
        fleury, bernier);
    // These offers are created only here; Purchases.getProduct walks this list in this order and
    // returns the first offer that covers the feature and has product details, so an earlier offer
    // wins when two cover the same item.
    put(Category.DISCOUNTED, new RemoveAdsDiscounted(), new TaggingDiscounted(), new SideBySideDiscounted(),
        new RecordingAnalysisDiscounted(), new EverythingPromoPack(), new EverythingDiscountedPack(),
        new AngleToolDiscounted(), new TimerToolDiscounted(), new SpotlightToolDiscounted());
    put(Category.USATF, exclusivePack, throwsPack, felix, eaton, oliver);
    put(Category.GOALIE, goalie, fleury, bernier);
  }

  /**
   * Arrays.asList wraps the varargs array and unmodifiableList blocks changes through it, so no
   * caller can alter a category.
   */
  private void put(Category category, StoreItem... items) {
    categories.put(category, Collections.unmodifiableList(Arrays.asList(items)));
  }

  /**
   * The items of the categories, in order, each once; a new list the caller may change.
   */
  public List<StoreItem> getItems(Category... categories) {
    // LinkedHashSet keeps first-seen order and drops repeats; because shared items are one object,
    // getItems(STORE, PRODUCTS) gives the fifteen STORE items followed by the twelve PRODUCTS
    // items not seen yet.
    Set<StoreItem> items = new LinkedHashSet<>();
    for (Category category : categories) {
      // With no categories passed the result is an empty list; naming a category twice adds
      // nothing the second time.
      items.addAll(this.categories.get(category));
    }
    return new ArrayList<>(items);
  }

  /**
   * The bundles among the items of the categories.
   */
  public List<StoreBundle> getBundles(Category... categories) {
    // The instanceof test also accepts subclasses of StoreBundle; the bundles keep the order
    // getItems gives.
    List<StoreBundle> bundles = new ArrayList<>();
    for (StoreItem item : getItems(categories)) {
      if (item instanceof StoreBundle) {
        bundles.add((StoreBundle) item);
      }
    }
    return bundles;
  }

  /**
   * Every item of the store.
   */
  public List<StoreItem> getAllItems() {
    // Merges STORE, PRODUCTS, DISCOUNTED, USATF and GOALIE in that order; USATF and GOALIE add
    // nothing new, since all their objects are already in PRODUCTS.
    return getItems(Category.values());
  }

  /**
   * The item with the id, or null when the store has none.
   */
  public StoreItem getItem(String itemId) {
    // A linear scan over a freshly built list on every call; the first match in getAllItems order
    // wins, an item whose ItemId is null is skipped, and a null itemId never matches.
    for (StoreItem item : getAllItems()) {
      if (item.ItemId != null && item.ItemId.equals(itemId)) {
        return item;
      }
    }
    return null;
  }
}
