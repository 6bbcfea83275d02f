/*
 * Defines the store catalog as static nested StoreItem subclasses. Each constructor fills in
 * inherited fields: product ID, display name, price, price styling, poster and dialog images,
 * description segments and, for items that grant other products, the IDs in includedItemIds.
 * Discounted variants extend DiscountableStoreItem, name their full-price counterpart in
 * includedItemIds and rebuild their first description line whenever setPrice runs. Content packs
 * also implement PurchasableItem: they resolve an info page against localStoreUri and a preview
 * video against assetsUri, open a purchase dialog, and start a download once unlocked. The two
 * static Uri fields are the only state the classes share.
 */
package com.evvalor.androideye.store;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.androideye.cloud.content.PremiumContentManager;
import com.evvalor.utilities.DeviceUtils;
import com.evvalor.utilities.ToastUtils;

import java.util.Arrays;

/*
 * Store items for features, tools, bundles and content packs.
 */
public class StoreCatalog {
    /**
     * Remote base for preview videos. Each content pack's getPreviewVideoUri adds its file name
     * with appendEncodedPath, which appends it as one more path segment without percent-encoding
     * it, so a file name must already be valid path text.
     */
    public static final Uri assetsUri = Uri.parse(
            "https://assets.example/android-usatf-assets");
    public static final Uri localStoreUri = Uri.parse("file:///android_asset/store");

    /**
     * Full-price ad removal. RemoveAdsDiscounted, EssentialsPack, PrecisionPack and EverythingPack
     * repeat its ID as a string literal in includedItemIds, so a change to the ID here has to be
     * made in those places too.
     */
    public static class RemoveAds extends StoreItem {
        public RemoveAds() {
            ItemId = "com.evvalor.coachseye.no_ads";
            ItemName = "Remove Ads";
            PosterImageResource = R.drawable.store_remove_ads_banner;
            DialogImageResource = R.drawable.store_remove_ads_header;
            Price = 4.99f;
            PriceFontSize = 24;
            PriceFontColor = "#ffcc00";   // Gold
            PriceLocation = 0;
            PriceText = "";
            // A DescriptionSegment built from a single string is one line of the item's
            // description. Arrays.asList returns a fixed-size list, so a segment can be edited in
            // place but the list cannot grow or shrink.
            Description =  Arrays.asList(
                    new DescriptionSegment("Less clutter. More winning."),
                    new DescriptionSegment("Remove all ads from Coach's Eye")
                    );

        }
    }

    /**
     * Cut-price ad removal at 0.99 against the 4.99 of RemoveAds. Like the other discounted items,
     * it sets a tagline and the full-price ID but no poster image, dialog image or price styling,
     * so those are left to the superclass.
     */
    public static class RemoveAdsDiscounted extends DiscountableStoreItem {
        public RemoveAdsDiscounted (){
            ItemName = "Remove Ads (Discounted)";
            Price = 0.99f;
            ItemId = "com.evvalor.coachseye.no_ads.discounted";
            tagline = "Speed Freak";
            // Segment 0 is the header that setPrice overwrites, and its literal percent shows only
            // until setPrice runs. 1 - 0.99/4.99 is about 0.80, which matches the literal. Every
            // discounted item that overrides setPrice builds its header with the four-argument
            // form and its other lines with the three-argument form.
            Description = Arrays.asList(
                    new DescriptionSegment("<b>80% OFF REMOVE ADS FOREVER</b>", 0, -1, 18),
                    new DescriptionSegment("Time is money. Remove all ads.", 0, -1),
                    new DescriptionSegment("<b>Act before time runs out!</b>", 0, -1));
            // Names the product this purchase grants. It is the same string that RemoveAds assigns
            // as its ItemId.
            includedItemIds.add("com.evvalor.coachseye.no_ads");
        }
        /**
         * Keeps the header in step with the price. super.setPrice(p) runs first, so
         * getDiscountPercent() is read only after the superclass has handled the new price. %.0f
         * rounds to a whole number and %% prints a literal percent sign, so a percent of 79.8 is
         * shown as <b>80% OFF REMOVE ADS FOREVER</b>.
         */
        @Override
        public void setPrice(float p){
            super.setPrice(p);
            // Relies on the constructor having put the header at index 0. An empty Description
            // list would make get(0) throw IndexOutOfBoundsException. The segment object is
            // changed in place, which the fixed-size list allows.
            Description.get(0).SegmentText =
                    String.format("<b>%.0f%% OFF REMOVE ADS FOREVER</b>", getDiscountPercent());
        }
    }

    /**
     * Full-price tagging feature. TaggingDiscounted, EssentialsPack and EverythingPack refer to
     * its ID by repeating the string.
     */
    public static class TaggingFeature extends StoreItem {
        public TaggingFeature() {
            ItemId = "com.evvalor.coachseye.tagging";
            ItemName = "Keep Videos Organized";
            PosterImageResource = R.drawable.store_tag_banner;
            DialogImageResource = R.drawable.store_tag_header;
            Price = 4.99f;
            PriceFontSize = 24;
            PriceFontColor = "#ffcc00";   // Gold
            PriceLocation = 0;
            PriceText = "";
            Description =  Arrays.asList(
                    new DescriptionSegment("Tagging allows you to search your videos for key activities"),
                    new DescriptionSegment("See all videos with the same tag")
            );
        }
    }

    /**
     * Tagging offer at 2.49 against the 4.99 of TaggingFeature. 1 - 2.49/4.99 is about 0.501,
     * which agrees with the literal 50% that the header shows until setPrice replaces it.
     */
    public static class TaggingDiscounted extends DiscountableStoreItem {
        public TaggingDiscounted() {
            ItemName = "Keep Videos Organized (Discounted)";
            Price = 2.49f;
            ItemId = "com.evvalor.coachseye.tagging.discounted";
            tagline = "Front Office";
            // The header comes first, then four plain lines, then the closing call to action; only
            // index 0 is ever rewritten.
            Description = Arrays.asList(
                    new DescriptionSegment("<b>50% OFF ORGANIZE LIBRARY ADD-ON</b>", 0, -1, 18),
                    new DescriptionSegment("Be the General Manager:", 0, -1),
                    new DescriptionSegment(" - Tag individual videos", 0, -1),
                    new DescriptionSegment(" - Bulk tag", 0, -1),
                    new DescriptionSegment(" - Quickly search by tag", 0, -1),
                    new DescriptionSegment("<b>Act before time runs out!</b>", 0, -1)
            );
            // Ties this offer to TaggingFeature through the shared ID string.
            includedItemIds.add("com.evvalor.coachseye.tagging");
        }
        /**
         * Rebuilds the header after super.setPrice, so the shown percent follows the latest price.
         * A percent of 50.1 prints as <b>50% OFF ORGANIZE LIBRARY ADD-ON</b>. Each later call
         * overwrites the header again, so the last price set wins.
         */
        @Override
        public void setPrice(float p) {
            super.setPrice(p);
            Description.get(0).SegmentText =
                    String.format("<b>%.0f%% OFF ORGANIZE LIBRARY ADD-ON</b>", getDiscountPercent());
        }
    }

