package com.torterex.wsdk.domain.camera.discover;

import com.torterex.wsdk.domain.camera.GpNetworkType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Helper class for determining whether two GpScanRecords reference the same camera
 */
class ScanRecordMergeProcessor
{
    private static final String TAG = ScanRecordMergeProcessor.class.getSimpleName();

    private final IScanRecordMergeDetector mBleWifiScanRecordMergeDetector = new BleWifiScanRecordMergeDetector();

    /**
     * Accepts every type set but never merges. It is kept last so the loop ends with false when no
     * earlier detector matches.
     */
    private final IScanRecordMergeDetector mDefaultScanRecordMergeDetector = new IScanRecordMergeDetector()
    {
        @Override
        public boolean canProcessNetworkTypes(EnumSet<GpNetworkType> gpNetworkTypes)
        {
            return true; //Wildcard
        }

        @Override
        public boolean canMergeScanRecord(GpNetworkType newNetworkType, GpScanRecord newRecord, GpScanRecord existingRecord)
        {
            return false; //Fall back default - do nothing
        }
    };

    private List<IScanRecordMergeDetector> mScanRecordDetectors;


    /**
     * The list is wrapped, not copied, so later changes to the caller's list still show through.
     * List order sets detector priority.
     */
    ScanRecordMergeProcessor(List<IScanRecordMergeDetector> detectors)
    {
        mScanRecordDetectors = Collections.unmodifiableList(detectors);
    }

    ScanRecordMergeProcessor()
    {
        List<IScanRecordMergeDetector> list = new ArrayList<>();
        list.add(mBleWifiScanRecordMergeDetector);
        list.add(mDefaultScanRecordMergeDetector);
        mScanRecordDetectors = Collections.unmodifiableList(list);
    }

    boolean canMergeScanRecord(GpNetworkType newNetworkType, GpScanRecord newRecord, GpScanRecord existingRecord)
    {
        boolean result = false;

        // Copied so the existing record's live set is not changed; for example existing {BLE} plus
        // new WIFI yields {BLE, WIFI}.
        EnumSet<GpNetworkType> combinedNetworkTypes = EnumSet.copyOf(existingRecord.getTypes());

        combinedNetworkTypes.add(newNetworkType);

        // Detectors run in list order. One that cannot process the combined set, or declines to
        // merge, passes to the next, and the first true wins.
        for (IScanRecordMergeDetector scanRecordMergeDetector : mScanRecordDetectors)
        {
            if (scanRecordMergeDetector.canProcessNetworkTypes(combinedNetworkTypes))
            {
                if (scanRecordMergeDetector.canMergeScanRecord(newNetworkType, newRecord, existingRecord))
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    interface IScanRecordMergeDetector
    {
        /**
         * Returns true if this detector handles the network type
         *
         * @param networkTypes the network type to handle
         * @return true if the detector handles this network type
         */
        public boolean canProcessNetworkTypes(EnumSet<GpNetworkType> networkTypes);

        /**
         * Returns true if the new record and the existing record are the same
         *
         * @param newNetworkType The networkType of the new record
         * @param newRecord      The new record
         * @param existingRecord The existing record
         * @return true if the two records reference the same camera
         */
        public boolean canMergeScanRecord(GpNetworkType newNetworkType, GpScanRecord newRecord, GpScanRecord existingRecord);
    }
}
