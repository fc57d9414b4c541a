/*
 * Seeds a copy of the bundled landato.sqlite asset with one user (id "7") and that user's weight,
 * sleep and recipe rows, and saves it under QueriesLibrary.DB_PATH with an older file name. It
 * then clears QueriesLibrary.patchAlreadyDone and launches the app. The test waits until that file
 * is gone and QueriesLibrary.methodsArray is empty, and only then reads the rows back through the
 * DAO classes. Dates stored as "2024-03-01 ..." must come back as "01-Mar-2024 ...".
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.landato.wellnesscoach.AppTest;
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.models.MTSleep;
import com.landato.wellnesscoach.models.MTUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** An older database file beside the new one is patched into it and then removed. */
public class QueriesLibraryTest extends AppTest {

	@Test
	public void anOlderFilesRowsMoveIntoTheNewDatabase() throws Exception {
		// A versioned file name; the second test covers the bare name.
		migrate("landato_1.5.sqlite");
		Context ctx = RuntimeEnvironment.getApplication();
		MTUser anne = MTUserDAO.getUserWithId(ctx, "7");
		assertEquals("Anne", anne.getFirstname());
		// One weight row was seeded, so get(0) is that row.
		assertEquals(61.5, MTWeightDAO.getWeightForUser(ctx, anne).get(0).getWeight(), 0.001);

		ArrayList<MTSleep> sleeps = MTSleepDAO.getSleepsForUser(ctx, anne, false);
		assertEquals(1, sleeps.size());
		assertEquals(7.5, sleeps.get(0).getSleeptime(), 0.001);
		// The seeded date "2024-03-01 23:00:00" must come back reformatted as dd-MMM-yyyy
		// HH:mm:ss.
		assertEquals("01-Mar-2024 23:00:00", sleeps.get(0).getDate());

		ArrayList<MTCookingRecipe> recipes = MTCookingDAO.getRecipesForUser(ctx, anne);
		assertEquals(1, recipes.size());
		assertEquals("Soupe", recipes.get(0).getName());
		assertEquals("01-Mar-2024 12:00:00", recipes.get(0).getDate());
	}

	@Test
	public void theUnversionedFileCountsAsTheFirstVersion() throws Exception {
		migrate("landato.sqlite");
		// The same seeding under the bare name must still yield the single seeded sleep row for
		// user "7".
		assertEquals(1, MTSleepDAO.getSleepsForUser(RuntimeEnvironment.getApplication(), MTUserDAO.getUserWithId(RuntimeEnvironment.getApplication(), "7"), false).size());
	}

	/** A copy of the bundled database holding a user's rows, left as an older version's file; then the app starts. */
	private void migrate(String name) throws Exception {
		// DB_PATH is joined to the name with no separator added, so it must already end with one.
		final File old = new File(QueriesLibrary.DB_PATH + name);
		// Files.copy fails when the parent folder is missing. It also fails, with
		// FileAlreadyExistsException, when a file of this name is left over, since no
		// REPLACE_EXISTING option is passed.
		old.getParentFile().mkdirs();
		Files.copy(RuntimeEnvironment.getApplication().getAssets().open("landato.sqlite"), old.toPath());
		// The rows go in through a plain connection before launch, so the app finds them already
		// in the old file. Column names must match the bundled schema.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(old.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("INSERT INTO profils (id_profil, firstname, mail, gender, birthday) VALUES (?, ?, ?, ?, ?)",
				new Object[] { "7", "Anne", "anne@example.com", "F", "01021985" });
		db.execSQL("INSERT INTO weight (id_weight, weight, date, profil_id, timestamp) VALUES (?, ?, ?, ?, ?)",
				new Object[] { "w1", 61.5, "2024-03-01 08:00:00", "7", 1709280000000.0 });
		db.execSQL("INSERT INTO sleep (id_sleep, sleeptime, bedtime, sunrise, date, profil_id, date_datas) VALUES (?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "s1", 7.5, 82800, 27000, "2024-03-01 23:00:00", "7", "2024-03-01" });
		db.execSQL("INSERT INTO cookingRecipe (id_cookingRecipe, name, type, productList, dayDate, hourDate, quantitiesConsumed, addedDate, profil_id)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { "r1", "Soupe", "1", "[]", "01-Mar-2024", "12:00", 1, "2024-03-01 12:00:00", "7" });
		// Closed before launch so the app opens a file that this connection no longer holds.
		db.close();
		// Cleared so that the app's start does not treat the patch as already done.
		QueriesLibrary.patchAlreadyDone = false;
		launch();
		waitFor("the old file to go", new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are required: the file being gone alone does not show that the
				// queued methods have all run.
				return !old.exists() && QueriesLibrary.methodsArray.isEmpty();
			}
		});
	}
}