    /**
     * Full-price export feature with a single description segment. EssentialsPack and
     * EverythingPack list its send_video ID among the IDs they grant.
     */
    public static class ShareVideoFeature extends StoreItem {
        public ShareVideoFeature() {
            ItemId = "com.evvalor.coachseye.sharing.send_video";
            ItemName = "Share to More Places";
            PosterImageResource = R.drawable.store_export_banner;
            DialogImageResource = R.drawable.store_export_header;
            Price = 3.99f;
            PriceFontSize = 24;
            PriceFontColor = "#ffcc00";   // Gold
            PriceLocation = 0;
            PriceText = "";
            Description =  Arrays.asList(
                    new DescriptionSegment("Export your videos to other apps on your device"));
        }
    }

    /**
     * Full-price side-by-side comparison at 7.99. The same drawable serves as both the poster
     * image and the dialog image.
     */
    public static class SideBySideTool extends StoreItem {
        public SideBySideTool() {
            ItemId = "com.evvalor.coachseye.critique.sidebyside";
            ItemName = "Compare Two Videos";
            PosterImageResource = R.drawable.store_compare_banner;
            DialogImageResource = R.drawable.store_compare_banner;
            Price = 7.99f;
            PriceFontSize = 24;
            PriceFontColor = "#ffcc00";   // Gold
            PriceLocation = 0;
            PriceText = "";
            Description =  Arrays.asList(
                    new DescriptionSegment("Compare and analyze two videos"),
                    new DescriptionSegment("Quickly see how your athletes stack up to others")
            );
        }
    }

    /**
     * Discounted side-by-side comparison at 4.99. Only the ID, name, price, tagline, description
     * and included ID are set here, so images and price styling are left to the superclass.
     */
    public static class SideBySideDiscounted extends DiscountableStoreItem {
        public SideBySideDiscounted() {
            ItemName = "Compare Two Videos (Discounted)";
            Price = 4.99f;
            ItemId = "com.evvalor.coachseye.critique.sidebyside.discounted";
            tagline = "Pros vs. Joes";
            Description = Arrays.asList(
                    new DescriptionSegment("<b>50% OFF VIDEO COMPARISON TOOL</b>", 0, -1, 18),
                    new DescriptionSegment(" - Compare and analyze two videos", 0, -1),
                    new DescriptionSegment(" - See how your athletes stack up", 0, -1),
                    new DescriptionSegment(" - Zoom, pan, scrub, and draw in split screen", 0, -1),
                    new DescriptionSegment("<b>Act before time runs out!</b>", 0, -1)
            );
            // Ties this offer to SideBySideTool through the shared ID string.
            includedItemIds.add("com.evvalor.coachseye.critique.sidebyside");
        }
        /**
         * Replaces the literal header written in the constructor with one built from
         * getDiscountPercent(). The percent is read only after super.setPrice(p) has taken the new
         * price.
         */
        @Override
        public void setPrice(float p) {
            super.setPrice(p);
            Description.get(0).SegmentText =
                    String.format("<b>%.0f%% OFF VIDEO COMPARISON TOOL</b>", getDiscountPercent());
        }
    }

    /**
     * Full-price recording analysis at 6.99 with a one-line description. Its ID is granted by
     * RecordingAnalysisDiscounted, EssentialsPack and EverythingPack.
     */
    public static class RecordingAnalysisUnlimited extends StoreItem {
        public RecordingAnalysisUnlimited() {
            ItemId = "com.evvalor.coachseye.critique.recording";
            ItemName = "Unlimited Analysis Sessions";
            PosterImageResource = R.drawable.store_record_analysis_banner;
            DialogImageResource = R.drawable.store_record_analysis_header;
            Price = 6.99f;
            PriceFontSize = 24;
            PriceFontColor = "#ffcc00";   // Gold
            PriceLocation = 0;
            PriceText = "";
            Description =  Arrays.asList(
                    new DescriptionSegment("Unlimited feedback")
            );
        }
    }

    /**
     * Discounted recording analysis at 2.99, linked to RecordingAnalysisUnlimited through
     * includedItemIds. Its six-segment description keeps the same layout as the other discounted
     * items: header, body lines, closing line.
     */
    public static class RecordingAnalysisDiscounted extends DiscountableStoreItem {
        public RecordingAnalysisDiscounted()
        {
            Price = 2.99f;
            ItemId = "com.evvalor.coachseye.critique.recording.discounted";
            tagline = "Studio Analyst";
            Description = Arrays.asList(
                    new DescriptionSegment("<b>50% OFF RECORD ANALYSIS</b>", 0, -1, 18),
                    new DescriptionSegment("Create videos with:", 0, -1),
                    new DescriptionSegment(" - Audio Commentary", 0, -1),
                    new DescriptionSegment(" - Slow-Motion Playback", 0, -1),
                    new DescriptionSegment(" - Drawings", 0, -1),
                    new DescriptionSegment("<b>Act before time runs out!</b>", 0, -1)
            );
            // Must stay equal to RecordingAnalysisUnlimited's ItemId, because only the string
            // links the two.
            includedItemIds.add("com.evvalor.coachseye.critique.recording");
        }
        /**
         * Reads getDiscountPercent() only after super.setPrice(p), then overwrites segment 0.
         * Calling it again with another price replaces the previous header.
         */
        @Override
        public void setPrice(float p) {
            super.setPrice(p);
            Description.get(0).SegmentText =
                    String.format("<b>%.0f%% OFF RECORD ANALYSIS</b>", getDiscountPercent());
        }
    }

