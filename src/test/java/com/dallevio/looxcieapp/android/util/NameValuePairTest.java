/*
 * Checks that NameValuePair.parse passes each comma-separated name=value pair to setInfoItem with
 * the value kept exactly as written, quotes included, and that a pair with an empty name is
 * dropped.
 */
package com.dallevio.looxcieapp.android.util;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera's text replies are read through NameValuePair.parse. */
@RunWith(RobolectricTestRunner.class)
public class NameValuePairTest {

	@Test
	public void parseSplitsOnCommasAndKeepsTheRawValue() {
		final Map<String, String> items = new LinkedHashMap<String, String>();
		new NameValuePair() {
			public void setInfoItem(String nm, String value) {
				items.put(nm, value);
			}
		}.parse("resp=\"OK\",mute=0,=skipped,cloc=\"45,23\"");
		assertEquals("\"OK\"", items.get("resp"));
		assertEquals("0", items.get("mute"));
		// The comma inside the quotes still splits the reply, so cloc gets only "45, and the
		// leftover 23" piece adds no entry, which leaves three names.
		assertEquals("\"45", items.get("cloc"));
		assertEquals(3, items.size());
	}
}
