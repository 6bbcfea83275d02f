/*
 * Builds the list of service and characteristic UUID pairs that name the notification
 * characteristics of a BLE camera, each pair giving a characteristic together with the service
 * that holds it. Three pairs share the first service and the fourth belongs to a second service.
 * Each call returns a new mutable list, so a caller can change its copy without affecting other
 * callers.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Class that contains the list of supported notification characteristics for a wireless 2.0 BLE camera.
 */
class SupportedNotificationCharacteristics {
	static List<Pair<UUID, UUID>> createSupportedNotificationCharacteristics() {
        List<Pair<UUID, UUID>> pairList = new ArrayList<Pair<UUID, UUID>>();

        pairList.add(new Pair<UUID, UUID>(BleConstants.BleServices.GoProCP.getUuid(), BleConstants.GoProCpChars.CommandResponse.getUuid()));
        pairList.add(new Pair<UUID, UUID>(BleConstants.BleServices.GoProCP.getUuid(), BleConstants.GoProCpChars.QueryResponse.getUuid()));
        pairList.add(new Pair<UUID, UUID>(BleConstants.BleServices.GoProCP.getUuid(), BleConstants.GoProCpChars.SetSettingResponse.getUuid()));
        pairList.add(new Pair<UUID, UUID>(BleConstants.BleServices.GoProCM.getUuid(), BleConstants.GoProCmChars.CommandResponse.getUuid()));

        return pairList;
	}
}