    public static class TrimFeature extends StoreItem
    {
        /**
         * Sets only an ID and a name. Price, images, styling and description stay as StoreItem
         * leaves them, so this item brings no storefront text of its own.
         */
        public TrimFeature() {
            ItemId = "com.evvalor.coachseye.enableTrim";
            ItemName = "Trimming";
        }
    }

    public static class ColorPickerFeature extends StoreItem {
        /**
         * Like TrimFeature, it sets only an ID and a display name and leaves every other field to
         * the superclass.
         */
        public ColorPickerFeature() {
            ItemId = "com.evvalor.coachseye.color_picker";
            ItemName = "Custom Color Picker";
        }
    }

    public static class HdRecordingFeature extends StoreItem {
        /**
         * Sets only an ID and a name, with no price, images or description.
         */
        public HdRecordingFeature() {
            ItemId = "com.evvalor.coachseye.hd.recording";
            ItemName = "HD Recording";
        }
    }

    public static class HdExportFeature extends StoreItem {
        /**
         * Sets only an ID and a name, with no price, images or description.
         */
        public HdExportFeature() {
            ItemId = "com.evvalor.coachseye.hd.export";
            ItemName = "HD Exporting";
        }
    }


    // Content packs
    public static class ThrowsVideoPack1 extends StoreItem
            implements PurchasableItem {
        /**
         * Downloadable throws video pack sold alone at 12.99. To satisfy PurchasableItem it
         * supplies an info page, a preview video, a purchase dialog and an unlock action. It sets
         * no description segments, so the info page is its only long text.
         */
        public ThrowsVideoPack1() {
            ItemId = "com.evvalor.coachseye.usatf.throwingpack1";
            ItemName = "Throws Video Pack 1";
            Price = 12.99f;
            PriceFontSize = 24;
            PriceFontColor = "#ffcc00";   // Gold
            PriceLocation = 3;
            PriceText = "";
            DialogImageResource = R.drawable.store_usatf_throws_pack_header;
            PosterImageResource = R.drawable.store_usatf_throws_pack_banner;
        }

        @Override
        public Uri getInfoPageUri() {
            return localStoreUri.buildUpon()
                    .appendEncodedPath("store-usatf-pack2-info.html").build();
        }

        @Override
        public Uri getPreviewVideoUri() {
            // The preview's file name becomes the last path segment of assetsUri.
            return assetsUri.buildUpon()
                    .appendEncodedPath("Android_Preview_Throws_Pack.mp4").build();
        }

        @Override
        public DialogFragment createPurchaseDialog(PurchaseAttemptInfo purchaseAttemptInfo) {
            // Passes the attempt info and this pack to PurchaseDialogs.newInstance. Every
            // PurchasableItem in this catalog uses the same factory, while the other purchase
            // dialogs in this file come from EssentialsPurchaseDialogs and ItemDetailDialog.
            return PurchaseDialogs.newInstance(purchaseAttemptInfo, this);
        }

        @Override
        public void setItemUnlocked(boolean unlocked) {
            // Only a true argument has an effect. It shows the starting_download toast on the
            // application instance and asks a PremiumContentManager to download this pack. False
            // neither removes content nor cancels a download. Nothing here checks whether a
            // download for this pack is already under way, so each true call starts another one.
            if (unlocked) {
                ToastUtils.showShortResource(
                        AndroidEyeApplication.getInstance(), R.string.starting_download);
                // A new manager is created for each unlock and is not kept on the item.
                // AndroidEyeApplication.getInstance() serves as the context for both the toast and
                // the download.
                PremiumContentManager premiumContentManager = new PremiumContentManager();
                premiumContentManager.startDownload(AndroidEyeApplication.getInstance(), this);
            }
        }
    }

    public static class ExclusiveVideoPack1 extends StoreBundle
            implements PurchasableItem {
        /**
         * Downloadable bundle of three single-athlete packs at 9.99. It is the only item in the
         * catalog whose price position depends on the device.
         */
        public ExclusiveVideoPack1() {
            ItemId = "com.evvalor.coachseye.usatf.athletepack1";
            ItemName = "Exclusive Video Pack 1";
            Price = 9.99f;
            PriceFontSize = 24;
            PriceFontColor = "#ffcc00";   // Gold
            // The tablet check runs once, in the constructor. PriceLocation is fixed for the life
            // of this instance, and AndroidEyeApplication.getInstance() has to be usable whenever
            // the item is built.
            if (DeviceUtils.isTablet()) {
                PriceLocation = 3;
            } else {
                PriceLocation = 1;
            }
            PriceText = "";
            DialogImageResource = R.drawable.store_usatf_pack1_header;
            PosterImageResource = R.drawable.store_usatf_pack1_banner;
            // These three IDs equal the ItemId of the three single-athlete pack classes below.
            // 4.99 × 3 = 14.97, compared with 9.99 for the bundle.
            includedItemIds.add("com.evvalor.coachseye.usatf.allysonfelixpack1");
            includedItemIds.add("com.evvalor.coachseye.usatf.ashtoneatonpack1");
            includedItemIds.add("com.evvalor.coachseye.usatf.davidoliverpack1");
        }

        @Override
        public Uri getInfoPageUri() {
            return localStoreUri.buildUpon()
                    .appendEncodedPath("store-usatf-pack1-info.html").build();
        }

        @Override
        public Uri getPreviewVideoUri() {
            // The bundle's preview video is appended to the remote base as one path segment.
            return assetsUri.buildUpon()
                    .appendEncodedPath("Android_Preview_Video_Pack_1.mp4").build();
        }

        @Override
        public DialogFragment createPurchaseDialog(PurchaseAttemptInfo purchaseAttemptInfo) {
            return PurchaseDialogs.newInstance(purchaseAttemptInfo, this);
        }

        @Override
        public void setItemUnlocked(boolean unlocked) {
            // Same unlock handling as the other packs: on true it shows the toast and starts a
            // download of this bundle object; false is ignored.
            if (unlocked) {
                ToastUtils.showShortResource(
                        AndroidEyeApplication.getInstance(), R.string.starting_download);
                PremiumContentManager premiumContentManager = new PremiumContentManager();
                premiumContentManager.startDownload(AndroidEyeApplication.getInstance(), this);
            }
        }
    }

