/*
 * Bottom-sheet dialog that invites people to a Locker by sending its invite link through a share
 * app chosen from a grid. The title shows the remaining member seats when the Locker belongs to
 * the account's own organization, and it is rebuilt when the account refresh in onResume succeeds.
 * A tap on a Facebook target opens a Facebook share dialog, whose result comes back through
 * onActivityResult into callbackManager. Other targets get a plain send intent, an analytics event
 * and a dismiss. In both cases a parent implementing MediumSelectionListener is told which
 * component was chosen.
 */
package com.evvalor.androideye.cloud.team;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.d;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.evvalor.androideye.analytics.AnalyticsEvent;
import com.evvalor.androideye.analytics.MediumCategories;
import com.evvalor.androideye.cloud.user.AccountInfo;
import com.evvalor.androideye.cloud.user.AccountManager;
import com.evvalor.androideye.share.ShareUtils;
import com.evvalor.androideye.share.ShareTargetAdapter;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.analytics.Analytics;
import com.evvalor.utilities.Logger;
import com.evvalor.utilities.BundleUtils;

import rx.g.b;

public class TeamInviteDialog extends DialogFragment implements AdapterView.OnItemClickListener
{
   private CallbackManager callbackManager;
   private ArrayAdapter<ActivityInfo> shareTargetAdapter;
   private final b subscriptions = new b();

   public static TeamInviteDialog newInstance(Locker locker)
   {
      TeamInviteDialog dialog = new TeamInviteDialog();
      Bundle args = BundleUtils.bundleOf("com.evvalor.androideye.extra.LOCKER", locker);
      dialog.setArguments(args);
      return dialog;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      // The adapter is filled here and later read by position in onItemClick, so grid positions
      // map directly to ActivityInfo entries.
      shareTargetAdapter = new ShareTargetAdapter(getActivity());
      shareTargetAdapter.addAll(ShareUtils.getShareTargets(getActivity()));
      // Created before any share can start, because onActivityResult forwards to it
      // unconditionally.
      callbackManager = CallbackManager.Factory.create();

      GridView gridView = new GridView(getActivity());
      gridView.setNumColumns(getResources().getInteger(R.integer.send_link_num_columns));
      gridView.setAdapter(shareTargetAdapter);
      gridView.setOnItemClickListener(this);

      MaterialDialog alertDialog = new d(getActivity())
            .a(buildTitle(AccountManager.getInstance().getAccountInfo()))
            .a(gridView, false)
            .b();

      alertDialog.getWindow().setWindowAnimations(R.style.Theme_CoachsEye_SlideUpDialogAnimations);
      return alertDialog;
   }

   @Override
   public void onResume()
   {
      super.onResume();
      // The title first comes from the cached account info and is replaced here once refreshed
      // info arrives. On failure it is only logged and the earlier title stays.
      subscriptions.a(AccountManager.getInstance().refreshAccountInfo(getActivity()).a(
         rx.a.b.a.a()
      ).a(
         info ->
         {
            // The refresh can finish after the dialog is gone, so the title is only set while a
            // dialog exists.
            if (getDialog() != null)
            {
               getDialog().setTitle(buildTitle(info));
            }
         }, error ->
         {
            Logger.error(TeamInviteDialog.class, error, "Failed refreshing account");
         }));
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
      subscriptions.a();
   }

   private CharSequence buildTitle(AccountInfo info)
   {
      SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.team_invite_chooser_title));

      // The remaining seats are only shown for the account's own organization.
      if (TextUtils.equals(info.sharedStorageId, getLocker().organizationId))
      {
         sb.append('\n');
         // start is taken after the newline, so only the seat line is styled. For example, a
         // 6-character title plus the newline makes the length 7, and the caption span covers 7 to
         // the end.
         int start = sb.length();
         // The long count is cut to an int only to pick the plural form. The unconverted long is
         // what gets formatted into the text.
         int availableSlots = Long.valueOf(info.memberSlots.getRemaining()).intValue();
         String slotString = getResources().getQuantityString(R.plurals.roster_seats_available, availableSlots,
               Long.valueOf(info.memberSlots.getRemaining()));
         sb.append(slotString);
         sb.setSpan(new TextAppearanceSpan(getActivity(), R.style.TextAppearance_AppCompat_Caption),
            start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      return sb;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id)
   {
      Locker locker = getLocker();
      ActivityInfo info = shareTargetAdapter.getItem(position);
      Intent share = new Intent(Intent.ACTION_SEND);
      // Setting the class name fixes the intent's component, so getComponent() below returns the
      // tapped target on both paths.
      share.setClassName(info.packageName, info.name);

      if (ShareUtils.getShareTargetType(getActivity(), info) == ShareUtils.ShareTargetType.SHARE_TARGET_FACEBOOK)
      {
         ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
               .setContentTitle(getString(R.string.team_invite_join, locker.name))
               .setImageUrl(Uri.parse(locker.logoImageUrl))
               .setContentUrl(Uri.parse(locker.inviteUrl))
               .setContentDescription(getString(R.string.team_invite_subject))
               .build();
         // This branch does not dismiss. The send intent goes to FacebookInviteCallback along with
         // this fragment.
         ShareDialog dialog = new ShareDialog(this);
         dialog.registerCallback(callbackManager, new FacebookInviteCallback(this, share));
         dialog.show(shareLinkContent);
      }
      else
      {
         share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.team_invite_subject));
         share.putExtra(Intent.EXTRA_TEXT, getString(R.string.team_invite_body, locker.name, locker.inviteUrl));
         startActivity(share);
         // The flattened component name is logged as the medium, and MediumCategories maps the
         // same string to its category.
         Analytics.track(AnalyticsEvent.TEAM_INVITE_SENT,
               "Medium", share.getComponent().flattenToString(),
               "Medium Category", MediumCategories.categoryOf(share
                     .getComponent()
                     .flattenToString()));
         dismiss();
      }
      // Runs after either branch, so the parent is notified even though the Facebook share may not
      // have finished yet.
      Fragment targetFragment = getParentFragment();

      if (targetFragment instanceof MediumSelectionListener)
      {
         ((MediumSelectionListener) targetFragment).onMediumSelected(share.getComponent());
      }
   }

   private Locker getLocker()
   {
      return (Locker) BundleUtils.get(getArguments(), "com.evvalor.androideye.extra.LOCKER", (Parcelable) null);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      // Forwarding the result lets the Facebook share dialog, started with this fragment, deliver
      // its outcome to the registered callback.
      callbackManager.onActivityResult(requestCode, resultCode, data);
   }
}
