/*
 * Creates a single DatabaseManager when the application starts; activities reach it by casting
 * their application to this class.
 */
package com.brararix.medizinappprof;

import android.app.Application;

import com.brararix.medizinappprof.database.DatabaseManager;

public class MedicineAlertApp extends Application {

	private DatabaseManager databaseManager;

	@Override
	public void onCreate() {
		super.onCreate();
		databaseManager = new DatabaseManager(this);
	}

	public DatabaseManager getDatabaseManager() {
		return databaseManager;
	}
}