    public static class AllysonFelixPack1 extends StoreItem implements PurchasableItem {
        /**
         * Single-athlete video pack at 4.99 with a fixed price position. ExclusiveVideoPack1 lists
         * its ID among the items it grants.
         */
        public AllysonFelixPack1() {
            ItemId = "com.evvalor.coachseye.usatf.allysonfelixpack1";
            ItemName = "Allyson Felix Pack 1";
            Price = 4.99f;
            PriceFontSize = 24;
            PriceFontColor = "#ffcc00";   // Gold
            PriceLocation = 0;
            PriceText = "";
            DialogImageResource = R.drawable.store_usatf_allyson_felix_header;
            PosterImageResource = R.drawable.store_usatf_allyson_felix_banner;
        }

        @Override
        public Uri getInfoPageUri() {
            // Info page shipped in the app's assets under store.
            return localStoreUri.buildUpon()
                    .appendEncodedPath("store-usatf-allyson-felix-info.html").build();
        }

        @Override
        public Uri getPreviewVideoUri() {
            // The preview file name is appended to assetsUri unencoded.
            return assetsUri.buildUpon()
                    .appendEncodedPath("Android_Allyson_Felix.mp4").build();
        }

        @Override
        public DialogFragment createPurchaseDialog(PurchaseAttemptInfo purchaseAttemptInfo) {
            return PurchaseDialogs.newInstance(purchaseAttemptInfo, this);
        }

        @Override
        public void setItemUnlocked(boolean unlocked) {
            // On true, shows the toast and starts a download of this pack; false does nothing.
            if (unlocked) {
                ToastUtils.showShortResource(
                        AndroidEyeApplication.getInstance(), R.string.starting_download);
                PremiumContentManager premiumContentManager = new PremiumContentManager();
                premiumContentManager.startDownload(AndroidEyeApplication.getInstance(), this);
            }
        }
    }

    public static class AshtonEatonPack1 extends StoreItem implements PurchasableItem {
        /**
         * Single-athlete video pack at 4.99. Its ID is one of the three included by
         * ExclusiveVideoPack1, so the two literals must stay equal.
         */
        public AshtonEatonPack1() {
            ItemId = "com.evvalor.coachseye.usatf.ashtoneatonpack1";
            ItemName = "Ashton Eaton Pack 1";
            Price = 4.99f;
            PriceFontSize = 24;
            PriceFontColor = "#ffcc00";   // Gold
            PriceLocation = 0;
            PriceText = "";
            DialogImageResource = R.drawable.store_usatf_ashton_eaton_header;
            PosterImageResource = R.drawable.store_usatf_ashton_eaton_banner;
        }

        @Override
        public Uri getInfoPageUri() {
            // Bundled info page for this pack, under the local store asset path.
            return localStoreUri.buildUpon()
                    .appendEncodedPath("store-usatf-ashton-eaton-info.html").build();
        }

        @Override
        public Uri getPreviewVideoUri() {
            // The remote preview video is built from the shared asset base.
            return assetsUri.buildUpon()
                    .appendEncodedPath("Android_Ashton_Eaton.mp4").build();
        }

        @Override
        public DialogFragment createPurchaseDialog(PurchaseAttemptInfo purchaseAttemptInfo) {
            return PurchaseDialogs.newInstance(purchaseAttemptInfo, this);
        }

        @Override
        public void setItemUnlocked(boolean unlocked) {
            // Starts a fresh download on each true call and ignores false.
            if (unlocked) {
                ToastUtils.showShortResource(
                        AndroidEyeApplication.getInstance(), R.string.starting_download);
                PremiumContentManager premiumContentManager = new PremiumContentManager();
                premiumContentManager.startDownload(AndroidEyeApplication.getInstance(), this);
            }
        }
    }

    public static class DavidOliverPack1 extends StoreItem implements PurchasableItem {
        /**
         * Third single-athlete pack at 4.99. Its ID is the last of the three that
         * ExclusiveVideoPack1 includes.
         */
        public DavidOliverPack1() {
            ItemId = "com.evvalor.coachseye.usatf.davidoliverpack1";
            ItemName = "David Oliver Pack 1";
            Price = 4.99f;
            PriceFontSize = 24;
            PriceFontColor = "#ffcc00";   // Gold
            PriceLocation = 0;
            PriceText = "";
            DialogImageResource = R.drawable.store_usatf_david_oliver_header;
            PosterImageResource = R.drawable.store_usatf_david_oliver_banner;
        }

        @Override
        public Uri getInfoPageUri() {
            // Local info page, resolved under localStoreUri.
            return localStoreUri.buildUpon()
                    .appendEncodedPath("store-usatf-david-oliver-info.html").build();
        }

        @Override
        public Uri getPreviewVideoUri() {
            // Remote preview video, resolved under assetsUri.
            return assetsUri.buildUpon()
                    .appendEncodedPath("Android_David_Oliver.mp4").build();
        }

        @Override
        public DialogFragment createPurchaseDialog(PurchaseAttemptInfo purchaseAttemptInfo) {
            return PurchaseDialogs.newInstance(purchaseAttemptInfo, this);
        }

        @Override
        public void setItemUnlocked(boolean unlocked) {
            // True triggers the toast and the download; false has no effect here.
            if (unlocked) {
                ToastUtils.showShortResource(
                        AndroidEyeApplication.getInstance(), R.string.starting_download);
                PremiumContentManager premiumContentManager = new PremiumContentManager();
                premiumContentManager.startDownload(AndroidEyeApplication.getInstance(), this);
            }
        }
    }

    public static class UsatfBundle extends StoreItem {
        public UsatfBundle()
        {
            ItemName = "USATF";
            PriceLocation = 3;
            PriceFontColor = "#ffcc00";   // Gold
            PosterImageResource = R.drawable.store_usatf_banner;
        }
    }

