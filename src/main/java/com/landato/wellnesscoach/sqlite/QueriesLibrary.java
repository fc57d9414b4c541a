/*
 * Prepares the app's SQLite file and carries data over from an older one. open stores the context,
 * names the file after the app versionName and copies the bundled asset in through creerBase when
 * that file is missing, then asks findOldDatabase for another landato*.sqlite in DB_PATH. From the
 * old and new versions it queues in methodsArray the patchDatas_V… step methods that reflection
 * finds, and ApplyPatchTask runs them one per background task. The static fields are shared state,
 * so open must run before any patch method, because patchDatas reads context. getSQLFormattedDate
 * separately converts date strings between the two SQL formats.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.version.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Copies the bundled database into a per-version file on first run. When another
 * landato*.sqlite file sits beside it, it queues patch methods found by name and runs them
 * through reflection.
 */
public class QueriesLibrary extends SQLiteOpenHelper {
	/**
	 * DB_PATH is fixed, while DB_NAME is rewritten by open, so anything reading DB_NAME before
	 * open sees the plain asset name.
	 */
	public static String DB_PATH = "/data/data/com.landato.wellnesscoach/databases/";
	private static String DB_ASSET_NAME = "landato.sqlite";
	public static String DB_NAME = "landato.sqlite";
	public static String DB_NAME_OLD = "landato.sqlite";
	/**
	 * Both formatters are created on the first getSQLFormattedDate call and reused by every later
	 * call.
	 */
	private static SimpleDateFormat sqlInputDateFormatter = null;
	private static SimpleDateFormat sqlOutputDateFormatter = null;
	public static Context context = null;
	/**
	 * Set by patchDatas and never set back to false here, so later guarded steps in the same
	 * process skip the full patch.
	 */
	public static boolean patchAlreadyDone = false;
	/**
	 * Queue of step method names, filled by open and consumed from the head by ApplyPatchTask.
	 */
	public static ArrayList<String> methodsArray = null;

	/**
	 * The file opened is whatever DB_NAME names at construction time; the helper version is fixed
	 * at 1, so onUpgrade is never triggered by a version change here.
	 */
	public QueriesLibrary(Context context) {
		super(context, DB_NAME, null, 1);
	}

	public QueriesLibrary(Context context, String path) {
		super(context, path, null, 1);
	}

	/**
	 * Copies the asset into DB_PATH + DB_NAME in 1024-byte chunks; an IOException is logged and
	 * rethrown as an Error, which stops open.
	 */
	private static void creerBase(Context context) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = context.getAssets().open(DB_ASSET_NAME);

			// cree les repertoires necessaire au fonctionnement de la base
			// locale
			File f = new File(DB_PATH);
			// mkdir makes only the last path level and its result is ignored; an existing
			// directory is fine.
			f.mkdir();

			// ouverture en écriture de la future base sur le téléphone
			String outFileName = DB_PATH + DB_NAME;
			f = new File(outFileName);
			f.createNewFile();
			os = new FileOutputStream(f);

