/*
 * Two concrete list screens for the resources area. SupportScreen builds five entries: three
 * UrlDrawerItems open web links looked up by key, one FragmentItem opens the acknowledgements
 * list, and one entry opens the purchase review. AcknowledgementsScreen lists third-party
 * components. Each of its entries is a FragmentItem that opens AcknowledgementsFragment with the
 * license's raw resource id and the component name as arguments.
 */
package com.evvalor.androideye.resources;

import android.os.Bundle;
import android.view.View;

import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.cloud.auth.links.WebLinks;
import com.evvalor.apps.coachseye.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawerScreens {

    public static class SupportScreen extends DrawerListFragment {

        @Override
        protected String getScreenTitle() {
            return getString(R.string.drawer_support);
        }

        @Override
        protected List<DrawerItem> createItems() {
            List<DrawerItem> items = new ArrayList<>();

            // The first argument is the analytics label and the third is the text shown in the
            // row; the link comes from WebLinks by key.
            items.add(new UrlDrawerItem("Help",
                                        R.drawable.ic_question_answer_grey600_24dp,
                                        getString(R.string.resources_help_button),
                                        WebLinks.getUri("androidhelp")));
            items.add(new UrlDrawerItem("Send Us A Message",
                                        R.drawable.ic_send_24dp_tint_gray,
                                        getString(R.string.resources_send_us_a_message_button),
                                        WebLinks.getUri("androidticket")));
            items.add(new UrlDrawerItem("Privacy Policy",
                                        R.drawable.ic_lock_grey600_24dp,
                                        getString(R.string.resources_privacypolicy_button),
                                        WebLinks.getUri("privacypolicy")));
            // Opens the nested acknowledgements list; no arguments are passed because that screen
            // builds its items itself.
            items.add(new FragmentItem(this,
                                       "Acknowledgements",
                                       R.drawable.ic_description_grey600_24dp,
                                       "Acknowledgements",
                                       AcknowledgementsScreen.class));
            // This onClick does not call super, so no selection event is tracked for this entry.
            // getActivity is read at click time from the enclosing fragment.
            items.add(new DrawerItem("Review Purchases", R.drawable.ic_cart_grey600_24dp, getString(R.string.resource_purchases_link)) {
                @Override
                public void onClick(View view) {
                    MissionControl.reviewPurchases(getActivity());
                }
            });
            return items;
        }
    }

    public static class AcknowledgementsScreen extends DrawerListFragment {

        @Override
        protected String getScreenTitle() {
            return getString(R.string.gallery_tab_acknowledgements);
        }

        @Override
        protected List<DrawerItem> createItems() {
            // Several components share the same license resource, so their entries show identical
            // text. Arrays.asList returns a fixed-size list, so items cannot be added to or
            // removed from it later.
            return Arrays.asList(newLicenseItem("FacebookSDK", R.raw.license_apache2_gz),
                                 newLicenseItem("Google Guava Library", R.raw.license_apache2_gz),
                                 newLicenseItem("Google HTTP Client Library", R.raw.license_apache2_gz),
                                 newLicenseItem("Jackson JSON Processor Library", R.raw.license_apache2_gz),
                                 newLicenseItem("Otto library", R.raw.license_apache2_gz),
                                 newLicenseItem("libstagefright", R.raw.license_apache2_gz),
                                 newLicenseItem("CWAC WakefulIntentService", R.raw.license_apache2_gz),
                                 newLicenseItem("HoloColorPicker", R.raw.license_holo_color_picker_txt_gz),
                                 newLicenseItem("joda-convert", R.raw.license_apache2_gz),
                                 newLicenseItem("joda-time", R.raw.license_apache2_gz),
                                 newLicenseItem("mp4parser", R.raw.license_apache2_gz),
                                 newLicenseItem("Glide", R.raw.license_glide_txt_gz),
                                 newLicenseItem("Material Design Icons", R.raw.license_attribution_sharealike_txt_gz),
                                 newLicenseItem("FloatingActionButton", R.raw.license_fab_txt_gz),
                                 newLicenseItem("Material Dialogs", R.raw.license_mat_dialog_txt_gz),
                                 newLicenseItem("FFmpeg", R.raw.license_ffmpeg_txt_gz),
                                 newLicenseItem("jsoup", R.raw.license_jsoup_txt_gz),
                                 newLicenseItem("android-db-commons", R.raw.license_android_db_commons_gz),
                                 newLicenseItem("MaterialDrawer", R.raw.license_material_drawer_gz));
        }

        private FragmentItem newLicenseItem(String name, int rawResourceId) {
            final Bundle args = new Bundle();
            // These keys must match the ones AcknowledgementsFragment reads: "licenseFile" with
            // getInt when reading the text, and "title" for the action bar subtitle.
            args.putInt("licenseFile", rawResourceId);
            args.putString("title", name);
            // The name serves as both analytics label and row text. Each item gets its own new
            // Bundle.
            return new FragmentItem(this,
                                    name,
                                    R.drawable.ic_description_grey600_24dp,
                                    name,
                                    AcknowledgementsFragment.class,
                                    args);
        }
    }
}
