/*
 * Checks the four-byte values the command classes build for a bulb, and how reports fed to
 * SLUpnp's static callbacks set bulb and zone state. Each setInfo leaves hex text in buffers:
 * first byte 01 for light and 02 for sound, second byte the kind of command, third the value,
 * fourth a flag. The report tests idle the main looper so the posted updates reach the
 * controllers, then remove the device or zone from the singletons so nothing carries into later
 * tests.
 */
package com.galnetia.pulseflex.command;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLZone;
import com.microchip.ja.android.platinum.SLUpnp;

import org.junit.Test;

/**
 * The light and sound values sent to a bulb (four bytes as hex fields, sent as one decimal number)
 * and the propPar a bulb reports its state in.
 */
public class CommandEncodingTest extends AppTestBase {

	@Test
	public void lightValuesCarryTheBrightnessZoneAndKeepBytes() {
		SLSmartDevice bulb = new SLSmartDevice();
		SLSmartDeviceBrightnessCommand brightness = new SLSmartDeviceBrightnessCommand();
		brightness.setInfo(bulb, 0, 100, false);
		// 100 is 0x64 in the third byte; a bar still moving leaves the last byte 00.
		assertEquals("01016400", brightness.buffers.toString());
		// As one number 0x01016400 is 16777216 + 65536 + 25600 = 16868352, the decimal form that
		// is sent.
		assertEquals(16868352, Integer.parseInt(brightness.buffers.toString(), 16));
		// a released bar ends in 02, or 03 for a bulb that keeps its brightness
		brightness.setInfo(bulb, 0, 5, true);
		assertEquals("01010502", brightness.buffers.toString());
		// The same bulb object is reused from here on, so every later light value in this test
		// sees a bulb that keeps its brightness.
		bulb.setSaveBrightness(true);
		brightness.setInfo(bulb, 0, 60, true);
		assertEquals("01013c03", brightness.buffers.toString());

		SLZoneBrightnessCommand zone = new SLZoneBrightnessCommand();
		zone.setInfo(bulb, 1, 40, false);
		// Zone brightness has 03 as its second byte; 40 is 0x28.
		assertEquals("01032800", zone.buffers.toString());
		zone.setInfo(bulb, 1, 40, true);
		assertEquals("01032803", zone.buffers.toString());
		SLZoneToDeviceBrightnessCommand member = new SLZoneToDeviceBrightnessCommand();
		member.setInfo(bulb, 0, 70, true);
		assertEquals("01044603", member.buffers.toString());

		SLSmartDeviceKeepBrightnessCommand keep = new SLSmartDeviceKeepBrightnessCommand();
		// Keep brightness puts its third argument, 1 or 0, in the third byte, and both values here
		// end in 03.
		keep.setInfo(bulb, 0, 1);
		assertEquals("01060103", keep.buffers.toString());
		keep = new SLSmartDeviceKeepBrightnessCommand();
		keep.setInfo(bulb, 1, 0);
		assertEquals("01060003", keep.buffers.toString());
	}

	@Test
	public void soundValuesCarryTheInvertedVolumeEqAndChannel() {
		SLSmartDevice bulb = new SLSmartDevice();
		// SLLocalCommandHelper.volumeCommand sends 100 minus the volume: 30 goes out as 70
		SLSmartDeviceVolumeCommand volume = new SLSmartDeviceVolumeCommand();
		volume.setInfo(bulb, 0, 100 - 30);
		// 70 is 0x46; volume 95 below goes out as 5, so a louder setting gives a smaller byte.
		assertEquals("02034603", volume.buffers.toString());
		volume = new SLSmartDeviceVolumeCommand();
		volume.setInfo(bulb, 0, 100 - 95);
		assertEquals("02030503", volume.buffers.toString());

		SLSmartDeviceEQCommand eq = new SLSmartDeviceEQCommand();
		eq.setInfo(bulb, 0, 5);
		// EQ has 01 as its second byte and channel below has 00; both carry their value unchanged
		// in the third byte.
		assertEquals("02010503", eq.buffers.toString());

		SLSmartDeviceChannelCommand channel = new SLSmartDeviceChannelCommand();
		channel.setInfo(bulb, 0, 1);
		assertEquals("02000103", channel.buffers.toString());
		channel = new SLSmartDeviceChannelCommand();
		channel.setInfo(bulb, 0, 2);
		assertEquals("02000203", channel.buffers.toString());
	}