    public static class GoaliePack1 extends StoreBundle
            implements PurchasableItem {
        /**
         * Goalie bundle at 24.99 that includes the two single-goalie packs by ID. It sets no
         * PriceFontSize, so that field keeps the superclass value.
         */
        public GoaliePack1() {
            ItemId = "com.evvalor.coachseye.marcomarciano.goaliepack1";
            ItemName = "Goalie Pack 1";
            Price = 24.99f;
            PriceFontColor = "#ffcc00";   // Gold
            PriceLocation = 3;
            PriceText = "";
            DialogImageResource = R.drawable.store_marcomarciano_goaliepack1_header;
            PosterImageResource = R.drawable.store_marcomarciano_goaliepack1_banner;
            includedItemIds.add("com.evvalor.coachseye.marcomarciano.fleurypack1");
            // The two IDs match BernierPack1 and FleuryPack1. Bought separately they cost 14.99 +
            // 14.99 = 29.98.
            includedItemIds.add("com.evvalor.coachseye.marcomarciano.bernierpack1");
        }

        @Override
        public Uri getInfoPageUri() {
            return localStoreUri.buildUpon()
                    .appendEncodedPath("store-marcomarciano-goaliepack1-info.html").build();
        }

        @Override
        public Uri getPreviewVideoUri() {
            // Has no preview video. BernierPack1 and FleuryPack1 also return null here, so any
            // caller of getPreviewVideoUri has to handle a null Uri.
            return null;
        }

        @Override
        public DialogFragment createPurchaseDialog(PurchaseAttemptInfo purchaseAttemptInfo) {
            return PurchaseDialogs.newInstance(purchaseAttemptInfo, this);
        }

        @Override
        public void setItemUnlocked(boolean unlocked) {
            // On true, shows the toast and starts downloading this bundle; false is ignored.
            if (unlocked) {
                ToastUtils.showShortResource(
                        AndroidEyeApplication.getInstance(), R.string.starting_download);
                PremiumContentManager premiumContentManager = new PremiumContentManager();
                premiumContentManager.startDownload(AndroidEyeApplication.getInstance(), this);
            }
        }
    }

    public static class GoaliePacksBundle extends StoreItem {
        public GoaliePacksBundle()
        {
            ItemName = "Goalie Packs";
            PriceLocation = 3;
            PriceFontColor = "#ffcc00";   // Gold
            PosterImageResource = R.drawable.store_marcomarciano_banner;
        }
    }

    public static class BernierPack1 extends StoreItem
            implements PurchasableItem {
        /**
         * Single-goalie pack at 14.99 that GoaliePack1 includes. It has no description segments,
         * no PriceFontSize and no preview video.
         */
        public BernierPack1() {
            ItemId = "com.evvalor.coachseye.marcomarciano.bernierpack1";
            ItemName = "Bernier Pack 1";
            Price = 14.99f;
            PriceFontColor = "#ffcc00";   // Gold
            PriceLocation = 3;
            PriceText = "";
            DialogImageResource = R.drawable.store_marcomarciano_bernierpack1_header;
            PosterImageResource = R.drawable.store_marcomarciano_bernierpack1_banner;
        }

        @Override
        public Uri getInfoPageUri() {
            // Local info page for this pack under the store asset folder.
            return localStoreUri.buildUpon()
                    .appendEncodedPath("store-marcomarciano-bernierpack1-info.html").build();
        }

        @Override
        public Uri getPreviewVideoUri() {
            // Returns null because this pack has no preview, so callers must check for it.
            return null;
        }

        @Override
        public DialogFragment createPurchaseDialog(PurchaseAttemptInfo purchaseAttemptInfo) {
            return PurchaseDialogs.newInstance(purchaseAttemptInfo, this);
        }

        @Override
        public void setItemUnlocked(boolean unlocked) {
            // A true value starts a download of this pack after the toast; false does nothing.
            if (unlocked) {
                ToastUtils.showShortResource(
                        AndroidEyeApplication.getInstance(), R.string.starting_download);
                PremiumContentManager premiumContentManager = new PremiumContentManager();
                premiumContentManager.startDownload(AndroidEyeApplication.getInstance(), this);
            }
        }
    }

    public static class FleuryPack1 extends StoreItem
            implements PurchasableItem {
        /**
         * The other single-goalie pack at 14.99, also included by GoaliePack1. It has no preview
         * video.
         */
        public FleuryPack1() {
            ItemId = "com.evvalor.coachseye.marcomarciano.fleurypack1";
            ItemName = "Fleury Pack 1";
            Price = 14.99f;
            PriceFontColor = "#ffcc00";   // Gold
            PriceLocation = 3;
            PriceText = "";
            DialogImageResource = R.drawable.store_marcomarciano_fleurypack1_header;
            PosterImageResource = R.drawable.store_marcomarciano_fleurypack1_banner;
        }

        @Override
        public Uri getInfoPageUri() {
            // Bundled info page resolved against localStoreUri.
            return localStoreUri.buildUpon()
                    .appendEncodedPath("store-marcomarciano-fleurypack1-info.html").build();
        }

        @Override
        public Uri getPreviewVideoUri() {
            // Returns null: no preview exists for this pack.
            return null;
        }

        @Override
        public DialogFragment createPurchaseDialog(PurchaseAttemptInfo purchaseAttemptInfo) {
            return PurchaseDialogs.newInstance(purchaseAttemptInfo, this);
        }

        @Override
        public void setItemUnlocked(boolean unlocked) {
            // Each true call shows the toast and starts another download; false is ignored.
            if (unlocked) {
                ToastUtils.showShortResource(
                        AndroidEyeApplication.getInstance(), R.string.starting_download);
                PremiumContentManager premiumContentManager = new PremiumContentManager();
                premiumContentManager.startDownload(AndroidEyeApplication.getInstance(), this);
            }
        }
    }

    // Tools
    public static class LineTool extends StoreItem {
        /**
         * Line drawing tool at 3.99. It has a dialog image but no poster image, and its closing
         * line promotes the bundle.
         */
        public LineTool() {
            ItemId = "com.evvalor.coachseye.tool.line";
            ItemName = "Line Tool";
            DialogImageResource = R.drawable.store_line_header;
            Price = 3.99f;
            PriceFontSize = 24;
            PriceFontColor = "#ffcc00";   // Gold
            PriceLocation = 0;
            PriceText = "";
            Description =  Arrays.asList(
                    new DescriptionSegment("Draw lines on your videos"),
                    new DescriptionSegment("Save money with the Drawing Tools pack!")
            );
        }
    }