			// transfert sur l'appareil
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}

			// Close the streams
			os.flush();
			os.close();
			is.close();
		} catch (IOException e) {
			Log.e("WellnessCoach", "exception", e);
			throw new Error("error while copying database : "
					+ e.getLocalizedMessage());
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public static void open(Context ctx) {
		context = ctx;
		String version = "";
		try {
			// If the package is not found, version stays "" and the file name becomes
			// "landato_.sqlite".
			version = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// The file name carries the app versionName, so each release gets its own file. For
		// example, versionName "1.4.0" gives "landato_1.4.0.sqlite".
		DB_NAME = "landato_" + version + ".sqlite";
		File file = new File(DB_PATH + DB_NAME);
		if (!file.exists()) {
			creerBase(ctx);
		}

		// find old database version
		DB_NAME_OLD = findOldDatabase(ctx, file);

		if (DB_NAME_OLD != null && DB_NAME_OLD.length() > 0) {
			// initialise la liste des methodes a appeler
			methodsArray = new ArrayList<String>();
			String newVersion = getVersionFromName(DB_NAME);
			String oldversion = DB_NAME_OLD;
			// The unversioned asset name is treated as version 1.0.0 so that a version can be
			// parsed from it.
			if (oldversion.contentEquals("landato.sqlite")) {
				oldversion = "landato_1.0.0.sqlite";
			}
			oldversion = getVersionFromName(oldversion);
			Version oldVersion = new Version(oldversion);
			Version newVers = new Version(newVersion);
			Version curVersion = oldVersion.incrementMinor();
			// A found step is queued and both versions advance; a missing step makes curVersion
			// jump to oldVersion's next major, so old major 1 minor 2 and current major 1 minor 3
			// look for "patchDatas_V1_2_to_V1_3" before trying the major jump.
			while (curVersion.compareTo(newVers) <= 0) {
				String methodName = "patchDatas_V"
						+ oldVersion.getMajorVersion() + "_"
						+ oldVersion.getMinorVersion() + "_to_V"
						+ curVersion.getMajorVersion() + "_"
						+ curVersion.getMinorVersion();
				if (checkMethodsExists(methodName)) {
					methodsArray.add(methodName);
					oldVersion = curVersion;
					curVersion = curVersion.incrementMinor();
				} else {
					Version nextMajor = oldVersion.incrementMajor();
					// If the major jump lands on the version just tried, no further step can be
					// found and the loop ends instead of repeating.
					if (nextMajor.compareTo(curVersion) == 0) {
						break;
					}
					curVersion = nextMajor;
				}
			}
		}

		// start patch
		if (methodsArray != null && methodsArray.size() > 0) {
			new ApplyPatchTask().startTask();
		}
	}

	/**
	 * Each instance runs the head of methodsArray in the background, passing the old file;
	 * onPostExecute then removes that name and starts a fresh task, so steps run strictly one
	 * after another.
	 */
	public static class ApplyPatchTask extends MTAsyncTask {
		String methodName = "";

		@Override
		protected Void doInBackground(Void... params) {
			if (methodsArray != null && methodsArray.size() > 0) {
				// methodName is set before the reflective call, so even a step that throws is
				// removed in onPostExecute and the chain moves on.
				methodName = methodsArray.get(0);
				Method method;
				try {
					method = QueriesLibrary.class.getMethod(methodName,
							File.class);
					if (method != null) {
						// Step methods are static, so the receiver is null.
						method.invoke(null, new File(DB_PATH + DB_NAME_OLD));
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
					return null;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					return null;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return null;
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					return null;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (methodName != null && methodName.length() > 0) {
				// remove(Object) drops the first matching name, which is the head just run.
				methodsArray.remove(methodName);
				if (methodsArray != null && methodsArray.size() > 0) {
					new ApplyPatchTask().startTask();
				}
			}
		}
	}

	/**
	 * With fromDB true it turns "dd-MMM-yyyy HH:mm:ss" text into "yyyy-MM-dd HH:mm:ss", and with
	 * false the reverse; null, empty or unparsable input returns the current time in the target
	 * format.
	 */
	public static String getSQLFormattedDate(String theDate, boolean fromDB) {
		if (sqlInputDateFormatter == null) {
			sqlInputDateFormatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
		}
		if (sqlOutputDateFormatter == null) {
			sqlOutputDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		}

		try {
			if (theDate == null || theDate.length() <= 0) {
				if (fromDB) {
					return sqlOutputDateFormatter.format(new Date());
				} else {
					return sqlInputDateFormatter.format(new Date());
				}
			}
			// '+' becomes a space and '/' becomes '-' so those separators parse with the
			// dash-and-space patterns.
			theDate = theDate.replace("+", " ");
			theDate = theDate.replace("/", "-");
			if (fromDB) {
				Date aD = sqlInputDateFormatter.parse(theDate);
				return sqlOutputDateFormatter.format(aD);
			} else {
				Date aD = sqlOutputDateFormatter.parse(theDate);
				return sqlInputDateFormatter.format(aD);
			}
		} catch (ParseException pe) {
			String date = "";
			if (fromDB) {
				date = sqlOutputDateFormatter.format(new Date());
			} else {
				date = sqlInputDateFormatter.format(new Date());
			}
			Log.e("WellnessCoach", "exception", pe);
			return date;
		}
	}

	/**
	 * For example, "landato_1.2.0.sqlite" becomes "1.2.0".
	 */
	private static String getVersionFromName(String name) {
		// Both replace calls strip every occurrence, not only a prefix or suffix.
		name = name.replace("landato_", "");
		name = name.replace(".sqlite", "");
		return name;
	}

	/**
	 * Matches names that start with "landato" and end with ".sqlite", ignoring case. It needs
	 * at least two matches and returns the first one, in listFiles order, whose name does not
	 * contain the new database's name. Otherwise it returns null.
	 */
	public static String findOldDatabase(Context context, File newDatabase) {
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Lowercasing makes the prefix and suffix checks case-insensitive.
				name = name.toLowerCase();
				if (name.startsWith("landato") && name.endsWith(".sqlite")) {
					return true;
				} else {
					return false;
				}
			}
		};
		File file1 = new File(DB_PATH);
		File[] files = file1.listFiles(filter);
		// Needs at least two matches, since the new file itself always matches once it has been
		// created.
		if (files != null && files.length > 1) {
			for (File f : files) {
				// contains, not equals, so any name that includes the new file's name is also
				// skipped.
				if (!f.getName().contains(newDatabase.getName())) {
					return f.getName();
				}
			}
		}
		return null;
	}

	/**
	 * Runs every DAO patch in order with the stored context, then deletes the old file and raises
	 * patchAlreadyDone.
	 */
	public static void patchDatas(File oldDB) {
		MTUnitDAO.patchUnits(context);
		MTAlarmDAO.patchAlarms(context);
		MTDashboardDAO.patchDatashboardPositions(context);
		MTProductDAO.patchDevices(context);
		MTCommentDAO.patchComments(context);
		MTTargetDAO.patchTargets(context);
		MTCoachingDAO.patchCoachings(context);
		MTUserDAO.patchUsers(context);
		MTTrophyConfigurationDAO.patchTrophiesConfigurations(context);
		MTCookingDAO.patchCookingsProducts(context);
		MTCookingDAO.patchCookingRecipes(context);
		MTPedometerDAO.patchPedometers(context);
		MTSleepDAO.patchSleeps(context);
		MTTensionDAO.patchTension(context);
		MTWeightDAO.patchWeights(context);
		if (oldDB != null && oldDB.exists()) {
			oldDB.delete();
		}
		patchAlreadyDone = true;
	}

	/**
	 * Unlike the later steps, this one ignores patchAlreadyDone and always runs the full patch.
	 */
	public static void patchDatas_V1_0_to_V1_1(File oldDB) {
		patchDatas(oldDB);
	}

	/**
	 * Guarded steps run the full patch only if no earlier step in this process already did, so a
	 * chain of several steps patches once.
	 */
	public static void patchDatas_V1_1_to_V1_2(File oldDB) {
		if (!patchAlreadyDone) {
			patchDatas(oldDB);
		}
	}

	public static void patchDatas_V1_2_to_V1_3(File oldDB) {
		if (!patchAlreadyDone) {
			patchDatas(oldDB);
		}
	}

	public static void patchDatas_V1_3_to_V1_4(File oldDB) {
		if (!patchAlreadyDone) {
			patchDatas(oldDB);
		}
	}

	public static void patchDatas_V1_4_to_V1_5(File oldDB) {
		if (!patchAlreadyDone) {
			patchDatas(oldDB);
		}
	}

	public static void patchDatas_V1_5_to_V1_6(File oldDB) {
		if (!patchAlreadyDone) {
			patchDatas(oldDB);
		}
	}

	/**
	 * getMethod finds only public methods taking a single File, which is exactly the signature
	 * open queues and ApplyPatchTask invokes.
	 */
	private static boolean checkMethodsExists(String method) {
		Method meth = null;
		try {
			meth = QueriesLibrary.class.getMethod(method, File.class);
		} catch (NoSuchMethodException e) {
			Log.e("WellnessCoach", "exception", e);
			meth = null;
		} catch (IllegalArgumentException e) {
			Log.e("WellnessCoach", "exception", e);
			meth = null;
		}
		if (meth != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Left empty because the schema arrives with the copied asset file rather than being created
	 * here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
