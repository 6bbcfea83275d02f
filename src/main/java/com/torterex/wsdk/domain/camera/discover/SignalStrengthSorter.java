/*
 * Orders scan records so that records reachable only over BLE come before all others. Within each
 * group, compare reads the RSSI extra for that transport and passes right before left to the
 * numeric helper, reversing its order so the stronger signal leads.
 */
package com.torterex.wsdk.domain.camera.discover;

import com.torterex.common.GPNumberUtil;
import com.torterex.wsdk.domain.camera.GpNetworkType;

import java.util.Comparator;
import java.util.EnumSet;

/**
 * Helper that sorts device network info by signal strength.
 */
public class SignalStrengthSorter implements Comparator<GpScanRecord>
{
    @Override
    public int compare(final GpScanRecord lhs, final GpScanRecord rhs)
    {
        int result = 0;

        boolean lhsIsBle = isBleOnly(lhs);
        boolean rhsIsBle = isBleOnly(rhs);

        // If lhs is BLE-only and rhs is not, the result is -1 and lhs goes first. A record with
        // BLE plus Wi-Fi, or with no types at all, is not BLE-only and is ranked by Wi-Fi RSSI.
        if (lhsIsBle && !rhsIsBle)
        {
            result = -1;
        }
        else if (!lhsIsBle && rhsIsBle)
        {
            result = 1;
        }
        else if (lhsIsBle && rhsIsBle)
        {
            result = compareBle(lhs, rhs);
        }
        else
        {
            result = compareWifi(lhs, rhs);
        }

        return result;
    }

    public int compareWifi(final GpScanRecord left, final GpScanRecord right)
    {
        // A missing RSSI extra reads as 0. For example, left -70 and right -40 calls compare(-40,
        // -70).
        int leftRssi = left.getIntExtra(GpScanRecord.EXTRA_WIFI_RSSI, 0);
        int rightRssi = right.getIntExtra(GpScanRecord.EXTRA_WIFI_RSSI, 0);

        return GPNumberUtil.compare(rightRssi, leftRssi);
    }

    public int compareBle(final GpScanRecord left, final GpScanRecord right)
    {
        int leftRssi = left.getIntExtra(GpScanRecord.EXTRA_BLE_RSSI, 0);
        int rightRssi = right.getIntExtra(GpScanRecord.EXTRA_BLE_RSSI, 0);

        return GPNumberUtil.compare(rightRssi, leftRssi);
    }

    private boolean isBleOnly(GpScanRecord value)
    {
        EnumSet<GpNetworkType> types = value.getTypes();
        // This is true only for a set holding exactly BLE; {BLE, WIFI} gives false.
        return types.contains(GpNetworkType.BLE) && types.size() == 1;
    }
}
