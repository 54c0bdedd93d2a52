/*
 * Registers a patient with no midwife set through the application's database helper, then checks
 * that a name-and-password login finds that patient and that a wrong password finds nobody.
 */
package com.elterio.database;

import com.elterio.activities.MyApplication;
import com.elterio.objects.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void patientStoredWithoutMidwifeLogsInWithHerPasswordOnly() {
		DatabaseHelper db = MyApplication.getApplication().getDatabaseHelper();
		User user = new User();
		user.setUser_id("P100");
		user.setFirstName("Asha");
		user.setSurname("Patil");
		user.setLogin_name("asha");
		user.setPassword("secret1");
		db.registerNewUer(user);

		// isUserLogin returns the stored User on a match, so its id is compared to confirm the row
		// found is the one just registered.
		User found = db.isUserLogin("asha", "secret1");
		assertNotNull(found);
		assertEquals("P100", found.getUser_id());
		assertNull(db.isUserLogin("asha", "wrong"));
	}
}
