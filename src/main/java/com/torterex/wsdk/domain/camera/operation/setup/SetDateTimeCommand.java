/*
 * Sets the camera clock from a Date over GPControl, the legacy camera/TM command or BLE. The HTTP
 * and legacy paths share mDateString, built once in the constructor as six %-prefixed hex fields.
 * The BLE path builds a nine-byte control packet from mDate on each call. It hands that packet,
 * with the expected success response bytes and an error key, to
 * CommandUtils.sendCameraControlCommand. All fields are read through Calendar in the device's
 * default time zone.
 */
package com.torterex.wsdk.domain.camera.operation.setup;

import android.util.Log;

import com.torterex.wsdk.domain.camera.ParameterFlag;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BleCpCommandResponses;
import com.torterex.wsdk.domain.camera.network.ble.ByteUtils;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class SetDateTimeCommand extends CameraCommandBase<Void> {

	private static final String TAG = SetDateTimeCommand.class.getSimpleName();
	private static final boolean DEBUG_LOG = true;

	/**
	 * Each %% emits a literal '%' and each %02x emits two lowercase hex digits, giving
	 * %yy%MM%dd%HH%mm%ss; hour 14, for example, becomes %0e.
	 */
	private static final String FORMAT_SET_DATE = "%%%02x%%%02x%%%02x%%%02x%%%02x%%%02x";
	private static final String GPCONTROL = "/command/setup/date_time";

	private final String mDateString;
	private final Date mDate;
	
	public SetDateTimeCommand(Date date){
		super();
		// The date must not be null, because Calendar.setTime in formatDate dereferences it during
		// construction.
		mDateString = formatDate(date);
		mDate = date;
	}

	@Override
	public CameraCommandResult<Void> execute(GpControlHttpCommandSender commandSender) {
		return new CameraCommandResult<>(commandSender.sendCommand(GPCONTROL, mDateString));
	}

	@Override
	public CameraCommandResult<Void> execute(LegacyCameraCommandSender commandSender) {
		return new CameraCommandResult<>(commandSender.sendCommand("camera/TM", mDateString, ParameterFlag.FLAG_NONE));
	}

	@Override
	public CameraCommandResult<Void> execute(BleCommandSender commandSender) {
		String eventTag = getCommandKey();
		byte[] cmdBytes = getBleCommandValue();
		byte[] rspBytes = getBleCommandResponseValue();
		String errorMessage = getBleCommandErrorMessageKey();

		return CommandUtils.sendCameraControlCommand(
				commandSender,
				eventTag,
				cmdBytes,
				rspBytes,
				errorMessage);
	}

	private String getBleCommandErrorMessageKey(){
		// Includes the formatted date string so a failure message shows which time was requested.
		return getCommandKey() + " date= " + mDateString;
	}

	private byte[] getBleCommandValue(){
		Calendar now = Calendar.getInstance();

		Calendar setDate = Calendar.getInstance();
		setDate.setTime(mDate);

		int year = setDate.get(Calendar.YEAR);
		byte[] yearBytes = ByteUtils.intToBytes(year, new byte[0]);
		// Only one- or two-byte year forms are accepted; anything else returns
		// ByteUtils.EMPTY_BYTES instead of a packet.
		if (yearBytes == null || yearBytes.length == 0 || yearBytes.length > 2) {
			Log.d(TAG, "Invalid year specified...");
			return ByteUtils.EMPTY_BYTES;
		}

		// A two-byte year is taken high byte first, and a one-byte year gets a zero high byte; for
		// 2024 (0x07E8) the packet carries 0x07 then 0xE8.
		byte yearHigh = yearBytes.length == 2 ? yearBytes[0] : (byte) 0x00;
		byte yearLow = yearBytes.length == 2 ? yearBytes[1] : yearBytes[0];

		// Calendar months count from 0, so 1 is added to send January as 1.
		byte month= (byte) (setDate.get(Calendar.MONTH) + 1);
		byte day = (byte) setDate.get(Calendar.DAY_OF_MONTH);
		byte hour = (byte) setDate.get(Calendar.HOUR_OF_DAY);
		byte minute = (byte) setDate.get(Calendar.MINUTE);
		byte seconds = (byte) setDate.get(Calendar.SECOND);

		Log.d(TAG, "getSetDateTimeCommandValue(): yearHigh=" + ByteUtils.unsignedByteToInt(yearHigh)+
				", yearLow="+ByteUtils.unsignedByteToInt(yearLow)+
				", month="+month+
				", day="+day+
				", hr="+hour+
				", min="+minute+
				",sec="+seconds);

		// Nine bytes in all: the command id, a length of 7, then the seven date fields in this
		// order.
		byte[] dateTimeCommand = new byte[] {
				(byte) 0x0D,  // command id
				(byte) 0x07,  // length.. aka number of bytes following
				yearHigh,
				yearLow,
				month,
				day,
				hour,
				minute,
				seconds

		};

		return dateTimeCommand;
	}

	private byte[] getBleCommandResponseValue(){
		return BleCpCommandResponses.SET_DATE_TIME_SUCCESS.getValue();
	}

	private String formatDate(Date date){
		// %yy%MM%dd%HH%mm%ss
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		// The year is cut to two digits through SimpleDateFormat "yy", so 2024 becomes 24 and is
		// sent as %18; the other fields come straight from Calendar.
		return String.format(FORMAT_SET_DATE, Integer.parseInt(new SimpleDateFormat("yy", java.util.Locale.US).format(c.getTime())) , c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND) );
	}

	@Override
	public String getCommandKey(){
		return "GPCAMERA_SET_DATE_AND_TIME_ID";
	}

}
