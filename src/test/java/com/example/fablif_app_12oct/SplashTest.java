/*
 * Tests the local database set-up done at start. One test stops the server and checks that each
 * listed table exists and fbdt_table has its rows. The other checks the catalogue row counts per
 * type after a first start, and that a second start adds nothing. rows reads the single count cell
 * that DatabaseHelper.get returns and parses it.
 */
package com.example.fablif_app_12oct;

import com.example.fablif_app_12oct.BL.FabLifBL;
import com.example.fablif_app_12oct.Database.DatabaseHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SplashTest extends AppTest {

	private static int rows(String type) {
		// The type is pasted into the SQL text; the tests pass only "d" and "a".
		return Integer.parseInt((String) DatabaseHelper.get("select count(*) from algo_table where type = '" + type + "'")[0][0].value);
	}

	@Test
	public void startWithNobodyLoggedInCreatesTheLocalTablesAndOpensLoginEvenWithNoServer() {
		// With the server stopped, the tables below must still be created and LoginActivity must
		// still open.
		server.stop();
		launch(LoginActivity.class);
		for (String table : new String[] {"algo_table", "create_plan", "create_plan_items", "fbdt_table",
				"faq_table", "faq_answer_table", "fablif_reminder"}) {
			assertEquals(table, "1", DatabaseHelper.get("select count(*) from sqlite_master where type = 'table' and name = '" + table + "'")[0][0].value);
		}
		// The 18 fbdt_table rows exist with no server, so they do not come from the download.
		assertEquals("18", DatabaseHelper.get("select count(*) from fbdt_table")[0][0].value);
	}

	@Test
	public void firstStartDownloadsTheCatalogueAndALaterStartAddsNoRowTwice() {
		launch(LoginActivity.class);
		int foods = rows("d"), activities = rows("a");
		assertEquals(30, foods);
		assertEquals(14, activities);
		assertEquals("45", prefs().getStringFromPreference("record_id", ""));

		// A second launch must leave both counts unchanged, with no row added twice.
		launch(LoginActivity.class);
		assertEquals(foods, rows("d"));
		assertEquals(activities, rows("a"));
		assertEquals("Oats Porridge", new FabLifBL().getAlgoData("Oats", "d").get(0).search_title);
	}
}