	@Test
	public void freeBulbReportGivesOnOffBrightnessEqAndChannel() {
		SLDeviceManager.getInstance();
		// The zone-info update and the lookup below both find the bulb by this uuid.
		SLUpnp.OnSpeakerAdded("LampP", "uuid-b1-free", "127.0.3.29", "53:00:00:00:00:1d", 0);
		try {
			// on, brightness 35 (A3), EQ "100" and channel "01" (11): 00 A3 00 11
			SLUpnp.OnSpeakerZoneInfoUpdate("LampP", "uuid-b1-free", "127.0.3.29", "<freespeaker><name>LampP</name>"
					+ "<mac>53:00:00:00:00:1d</mac><volume>20</volume><propPar>10682385</propPar>"
					+ "<propIp>127.0.3.28</propIp></freespeaker>");
			// propPar 10682385 is 0xA30011: 0xA3 is 0x80 plus 35, the top bit giving on, and 0x11
			// is binary 100 followed by 01, the EQ then the channel.
			shadowOf(Looper.getMainLooper()).idle();
			SLSmartDevice bulb = SLSmartDeviceController.getInstance().getSmartDevice("uuid-b1-free");
			assertEquals(1, bulb.getOnOff());
			assertEquals(35, bulb.getBrightness());
			assertEquals("100", bulb.getEQValue());
			assertEquals("01", bulb.getChannel());

			// off, brightness 35: 00 23 00 00
			SLUpnp.OnSpeakerZoneInfoUpdate("LampP", "uuid-b1-free", "127.0.3.29", "<freespeaker><name>LampP</name>"
					+ "<mac>53:00:00:00:00:1d</mac><volume>20</volume><propPar>2293760</propPar>"
					+ "<propIp>127.0.3.28</propIp></freespeaker>");
			// 2293760 is 0x230000: the top bit is clear so the bulb is off, the low seven bits
			// still give 35, and a last byte of 0 gives channel "00".
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, bulb.getOnOff());
			assertEquals(35, bulb.getBrightness());
			assertEquals("00", bulb.getChannel());
		} finally {
			SLUpnp.OnSpeakerRemoved("LampP", "uuid-b1-free");
		}
	}

	@Test
	public void zoneReportGivesTheZoneItsMastersStateAndEachClientItsOwn() {
		SLDeviceManager.getInstance();
		// master: on, brightness 90 (DA), EQ "101" and channel "10" (16); client: off, brightness
		// 20 (14), channel "00"; a line break follows the clients, as in a bulb's report
		SLUpnp.OnSpeakerZoneInfoUpdate("LampM", "uuid-b1-master", "127.0.3.27", "<zone><zonename>Pair</zonename>"
				+ "<ssid>b1-zone</ssid><noOfClients>1</noOfClients><clients><client><name>LampC</name>"
				+ "<mac>53:00:00:00:00:1c</mac><propPar>1310720</propPar></client></clients>\n<master>"
				+ "<name>LampM</name><mac>53:00:00:00:00:1b</mac><volume>40</volume><propPar>14286870</propPar>"
				+ "</master><propIp>127.0.3.28</propIp></zone>");
		try {
			// The master's propPar 14286870 is 0xDA0016: 0xDA is 0x80 plus 90, and 0x16 is binary
			// 101 then 10; the client's 1310720 is 0x140000, off with brightness 20.
			shadowOf(Looper.getMainLooper()).idle();
			// The zone is looked up by its ssid, not by its zone name.
			SLZone zone = SLZoneController.getInstance().getZone("b1-zone");
			assertEquals(1, zone.getOnOff());
			assertEquals(90, zone.getZoneBrightness());
			assertEquals("101", zone.getEQValue());
			assertEquals("10", zone.getChannel());
			SLSmartDevice client = zone.getClientSmartDevices().get(0);
			assertEquals(0, client.getOnOff());
			assertEquals(20, client.getBrightness());
			assertEquals("00", client.getChannel());
		} finally {
			// The zone controller is a singleton that outlives the test, so the zone is removed
			// even when an assertion fails.
			SLZoneController.getInstance().removeZone("b1-zone");
		}
	}
}
