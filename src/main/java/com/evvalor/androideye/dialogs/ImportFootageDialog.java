/*
 * Lets the user pick destination lockers for footage in an import intent, then starts the
 * importer. The intent is stored in the arguments, and its clip data item count sets the count
 * used in the picker's title. When no locker is checked, the importer starts with a flag to skip
 * its own locker picker. Otherwise the checked lockers are grouped by organization, and the
 * importer is started once per group with that group's locker ids.
 */
package com.evvalor.androideye.dialogs;

import android.content.Intent;
import android.os.Parcelable;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.encoder.importer.ImporterActivity;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.Fragments;

import rx.Observable;

public class ImportFootageDialog extends LockerPickerDialog
{
    public static ImportFootageDialog newInstance(Intent intent)
    {
        return Fragments.withArguments(new ImportFootageDialog(),
                new BundleUtils.ArgsBuilder().put("com.evvalor.androideye.extra.EXTRA_INTENT", intent).build());
    }

    @Override
    protected int getLockerCount()
    {
        // An intent with no clip data counts as one item; clip data holding 3 items yields 3,
        // which selects the plural title wording.
        return getImportIntent().getClipData() == null ? 1 : getImportIntent().getClipData().getItemCount();
    }

    private Intent getImportIntent()
    {
        return (Intent) BundleUtils.getParcelable(getArguments(), "com.evvalor.androideye.extra.EXTRA_INTENT",
                (Parcelable) null);
    }

    @Override
    protected void onLockersChecked(FluentIterable<Locker> checked)
    {
        if (checked.isEmpty())
        {
            Intent intent = ImporterActivity.createIntent(getActivity(), getImportIntent());
            intent.putExtra("com.evvalor.androideye.extra.EXTRA_SKIP_LOCKER_PICKER", true);
            startActivity(intent);
        }
        else
        {
            // Lockers are indexed by organizationId, and each map value holds one organization's
            // lockers. For checked lockers A1 and A2 in org A and B1 in org B, followWithLockers
            // runs twice: once with [A1, A2] and once with [B1].
            Observable.from(checked.index(new Function<Locker,String>()
            {
                public String apply(Locker locker)
                {
                    return locker.organizationId;
                }
            }).asMap().values()).subscribe(collection ->
                    followWithLockers(ImportFootageDialog.this.getImportIntent(),
                            FluentIterable.from(collection).transform(
                                    new Function<Locker,String>()
                                    {
                                        public String apply(Locker locker)
                                        {
                                            return locker.lockerId;
                                        }
                                    }
                            ).toArray(String.class)));

        }
    }

    private void followWithLockers(Intent importIntent, String[] destinationLockerIds)
    {
        // The same intent object is reused for every organization group, so each call replaces the
        // previous LOCKER_IDS extra before its activity is started.
        importIntent.putExtra("com.evvalor.androideye.extra.LOCKER_IDS", destinationLockerIds);
        startActivity(ImporterActivity.createIntent(getActivity(), importIntent));
    }
}