    public static class ArrowTool extends StoreItem {
        /**
         * Arrow drawing tool at 3.99. EssentialsPack and EverythingPack grant it by ID.
         */
        public ArrowTool() {
            ItemId = "com.evvalor.coachseye.tool.arrow";
            ItemName = "Arrow Tool";
            DialogImageResource = R.drawable.store_arrow_header;
            Price = 3.99f;
            PriceFontSize = 24;
            PriceFontColor = "#ffcc00";   // Gold
            PriceLocation = 0;
            PriceText = "";
            Description =  Arrays.asList(
                    new DescriptionSegment("Draw arrows on your videos"),
                    new DescriptionSegment("Save money with the Drawing Tools pack!")
            );
        }
    }

    public static class CircleTool extends StoreItem {
        /**
         * Circle tool at 2.99, the cheapest drawing tool. The four tools together cost 3.99 × 3 +
         * 2.99 = 14.96.
         */
        public CircleTool() {
            ItemId = "com.evvalor.coachseye.tool.circle";
            ItemName = "Circle Tool";
            DialogImageResource = R.drawable.store_circle_header;
            Price = 2.99f;
            PriceFontSize = 24;
            PriceFontColor = "#ffcc00";   // Gold
            PriceLocation = 0;
            PriceText = "";
            Description =  Arrays.asList(
                    new DescriptionSegment("Draw circles on your videos"),
                    new DescriptionSegment("Save money with the Drawing Tools pack!")
            );
        }
    }

    public static class FreehandTool extends StoreItem {
        /**
         * Freehand drawing tool at 3.99, with the same bundle promotion as its closing segment.
         */
        public FreehandTool() {
            ItemId = "com.evvalor.coachseye.tool.freehand";
            ItemName = "Freehand Tool";
            DialogImageResource = R.drawable.store_freehand_header;
            Price = 3.99f;
            PriceFontSize = 24;
            PriceFontColor = "#ffcc00";   // Gold
            PriceLocation = 0;
            PriceText = "";
            Description =  Arrays.asList(
                    new DescriptionSegment("Draw freehand on your videos"),
                    new DescriptionSegment("Save money with the Drawing Tools pack!")
            );
        }
    }

    public static class EssentialsPack extends StoreBundle {
        /**
         * Essentials bundle at 4.99 that grants nine IDs: the four drawing tools plus no ads,
         * export, recording analysis, side-by-side comparison and tagging. Its price uses a light
         * grey color instead of gold.
         */
        public EssentialsPack() {
            ItemId = "com.evvalor.coachseye.pack.basictools";
            ItemName = "Essentials";
            DialogImageResource = R.drawable.store_drawing_tools_header;
            PosterImageResource = R.drawable.store_essenstials_banner;
            Price = 4.99F;
            PriceFontSize = 24;
            PriceFontColor = "#ebebeb";
            PriceLocation = 1;
            PriceText = "";
            // Every segment uses the two-argument form with 0. The last one joins five tool lines
            // with <br> through TextUtils.join, giving <b>Standard Drawing Tools</b><br> -
            // Freehand Arrow<br> - Freehand Line and so on, all in one segment.
            Description =  Arrays.asList(
                    new DescriptionSegment("<b>Ad Free</b><br>No Commercial Breaks!", 0),
                    new DescriptionSegment("<b>Create Analysis Videos</b><br>Capture your narration and drawings in a single video.", 0),
                    new DescriptionSegment("<b>Side-by-Side Video Comparison</b><br>Analyze and compare two videos.", 0),
                    new DescriptionSegment("<b>Tagging</b><br>Keep your video library organized.", 0),
                    new DescriptionSegment("<b>Export Video</b><br>Share your videos to more places.", 0),
                    new DescriptionSegment("<b>Standard Drawing Tools</b><br>" + TextUtils.join("<br>", new String[]{" - Freehand Arrow", " - Freehand Line", " - Straight Line", " - Circle", " - Square (complimentary)"}), 0)
            );
            // Each of these IDs equals the ItemId of a class in this catalog, and EverythingPack
            // repeats all nine.
            includedItemIds.add("com.evvalor.coachseye.tool.circle");
            includedItemIds.add("com.evvalor.coachseye.tool.line");
            includedItemIds.add("com.evvalor.coachseye.tool.arrow");
            includedItemIds.add("com.evvalor.coachseye.tool.freehand");
            includedItemIds.add("com.evvalor.coachseye.no_ads");
            includedItemIds.add("com.evvalor.coachseye.sharing.send_video");
            includedItemIds.add("com.evvalor.coachseye.critique.recording");
            includedItemIds.add("com.evvalor.coachseye.critique.sidebyside");
            includedItemIds.add("com.evvalor.coachseye.tagging");
        }

