/*
 * Shows a card with the account's storage usage, colored by how close usage is to the limit. The
 * card is visible only when the forceDisplay argument is set or usage is above 80 percent of the
 * limit. Account info updates arrive on the main thread from AccountSession. Each update refreshes
 * the card and is compared with the previous storage info, so that a drop from over the limit to
 * within it requests a backup-only sync. onResume shows the cached info and asks for a refresh,
 * whose result comes back through the same subscription.
 */
package com.evvalor.androideye.cloud.user;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.evvalor.androideye.OptionalChain;
import com.evvalor.androideye.cloud.locker.backup.BackupAdapter;
import com.evvalor.androideye.cloud.locker.backup.SyncType;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.ThemeUtils;
import com.evvalor.utilities.ViewUtils2;

/**
 * Display storage information to user
 */
public class StorageFragment extends Fragment {
    /**
     * Holds the account-info subscription made in onViewCreated; onDestroyView clears it rather
     * than unsubscribing, so the same composite can take a new subscription if the view is created
     * again.
     */
    private final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    private TextView storageText;
    private CardView storageCard;
    /**
     * Storage info from the previous update; seeded in onViewCreated so that the first update can
     * already detect leaving the over-limit state.
     */
    private AccountInfo.LimitInfo lastLimit;

    public static StorageFragment newInstance(boolean forceDisplay) {
        StorageFragment storageFragment = new StorageFragment();
        storageFragment.setArguments(new BundleUtils.ArgsBuilder().put("forceDisplay", forceDisplay).build());
        return storageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.manage_storage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        storageText = (TextView) ViewUtils2.findChildView(view, R.id.accountStorage);
        storageCard = (CardView) ViewUtils2.findChildView(view, R.id.storageCard);
        this.lastLimit = OptionalChain.of(AccountSession.getInstance().getAccountInfo())
                .map(StorageFragment::getStorage)
                .getValue();

        // distinctUntilChanged drops an update that equals the previous one by equals, so only
        // changed account info reaches onAccountUpdated.
        subscriptions.add(AccountSession.getInstance().observeAccountInfo(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .distinctUntilChanged()
                        .subscribe(this::onAccountUpdated,
                                StorageFragment::onError));
    }

    private static AccountInfo.LimitInfo getStorage(AccountInfo info) {
        return info.storage;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility(AccountSession.getInstance().getAccountInfo());
        AccountSession.getInstance().refreshAccountInfo(getActivity());
    }

    private static void onError(Throwable e) {
        // Nothing to do. If updating the account fails, the storage card keeps its current state.
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        subscriptions.clear();
    }

    private void onAccountUpdated(AccountInfo info) {
        if (info != null) {
            // Example: the last storage was over the limit and the new one is not, so one
            // backup-only sync is requested; staying over or staying under requests nothing.
            if (lastLimit != null && lastLimit.isOverLimit() && !info.storage.isOverLimit()) {
                // We just transitioned from over limit to within limit, kindly request a backup
                BackupAdapter.requestSync(getActivity(), SyncType.BACKUP_ONLY);
            }
            this.lastLimit = info.storage;
        } else {
            // With no account info there is nothing to compare against, so the next update cannot
            // trigger the backup request.
            this.lastLimit = null;
        }

        updateVisibility(info);
    }

    /**
     * The usage color should be red if used >= limit,
     * or orange if it's getting close. Otherwise,
     * leave default color.
     */
    private int getUsageColor(AccountInfo.LimitInfo storageInfo) {
        if (storageInfo != null) {
            // Checked before isNearLimit, so full usage is red even though it is also above 80
            // percent.
            if (storageInfo.used >= storageInfo.limit) {
                return getResources().getColor(R.color.red400);
            } else if (isNearLimit(storageInfo)) {
                return getResources().getColor(R.color.orange400);
            }
        }
        return ThemeUtils.getThemeInt(getActivity(), android.R.attr.textColorSecondary);
    }

    private CharSequence buildStorageText(AccountInfo.LimitInfo storage) {
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.account_manage_storage_label));

        final SpannableString usedText = new SpannableString(storage.prettyPrint(getActivity()));

        usedText.setSpan(new ForegroundColorSpan(getUsageColor(storage)), 0,
                usedText.length(), 0);
        builder.append(usedText);

        return builder;
    }

    private boolean isNearLimit(AccountInfo.LimitInfo storageInfo) {
        // The float cast forces floating-point division: 850 used of 1000 gives 0.85, which is
        // near the limit, while exactly 800 gives 0.80, which is not.
        return storageInfo != null &&
                (float) storageInfo.used / storageInfo.limit > 0.80f;
    }

    private void updateVisibility(AccountInfo info) {
        // Defaults to false when the argument was never set, as for a fragment not created through
        // newInstance.
        boolean forceDisplay = BundleUtils.get(getArguments(), "forceDisplay", false);

        if (info != null && info.storage != null &&
                (forceDisplay || isNearLimit(info.storage))) {
            storageText.setText(buildStorageText(info.storage));
            storageCard.setVisibility(View.VISIBLE);
        } else {
            storageCard.setVisibility(View.GONE);
        }
    }
}
