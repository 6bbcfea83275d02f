/*
 * Shows a storage usage card for the account, hidden unless forceDisplay is set or usage passes 80
 * percent of the limit. Account info comes from AccountSession on resume, which also asks for a
 * refresh. It also comes through an observer subscribed in onViewCreated and cleared in
 * onDestroyView. onAccountUpdated remembers the last storage limits, so a backup-only sync is
 * requested when the account goes from over its limit to under it. The label is fixed text
 * followed by the pretty-printed usage, coloured red at or over the limit, orange when near it,
 * and the theme's secondary text colour otherwise.
 */
package com.evvalor.androideye.cloud.user;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.cardview.widget.CardView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvalor.androideye.OptionalChain;
import com.evvalor.androideye.cloud.locker.backup.BackupAdapter;
import com.evvalor.androideye.cloud.locker.backup.SyncType;
import com.evvalor.androideye.cloud.user.AccountInfo.LimitInfo;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.ThemeUtils;
import com.evvalor.utilities.ViewUtils2;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class StorageMeterFragment extends Fragment
{
  private TextView storageText;
  private CardView storageCard;
  private LimitInfo limitInfo;
  private final CompositeSubscription subscriptions = new CompositeSubscription();
  
  public static StorageMeterFragment newInstance(boolean forceDisplay)
  {
    StorageMeterFragment f = new StorageMeterFragment();
    // updateStorageDisplay reads forceDisplay to show the card regardless of usage.
    f.setArguments(new BundleUtils.ArgsBuilder().put("forceDisplay", forceDisplay).build());
    return f;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
  {
    return inflater.inflate(R.layout.manage_storage, container, false);
  }
  
  @Override
  public void onViewCreated(View view, Bundle state)
  {
    super.onViewCreated(view, state);
    
    storageText = (TextView)ViewUtils2.findChildView(view, R.id.accountStorage);
    storageCard = (CardView)ViewUtils2.findChildView(view, R.id.storageCard);
    // Seeds the remembered limits from the current account so the first update can already detect
    // a drop below the limit; it is null when there is no account.
    limitInfo = OptionalChain.of(AccountSession.getInstance().getAccountInfo()).map(info -> info.storage).getValue();
    
    subscriptions.add(AccountSession.getInstance().observeAccountInfo(AndroidSchedulers.mainThread())
    .distinctUntilChanged()
    .subscribe(this::onAccountUpdated, e -> { }));
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    updateStorageDisplay(AccountSession.getInstance().getAccountInfo());
    AccountSession.getInstance().refreshAccountInfo(getActivity());
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // clear unsubscribes the observer and leaves the set usable for the next onViewCreated.
    subscriptions.clear();
  }
  
  private void onAccountUpdated(AccountInfo account)
  {
    if (account != null)
    {
      // A sync is requested only on the transition, e.g. used 110 of 100 before and 90 of 100 now;
      // staying over or staying under does nothing.
      if (limitInfo != null && limitInfo.isOverLimit() && !account.storage.isOverLimit())
      {
        BackupAdapter.requestSync(getActivity(), SyncType.BACKUP_ONLY);
      }
      limitInfo = account.storage;
    }
    else
    {
      // A null account forgets the limits, so a later account cannot trigger the sync from old
      // values.
      limitInfo = null;
    }
    updateStorageDisplay(account);
  }
  
  private int getUsageColor(LimitInfo limitInfo)
  {
    if (limitInfo != null)
    {
      // Used at or above the limit is red, e.g. 100 of 100; the near-limit check is reached only
      // below that.
      if (limitInfo.used >= limitInfo.limit)
      {
        return getResources().getColor(R.color.red400);
      }
      else if (isNearLimit(limitInfo))
      {
        return getResources().getColor(R.color.orange400);
      }
    }
    return ThemeUtils.getThemeInt(getActivity(), android.R.attr.textColorSecondary);
  }
  
  private CharSequence buildUsageLabel(LimitInfo limitInfo)
  {
    SpannableStringBuilder labelBuilder = new SpannableStringBuilder().append(getString(R.string.account_manage_storage_label));
    SpannableString value = new SpannableString(limitInfo.prettyPrint(getActivity()));
    // The colour span covers only the value, not the label text before it.
    value.setSpan(new ForegroundColorSpan(getUsageColor(limitInfo)), 0, value.length(), 0);
    labelBuilder.append(value);
    return labelBuilder;
  }
  
  private boolean isNearLimit(LimitInfo limitInfo)
  {
    // The ratio is computed as a float, so 85 of 100 gives 0.85 and counts as near, while exactly
    // 80 of 100 gives 0.8 and does not.
    return limitInfo != null && (float)limitInfo.used / limitInfo.limit > 0.8f;
  }
  
  private void updateStorageDisplay(AccountInfo account)
  {
    // Needs both an account and its storage; then either forceDisplay or near-limit usage shows
    // the card, e.g. 50 of 100 stays hidden unless forced.
    if (account != null && account.storage != null && (BundleUtils.get(getArguments(), "forceDisplay", false) || isNearLimit(account.storage)))
    {
      storageText.setText(buildUsageLabel(account.storage));
      storageCard.setVisibility(View.VISIBLE);
    }
    else
    {
      storageCard.setVisibility(View.GONE);
    }
  }
}