        @Override
        public DialogFragment createPurchaseDialog(PurchaseAttemptInfo purchaseAttemptInfo) {
            // Uses EssentialsPurchaseDialogs.newInstance, which receives only the attempt info and
            // not this bundle object.
            return EssentialsPurchaseDialogs.newInstance(purchaseAttemptInfo);
        }
    }
    public static class PrecisionPack extends StoreBundle {
        /**
         * Precision bundle at 9.99 that grants four IDs: angle, timer, spotlight and no ads.
         */
        public PrecisionPack() {
            ItemId = "com.evvalor.coachseye.pack.precision";
            ItemName = "Precision Tools";
            PosterImageResource = R.drawable.store_precision_banner;
            DialogImageResource = R.drawable.store_precision_header;
            Price = 9.99F;
            PriceFontSize = 24;
            PriceFontColor = "#ebebeb";
            PriceLocation = 1;
            PriceText = "";
            // Here the two-argument form receives a drawable resource where EssentialsPack passes
            // 0, so the second argument takes either. The angle and timer segments repeat the
            // first segments of AngleTool and TimerTool word for word.
            Description =  Arrays.asList(
                    new DescriptionSegment("<b>Ad Free</b><br> - No Commercial Breaks!", 0),
                    new DescriptionSegment("<b>Measure your performance!</b><br> - Multiple angles<br> - Snaps into place<br> - 360&deg; measurement<br> - Multi-touch control", R.drawable.store_description_angle),
                    new DescriptionSegment("<b>Every second counts!</b><br> - Multiple timers<br> - Calculate split time<br> - Elapsed time<br> - Time countdown", R.drawable.store_description_timer),
                    new DescriptionSegment("<b>Highlight your point!</b><br> - Isolate performance<br> - Accurate placement<br> - Customize Color<br> - Multi-touch sizing", R.drawable.store_description_spotlight)
            );
            includedItemIds.add("com.evvalor.coachseye.tool.angle");
            includedItemIds.add("com.evvalor.coachseye.tool.timer");
            includedItemIds.add("com.evvalor.coachseye.tool.spotlight");
            includedItemIds.add("com.evvalor.coachseye.no_ads");
        }
    }
    public static class EverythingPack extends StoreBundle {
        /**
         * Everything bundle at 19.99. Its twelve IDs are the union of EssentialsPack's nine and
         * PrecisionPack's four, with no_ads counted once: 9 + 4 - 1 = 12.
         */
        public EverythingPack() {
            ItemId = "com.evvalor.coachseye.pack.everything";
            ItemName = "Essentials + Precision Pack";
            DialogImageResource = R.drawable.store_everything_pack_header;
            PosterImageResource = R.drawable.store_everything_pack_banner;
            Price = 19.99F;
            PriceFontSize = 24;
            PriceFontColor = "#ebebeb";
            PriceLocation = 1;
            PriceText = "";
            // Repeats the six Essentials segments word for word and adds a seventh that joins the
            // three precision tools with <br>.
            Description =  Arrays.asList(
                    new DescriptionSegment("<b>Ad Free</b><br>No Commercial Breaks!", 0),
                    new DescriptionSegment("<b>Create Analysis Videos</b><br>Capture your narration and drawings in a single video.", 0),
                    new DescriptionSegment("<b>Side-by-Side Video Comparison</b><br>Analyze and compare two videos.", 0),
                    new DescriptionSegment("<b>Tagging</b><br>Keep your video library organized.", 0),
                    new DescriptionSegment("<b>Export Video</b><br>Share your videos to more places.", 0),
                    new DescriptionSegment("<b>Standard Drawing Tools</b><br>" + TextUtils.join("<br>", new String[]{" - Freehand Arrow", " - Freehand Line", " - Straight Line", " - Circle", " - Square (complimentary)"}), 0),
                    new DescriptionSegment("<b>Precision Measurement Tools</b><br>" + TextUtils.join("<br>", new String[]{" - Angle", " - Timer", " - Spotlight"}), 0)
            );
            includedItemIds.add("com.evvalor.coachseye.tool.circle");
            includedItemIds.add("com.evvalor.coachseye.tool.line");
            includedItemIds.add("com.evvalor.coachseye.tool.arrow");
            includedItemIds.add("com.evvalor.coachseye.tool.freehand");
            includedItemIds.add("com.evvalor.coachseye.tool.angle");
            includedItemIds.add("com.evvalor.coachseye.tool.timer");
            includedItemIds.add("com.evvalor.coachseye.tool.spotlight");
            includedItemIds.add("com.evvalor.coachseye.no_ads");
            includedItemIds.add("com.evvalor.coachseye.sharing.send_video");
            includedItemIds.add("com.evvalor.coachseye.critique.recording");
            includedItemIds.add("com.evvalor.coachseye.critique.sidebyside");
            includedItemIds.add("com.evvalor.coachseye.tagging");
        }
    }
    public static class EverythingPromoPack extends DiscountableStoreItem {
        /**
         * Promo version of the everything bundle at 9.99, with green price text. It extends
         * DiscountableStoreItem but does not override setPrice, so its single description segment
         * never changes with the price.
         */
        public EverythingPromoPack() {
            ItemId = "com.evvalor.coachseye.pack.everything.promo";
            ItemName = "Essentials + Precision Pack";
            PosterImageResource = R.drawable.store_everything_pack_banner;
            DialogImageResource = R.drawable.store_everything_pack_header;
            Price = 9.99f;
            PriceFontSize = 24;
            PriceFontColor = "#00ff00";
            PriceLocation = 1;
            PriceText = "";
            Description =  Arrays.asList(
                    new DescriptionSegment("- Basic analysis tools<br> - Premium analysis tools<br> - Side-by-side comparison<br> - Unlimited sharing<br> - Export to other apps<br> - Tagging")
            );
            // Grants the everything bundle through its pack ID instead of listing its twelve item
            // IDs.
            includedItemIds.add("com.evvalor.coachseye.pack.everything");
        }

        @Override
        public DialogFragment createPurchaseDialog(final PurchaseAttemptInfo purchaseAttemptInfo) {
            // Opens ItemDetailDialog with only the attempt info, unlike the bundles, which use
            // their own dialog factories.
            return ItemDetailDialog.newInstance(purchaseAttemptInfo);
        }
    }
    public static class EverythingDiscountedPack extends DiscountableStoreItem {
        public EverythingDiscountedPack()
        {
            ItemName = "Essentials + Precision Pack (Discounted)";
            Price = 9.99f;
            ItemId = "com.evvalor.coachseye.pack.everything.discounted";
            tagline = "The Closer";
            Description = Arrays.asList(
                    new DescriptionSegment("<b>50% OFF THE EVERYTHING PACK</b>", 0, -1, 18),
                    new DescriptionSegment(" - Record Analysis", 0, -1),
                    new DescriptionSegment(" - Video Comparison", 0, -1),
                    new DescriptionSegment(" - Pro Measurement Tools and more...", 0, -1),
                    new DescriptionSegment("<b>Act before time runs out!</b>", 0, -1)
            );
            // Refers to EverythingPack by its pack ID, as EverythingPromoPack does.
            includedItemIds.add("com.evvalor.coachseye.pack.everything");
        }
        @Override
        public void setPrice(float p) {
            // Rebuilds the header from getDiscountPercent() once the superclass has the new price.
            // A percent of 50.0 prints as <b>50% OFF THE EVERYTHING PACK</b>.
            super.setPrice(p);
            Description.get(0).SegmentText =
                    String.format("<b>%.0f%% OFF THE EVERYTHING PACK</b>", getDiscountPercent());
        }
    }

    public static class AngleTool extends StoreItem {
        /**
         * Full-price angle tool at 3.99. Its first segment pairs HTML text with a drawable
         * resource as the second argument.
         */
        public AngleTool() {
            ItemId = "com.evvalor.coachseye.tool.angle";
            ItemName = "Angle Tool";
            DialogImageResource = R.drawable.store_angle_header;
            Price = 3.99f;
            PriceFontSize = 24;
            PriceFontColor = "#ffcc00";   // Gold
            PriceLocation = 0;
            PriceText = "";
            Description =  Arrays.asList(
                    new DescriptionSegment("<b>Measure your performance!</b><br> - Multiple angles<br> - Snaps into place<br> - 360&deg; measurement<br> - Multi-touch control", R.drawable.store_description_angle),
                    new DescriptionSegment("Get the angle tool and measure down to the degree!")
            );
        }
    }

