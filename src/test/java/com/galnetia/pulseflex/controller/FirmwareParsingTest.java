/*
 * Checks how firmware replies are read, through two paths. The first test lets UPnP discovery find
 * a bulb so SLFirmwareVersionController fills its version and region per MAC, then feeds replies
 * straight into OnResponse for the same IP. The second calls SLFwResponseObject.getValAndGenResVal
 * on raw progress strings and reads the split fields it keeps.
 */
package com.galnetia.pulseflex.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnetia.pulseflex.AppTestBase;
import com.galnetia.pulseflex.Waits;
import com.galnetia.pulseflex.manager.SLFwResponseObject;
import com.galnetia.pulseflex.manager.SLUpnpManager;

import org.junit.After;
import org.junit.Test;

/**
 * What the firmware jobs read: the version and region in a bulb's version reply, and the fields of
 * the progress replies during an update.
 */
public class FirmwareParsingTest extends AppTestBase {

	@After
	public void stopDiscovery() {
		// Discovery is started inside a test, so it is stopped after each one and the next test
		// begins without it running.
		SLUpnpManager.getInstance().stopUpnp();
	}

	@Test
	public void versionReplyGivesRegionAndDottedVersionWithOrWithoutTheMakersPrefix() throws Exception {
		String mac = "5A:00:00:00:00:07";
		bulb(cloud.addUser("fw-parse@example.com", "secret12", "Pat"), "127.0.10.7", mac, "fwParse")
				.setFirmwareVersion("2.1.7");
		SLUpnpManager.getInstance().startUpnpService();
		SLFirmwareVersionController versions = SLFirmwareVersionController.getInstance();
		// The version only appears once discovery has found the bulb and its reply came back, so
		// the test polls instead of asserting at once.
		assertTrue(Waits.until(() -> versions.getLocalVersion(mac) != null));
		assertEquals("2.1.7", versions.getLocalVersion(mac));
		assertEquals("US", versions.getRegionCode(mac));

		// A direct reply for the bulb's IP replaces what discovery stored: "…EU-1_0_9" becomes
		// region EU and version 1.0.9, underscores turning into dots.
		versions.OnResponse("127.0.10.7", "GalneTia_PulseFlexEU-1_0_9");
		assertEquals("1.0.9", versions.getLocalVersion(mac));
		assertEquals("EU", versions.getRegionCode(mac));

		// A reply without the maker's prefix clears both values to null instead of keeping the
		// earlier 1.0.9 and EU.
		versions.OnResponse("127.0.10.7", "Lamp-1_0_9");
		assertNull(versions.getLocalVersion(mac));
		assertNull(versions.getRegionCode(mac));
	}

	@Test
	public void progressReplyCountsOnlyWhenItEndsInEndResAndItsFirstFieldIsBelow999() {
		SLFwResponseObject reply = new SLFwResponseObject();
		// A leading space and a trailing CRLF still parse; the fields index from 0, so field 2 is
		// "2" and the data field sits at position 3.
		assertTrue(reply.getValAndGenResVal(" 0qwhgpstgriz1qwhgpstgriz2qwhgpstgriz2zirgtspghwq50qwhgpstgrizEndRes\r\n"));
		assertEquals("2", reply.mValue[2]);
		assertEquals(3, reply.getDataPos());
		assertEquals("2zirgtspghwq50", reply.mValue[reply.getDataPos()]);

		// Without the EndRes ending the reply is rejected, even though its fields match the
		// accepted one.
		assertFalse(reply.getValAndGenResVal("0qwhgpstgriz1qwhgpstgriz1qwhgpstgriz2zirgtspghwq25"));
		// A first field of 999 is rejected: it must be below 999.
		assertFalse(reply.getValAndGenResVal("999qwhgpstgriz1qwhgpstgriz1qwhgpstgriz2zirgtspghwq25qwhgpstgrizEndRes"));
		// A first field that is not a number is rejected too.
		assertFalse(reply.getValAndGenResVal("Errorqwhgpstgriz1qwhgpstgrizEndRes"));
	}
}