    public static class TimerTool extends StoreItem {
        /**
         * Full-price timer tool at 3.99, granted by TimerToolDiscounted, PrecisionPack and
         * EverythingPack.
         */
        public TimerTool() {
            ItemId = "com.evvalor.coachseye.tool.timer";
            ItemName = "Timer Tool";
            DialogImageResource = R.drawable.store_timer_header;
            Price = 3.99f;
            PriceFontSize = 24;
            PriceFontColor = "#ffcc00";   // Gold
            PriceLocation = 0;
            PriceText = "";
            Description =  Arrays.asList(
                    new DescriptionSegment("<b>Every second counts!</b><br> - Multiple timers<br> - Calculate split time<br> - Elapsed time<br> - Time countdown", R.drawable.store_description_timer),
                    new DescriptionSegment("Use timers in side-by-side and time will lock to the video. Get the timer tool and measure down to a fraction of a second!")
            );
        }
    }

    public static class SpotlightTool extends StoreItem {
        /**
         * Full-price spotlight tool at 3.99. Its first segment is close to PrecisionPack's
         * spotlight segment but ends in a different bullet.
         */
        public SpotlightTool() {
            ItemId = "com.evvalor.coachseye.tool.spotlight";
            ItemName = "Spotlight Tool";
            DialogImageResource = R.drawable.store_spotlight_header;
            Price = 3.99f;
            PriceFontSize = 24;
            PriceFontColor = "#ffcc00";   // Gold
            PriceLocation = 0;
            PriceText = "";
            Description =  Arrays.asList(
                    new DescriptionSegment("<b>Highlight your point!</b><br> - Isolate performance<br> - Accurate placement<br> - Customize Color<br> - Zoom and pan", R.drawable.store_description_spotlight),
                    new DescriptionSegment("Focus on the critical moments. Start showing the most important parts of your video!")
            );
        }
    }

    public static class SpotlightToolDiscounted extends DiscountableStoreItem {
        /**
         * Discounted spotlight tool at 1.99 against 3.99. 1 - 1.99/3.99 is about 0.50.
         */
        public SpotlightToolDiscounted() {
            ItemName = "Spotlight Tool (Discounted)";
            Price = 1.99f;
            ItemId = "com.evvalor.coachseye.tool.spotlight.discounted";
            tagline = "Eye Catcher";
            Description = Arrays.asList(
                    new DescriptionSegment("<b>50% OFF SPOTLIGHT TOOL</b>", 0, -1, 18),
                    new DescriptionSegment("Broadcast quality video highlights:<br> - Player isolation<br> - Focus on the right spot<br> - Highlight technique", 0, -1),
                    new DescriptionSegment("<b>Act before time runs out!</b>", 0, -1)
            );
            // Must equal SpotlightTool's ItemId for this purchase to refer to that tool.
            includedItemIds.add("com.evvalor.coachseye.tool.spotlight");
        }
        @Override
        public void setPrice(float p) {
            super.setPrice(p);
            // Overwrites segment 0 after super.setPrice. A percent of 50.1 prints as <b>50% OFF
            // SPOTLIGHT TOOL</b>.
            Description.get(0).SegmentText = String.format("<b>%.0f%% OFF SPOTLIGHT TOOL</b>", getDiscountPercent());
        }
    }

    public static class AngleToolDiscounted extends DiscountableStoreItem {
        /**
         * Discounted angle tool at 1.99. Its description writes the degree sign as the numeric
         * entity &#176;, where AngleTool uses &deg;.
         */
        public AngleToolDiscounted() {
            ItemName = "Angle Tool (Discounted)";
            ItemId = "com.evvalor.coachseye.tool.angle.discounted";
            Price = 1.99f;
            tagline = "The BioMech";
            Description = Arrays.asList(
                    new DescriptionSegment("<b>50% OFF ANGLE TOOL</b>", 0, -1, 18),
                    new DescriptionSegment("Precision matters; time to grab a scalpel:", 0, -1),
                    new DescriptionSegment(" - 360&#176; measurement", 0, -1),
                    new DescriptionSegment(" - Multiple angles", 0, -1),
                    new DescriptionSegment(" - Snaps into place", 0, -1),
                    new DescriptionSegment("<b>Act before time runs out!</b>", 0, -1)
            );
            // Links this offer to AngleTool through the shared ID string.
            includedItemIds.add("com.evvalor.coachseye.tool.angle");
        }
        @Override
        public void setPrice(float p) {
            super.setPrice(p);
            // Rebuilds the header once the superclass has taken the new price. %.0f rounds a
            // percent of 49.6 up to 50.
            Description.get(0).SegmentText = String.format("<b>%.0f%% OFF ANGLE TOOL</b>", getDiscountPercent());
        }
    }

    public static class TimerToolDiscounted extends DiscountableStoreItem {
        /**
         * Discounted timer tool at 1.99. Its header names a stopwatch while the linked full-price
         * item is TimerTool.
         */
        public TimerToolDiscounted() {
            ItemId = "com.evvalor.coachseye.tool.timer.discounted";
            Price = 1.99f;
            tagline = "The Count";
            Description = Arrays.asList(
                    new DescriptionSegment("<b>50% OFF STOPWATCH TOOL</b>", 0, -1, 18),
                    new DescriptionSegment("Speed Kills. Measure Every Moment.<br> - Pin point accuracy<br> - Lead-up time<br>", 0, -1),
                    new DescriptionSegment("<b>Act before time runs out!</b>", 0, -1)
            );
            // Must equal TimerTool's ItemId.
            includedItemIds.add("com.evvalor.coachseye.tool.timer");
        }
        @Override
        public void setPrice(float p) {
            super.setPrice(p);
            // Same header rebuild as the other discounted tools: super.setPrice first, then
            // segment 0 is formatted from getDiscountPercent() with no decimals.
            Description.get(0).SegmentText = String.format("<b>%.0f%% OFF STOPWATCH TOOL</b>", getDiscountPercent());
        }
    }

}
