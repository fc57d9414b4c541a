/*
 * Static helpers that read and write user profile rows in the profils table and key/value pairs in
 * the settings table, each call opening a fresh QueriesLibrary helper. Every database method polls
 * the shared MTUtils.baseIsLocked flag, sleeping 100 ms while it is set. Once it is clear, the
 * method calls MTUtils.lockBase, runs its SQL, and in finally closes the helper, resets the flag
 * and ends its loop. An SQLException is only logged, so callers get defaults such as null, an
 * empty string or an unchanged table. patchUsers chains a read from the old database into
 * addUsers, and getLanguageCode keeps its result in a static field.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTUserDAO
{
	/**
	 * Last code picked by getLanguageCode; null at start and after resetLanguage. A locale outside
	 * the five listed leaves it unchanged, so an earlier "fr" survives a later switch to an
	 * unlisted locale.
	 */
	public static String language = null;

	/**
	 * Writes one profile row with INSERT OR REPLACE, so a row hitting a uniqueness conflict is
	 * replaced rather than rejected; blocks the calling thread until the shared flag is free.
	 */
	public static void addUser(final Context ctx, final MTUser user )
	{
		boolean success = false;
		// success is set in the finally block whatever happens, so an attempt that fails is logged
		// and never retried; the loop only repeats while the flag is held elsewhere.
		while(!success)
		{
			SQLiteDatabase		db = null;
			QueriesLibrary					dbHelper = null;
			if(!MTUtils.baseIsLocked)
			{
				// The finally block resets baseIsLocked to false, so the flag is cleared even when
				// the SQL or the helper throws.
				MTUtils.lockBase();
				try
				{
					dbHelper = new QueriesLibrary( ctx );
					
					db = dbHelper.getWritableDatabase();
					db.execSQL("BEGIN;");

					String sql = "INSERT OR REPLACE INTO profils ( ";
					sql += "id_profil, ";
					sql += "firstname, ";
					sql += "lastname, ";
					sql += "mail, ";
					sql += "gender, ";
					sql += "birthday, ";
					sql += "size, ";
					sql += "weight, ";
					sql += "waist, ";
					sql += "picture, ";
					sql += "optin, ";
					sql += "inscription, ";
					sql += "address, ";
					sql += "premium, ";
					sql += "old_user, ";
					sql += "parent_mail, ";
					sql += "parent_password, ";
					sql += "token ";
					// Eighteen placeholders match the eighteen columns above; sqlParams must be
					// filled in exactly this column order.
					sql += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

					String[] sqlParams = new String[18];

					sqlParams[0] = user.getIdUser();
					sqlParams[1] = user.getFirstname();
					sqlParams[2] = user.getLastname();
					sqlParams[3] = user.getMail();
					sqlParams[4] = user.getGender();
					sqlParams[5] = user.getBirthday();
					// Numbers are bound as text via String.valueOf, e.g. a weight of 72.5 is bound
					// as "72.5".
					sqlParams[6] = String.valueOf( user.getSize() );
					sqlParams[7] = String.valueOf( user.getWeight() );
					sqlParams[8] = String.valueOf( user.getWaist() );
					sqlParams[9] = user.getPicture();
					// Booleans are stored as 1 or 0; the read methods below treat only exactly 1
					// as true.
					sqlParams[10] = String.valueOf( ( user.isOptin() ? 1 : 0 ) );
					sqlParams[11] = user.getInscriptionDate();
					sqlParams[12] = user.getAddress();
					final String isPremium = ( user.isPremium() ? "1" : "0" );
					sqlParams[13] = isPremium;
					final String oldUser = ( user.isOldUser() ? "1" : "0" );
					sqlParams[14] = oldUser;
					// A null or empty parent mail is stored as SQL NULL; readers wrap the column
					// in COALESCE, so both come back as "".
					if( user.getParentMail() != null && user.getParentMail().length() > 0 )
						sqlParams[15] = user.getParentMail();
					else
						sqlParams[15] = null;
					if( user.getParentPassword() != null && user.getParentPassword().length() > 0 )
						sqlParams[16] = user.getParentPassword();
					else
						sqlParams[16] = null;
					sqlParams[17] = user.getToken();

					db.execSQL( sql, sqlParams );
					db.execSQL("COMMIT");

				}
				catch( SQLException ex )
				{
					// The error is swallowed at verbose level, so the caller cannot tell that the
					// row was not saved.
					Log.v( "MTUserDAO", "error while saving user : " + ex );
				}
				finally
				{
					if( dbHelper != null ) 
						try 
					{
						dbHelper.close();
					} 
					catch( Exception e )
					{
						Log.e( "WellnessCoach", "exception", e );
					}
					MTUtils.baseIsLocked = false;
					success = true;
				}
			}
			else
			{
				SystemClock.sleep( 100 );
			}
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 *  Adds the given users; replace chooses between INSERT OR REPLACE and INSERT OR IGNORE.
	 */
	public static void addUsers(final Context ctx, final ArrayList<MTUser> users, final boolean replace )
	{
		boolean success = false;
		while(!success)
		{
			SQLiteDatabase		db = null;
			QueriesLibrary					dbHelper = null;
			if(!MTUtils.baseIsLocked)
			{
				MTUtils.lockBase();
				try
				{
					dbHelper = new QueriesLibrary( ctx );
					
					db = dbHelper.getWritableDatabase();
					db.execSQL("BEGIN;");

					String sql = "";
                    // replace true overwrites a conflicting row; false keeps the existing row and
                    // silently skips the new one.
                    if( replace )
                        sql = "INSERT OR REPLACE INTO profils ( ";
                    else
                        sql = "INSERT OR IGNORE INTO profils ( ";
                    sql += "id_profil, ";
                    sql += "firstname, ";
                    sql += "lastname, ";
                    sql += "mail, ";
                    sql += "gender, ";
                    sql += "birthday, ";
                    sql += "size, ";
                    sql += "weight, ";
                    sql += "waist, ";
                    sql += "picture, ";
                    sql += "optin, ";
                    sql += "inscription, ";
                    sql += "address, ";
                    sql += "premium, ";
                    sql += "old_user, ";
                    sql += "parent_mail, ";
                    sql += "parent_password, ";
                    sql += "token ";
                    sql += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

					// One array is reused for every user; each of its 18 slots is reassigned on
					// every pass, so no value carries over from the previous user.
					String[] sqlParams = new String[18];
					
					// An empty list runs only BEGIN and COMMIT. A null list throws
					// NullPointerException, which is not caught here; the finally block still
					// clears the flag.
					for( final MTUser user : users )
					{
						sqlParams[0] = user.getIdUser();
						sqlParams[1] = user.getFirstname();
						sqlParams[2] = user.getLastname();
						sqlParams[3] = user.getMail();
						sqlParams[4] = user.getGender();
						sqlParams[5] = user.getBirthday();
						sqlParams[6] = String.valueOf( user.getSize() );
						sqlParams[7] = String.valueOf( user.getWeight() );
						sqlParams[8] = String.valueOf( user.getWaist() );
						sqlParams[9] = user.getPicture();
						sqlParams[10] = String.valueOf( ( user.isOptin() ? 1 : 0 ) );
						sqlParams[11] = user.getInscriptionDate();
						sqlParams[12] = user.getAddress();
						final String isPremium = ( user.isPremium() ? "1" : "0" );
						sqlParams[13] = isPremium;
						final String oldUser = ( user.isOldUser() ? "1" : "0" );
						sqlParams[14] = oldUser;
						if( user.getParentMail() != null && user.getParentMail().length() > 0 )
							sqlParams[15] = user.getParentMail();
						else
							sqlParams[15] = null;
						if( user.getParentPassword() != null && user.getParentPassword().length() > 0 )
							sqlParams[16] = user.getParentPassword();
						else
							sqlParams[16] = null;
						sqlParams[17] = user.getToken();
						
						// Each row has its own try, so one failing insert is logged and the loop
						// continues. With three users whose second insert fails, the first and
						// third are still committed.
						try
						{
							db.execSQL( sql, sqlParams );
						}
						catch( SQLException ex )
						{
							Log.v( "MTUserDAO", "error while saving user : " + ex );
						}
					}
					
					db.execSQL("COMMIT");
					
				}
				catch( SQLException ex )
				{
					Log.v( "MTUserDAO", "error while saving user : " + ex );
				}
				finally
				{
					if( dbHelper != null ) 
						try 
					{
						dbHelper.close();
					} 
					catch( Exception e )
					{
						Log.e( "WellnessCoach", "exception", e );
					}
					MTUtils.baseIsLocked = false;
					success = true;	
				}
			}
			else
			{
				SystemClock.sleep( 100 );
			}
		}
	}

	/**
	 * Returns value_setting for key, or "" when no row matches, the stored value is NULL, or the
	 * query fails.
	 */
	public static String valueForKey( final Context ctx, final String key )
	{
		boolean success = false;
		String value = "";
		QueriesLibrary dbHelper = null;
		
		while(!success)
		{
			if(!MTUtils.baseIsLocked)
			{
				MTUtils.lockBase();
				try
				{
					dbHelper = new QueriesLibrary( ctx );
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					db.execSQL("BEGIN;");
					
					String sql = "SELECT ";
					sql += "COALESCE(value_setting, '') ";
					sql += "FROM settings ";
					sql += "WHERE key_setting = ? ";
					
					Cursor cur = db.rawQuery( sql,  new String[]{ key } );
					// If several rows share the key, the loop keeps the value of the last one
					// read.
					if( cur.moveToFirst() )
					{
						do
						{
							value = cur.getString( 0 );
						} 
						while( cur.moveToNext() );
					}
					if( cur != null )
						cur.close();

					db.execSQL("COMMIT");
					
				}
				catch( SQLException ex )
				{
					Log.v( "MTUserDAO", "error while getting VALUE FOR KEY : " + ex );
				}
				finally
				{
					if( dbHelper != null ) {
						try {
							dbHelper.close();
						} catch( Exception e )
						{
							Log.e( "WellnessCoach", "exception", e );
						}
					}
					
					MTUtils.baseIsLocked = false;
					success = true;	
				}
			}
			else
			{
				// An interrupt during the wait is logged and swallowed, and polling continues.
				try 
				{
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e( "WellnessCoach", "exception", e );
				}
			}
		}

		return value;
	}

	/**
	 * Note the argument order: value comes before key, while the SQL below binds key first.
	 */
	public static void setValueForKey( final Context ctx, final String value, final String key )
	{
		boolean success = false;
		QueriesLibrary dbHelper = null;
		
		while(!success)
		{
			if(!MTUtils.baseIsLocked)
			{
				MTUtils.lockBase();
				try
				{
					dbHelper = new QueriesLibrary( ctx );
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					db.execSQL("BEGIN;");
					
					String sql = "INSERT OR REPLACE INTO settings (";
					sql += "key_setting, ";
					sql += "value_setting ";
					sql += ") VALUES (?, ?)";
					
					// Bound as key then value to match the column list, the reverse of the
					// method's parameter order.
					db.execSQL( sql, new String[]{ key, value } );
					
					db.execSQL("COMMIT");
					
				}
				catch( SQLException ex )
				{
					Log.v( "MTUserDAO", "error while setting value for key : " + ex );
				}
				finally
				{
					if( dbHelper != null ) 
						try 
					{
						dbHelper.close();
					} 
					catch( Exception e )
					{
						Log.e( "WellnessCoach", "exception", e );
					}
					MTUtils.baseIsLocked = false;
					success = true;	
				}
			}
			else
			{
				SystemClock.sleep( 100 );
			}
		}

	}

	public static String getLanguageCode( final Context ctx )
	{
		String lang = ctx.getResources().getConfiguration().locale.getLanguage();
		if ( "fr".equals( lang ) ) 
		{ 
			language = "fr";
		}
		else if( "es".equals( lang ) )
			language = "es";
		else if( "it".equals( lang ) )
			language = "it";
        else if( "nl".equals( lang ) )
            language = "nl";
        else if( "de".equals( lang ) )
            language = "de";
		
		// Fallback used only while language is still null or empty, i.e. before any supported
		// locale has been seen since the last reset.
		if( language == null || language.length() == 0 )
			language = "en";
		
		return language;
	}

	/**
	 * Clears the cached code so the next getLanguageCode call starts from null and can fall back
	 * to "en".
	 */
	public static void resetLanguage()
	{
		language = null;
	}
	
	/**
	 *  Deletes the user with the given id.
	 */
	public static void deleteUserWithId( final Context ctx, final String idUser )
	{
		boolean success = false;
		QueriesLibrary dbHelper = null;

		while( !success )
		{
			if(!MTUtils.baseIsLocked)
			{
				MTUtils.lockBase();
				try
				{
					dbHelper = new QueriesLibrary( ctx );
					SQLiteDatabase db = dbHelper.getReadableDatabase();

					// Runs without BEGIN/COMMIT, unlike the other writes here. An id with no
					// matching row deletes nothing and raises no error.
					db.execSQL("DELETE FROM profils WHERE id_profil = ?", new String[]{ idUser } );
				}
				catch( SQLException ex )
				{
					Log.v( "MTUserDAO", "error while deleting user : " + ex );
				}
				finally
				{
					if( dbHelper != null )
					{
						try
						{
							dbHelper.close();
						}
						catch( Exception e )
						{
							Log.e( "WellnessCoach", "exception", e );
						}
					}
					MTUtils.baseIsLocked = false;
					success = true;
				}
			}
			else
			{
				try
				{
					Thread.sleep( 100 );
				}
				catch( InterruptedException e )
				{
					Log.e( "WellnessCoach", "exception", e );
				}
			}
		}

	}
	
	/**
	 *  Copies the users of the old database into the current one.
	 */
	public static void patchUsers( final Context ctx )
	{
		QueriesLibrary oldHelper = null;
		SQLiteDatabase tmpDb = null;
		ArrayList<MTUser> oldUsers = null;
		boolean success = false;
		
		while( !success )
		{	
			if( !MTUtils.baseIsLocked )
			{
				MTUtils.lockBase();
				try 
				{
					// Opens the database named by DB_NAME_OLD instead of the default one used by
					// every other method.
					oldHelper = new QueriesLibrary( ctx, QueriesLibrary.DB_NAME_OLD );
					tmpDb = oldHelper.getReadableDatabase();
					
					// picture and optin are not selected, so migrated users carry whatever a new
					// MTUser holds for them, and addUsers writes those values.
					String sql = "SELECT ";
					sql += "COALESCE(id_profil, ''), ";
					sql += "COALESCE(firstname, ''), ";
					sql += "COALESCE(lastname, ''), ";
					sql += "COALESCE(mail, ''), ";
					sql += "COALESCE(gender, ''), ";
					sql += "COALESCE(birthday, ''), ";
					// size, weight and waist are read without COALESCE, unlike the text and flag
					// columns.
					sql += "size, ";
					sql += "weight, ";
					sql += "waist, ";
					sql += "COALESCE(inscription, ''), ";
					sql += "COALESCE(address, ''), ";
					sql += "COALESCE(premium, 0), ";
					sql += "COALESCE(old_user, 0), ";
					sql += "COALESCE(parent_mail, ''), ";
					sql += "COALESCE(parent_password, ''), ";
					sql += "COALESCE(token, '') ";
					sql += "FROM profils ";

					Cursor cur = tmpDb.rawQuery( sql,  null );
					if( cur.moveToFirst() )
					{
						// The list is created only when at least one row exists, so an empty old
						// table leaves oldUsers null and nothing is copied.
						oldUsers = new ArrayList<MTUser>();
						do
						{
							final MTUser user = new MTUser();
							
							user.setIdUser( cur.getString( 0 ) );
							user.setFirstname( cur.getString( 1 ) );
							user.setLastname( cur.getString( 2 ) );
							user.setMail( cur.getString( 3 ) );
							user.setGender( cur.getString( 4 ) );
							user.setBirthday( cur.getString( 5 ) );
							user.setSize( cur.getDouble( 6 ) );
							user.setWeight( cur.getDouble( 7 ) );
							user.setWaist( cur.getDouble( 8 ) );
							user.setInscriptionDate( cur.getString( 9 ) );
							user.setAddress( cur.getString( 10 ) );
							
							boolean isPremium = false;
							// Only a stored 1 counts as premium; 0 or any other number gives
							// false.
							if( cur.getInt( 11 ) == 1 )
								isPremium = true;
							user.setPremium( isPremium );
							
							boolean isOld = false;
							if( cur.getInt( 12 ) == 1 )
								isOld = true;
							user.setOldUser( isOld );
							
							user.setParentMail( cur.getString( 13 ) );
							user.setParentPassword( cur.getString( 14 ) );
							
							user.setToken( cur.getString( 15 ) );
							
							oldUsers.add( user );
						} 
						while( cur.moveToNext() );
					}
					if( cur != null )
						cur.close();
				} 
				catch( SQLException ex )
				{
					Log.v( "MTUserDAO", "error while getting user : " + ex );
				}
				finally
				{
					if( oldHelper != null )
					{
						try
						{
							oldHelper.close(); 
						}	
						catch( Exception e )
						{
							Log.e( "WellnessCoach", "exception", e );
						}	
					}

					MTUtils.baseIsLocked = false;
					success = true;	
				}
			}
			else
			{
				try 
				{
					Thread.sleep(100);
				}
				catch( InterruptedException e )
				{
					Log.e( "WellnessCoach", "exception", e );
				}
			}
		}

		// addUsers polls the same baseIsLocked flag, so it is called only after the loop above has
		// ended and its finally block has reset the flag. Rows are copied with replace on,
		// overwriting matching rows in the current database.
		if( oldUsers != null && oldUsers.size() > 0 )
		{
			MTUserDAO.addUsers( ctx, oldUsers, true );
		}
	}
		
	/**
	 * Returns the profile whose id_profil equals idUser, or null when none matches or the query
	 * fails.
	 */
	public static MTUser getUserWithId( final Context ctx, final String idUser )
	{
		MTUser user = null;
		QueriesLibrary dbHelper = null;
		boolean success = false;
		
		while( !success )
		{	
			if( !MTUtils.baseIsLocked )
			{
				MTUtils.lockBase();
				try 
				{
					dbHelper = new QueriesLibrary( ctx );
					
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					
					String sql = "SELECT ";
					sql += "COALESCE(id_profil, ''), ";
					sql += "COALESCE(firstname, ''), ";
					sql += "COALESCE(lastname, ''), ";
					sql += "COALESCE(mail, ''), ";
					sql += "COALESCE(gender, ''), ";
					sql += "COALESCE(birthday, ''), ";
					sql += "size, ";
					sql += "weight, ";
					sql += "waist, ";
					sql += "COALESCE(inscription, ''), ";
					sql += "COALESCE(address, ''), ";
					sql += "COALESCE(premium, 0), ";
					sql += "COALESCE(old_user, 0), ";
					sql += "COALESCE(parent_mail, ''), ";
					sql += "COALESCE(parent_password, ''), ";
					sql += "COALESCE(token, '') ";
					sql += "FROM profils ";
					sql += "WHERE id_profil = ?";

					Cursor cur = db.rawQuery( sql,  new String[] { idUser } );
					if( cur.moveToFirst() )
					{
						// If more than one row matched, each pass builds a new MTUser and the last
						// row read is returned.
						do
						{
							user = new MTUser();
							
							user.setIdUser( cur.getString( 0 ) );
							user.setFirstname( cur.getString( 1 ) );
							user.setLastname( cur.getString( 2 ) );
							user.setMail( cur.getString( 3 ) );
							user.setGender( cur.getString( 4 ) );
							user.setBirthday( cur.getString( 5 ) );
							// Weight and waist are returned as stored, without the unit conversion
							// getUsers applies.
							user.setSize( cur.getDouble( 6 ) );
							user.setWeight( cur.getDouble( 7 ) );
							user.setWaist( cur.getDouble( 8 ) );
							user.setInscriptionDate( cur.getString( 9 ) );
							user.setAddress( cur.getString( 10 ) );
							
							boolean isPremium = false;
							if( cur.getInt( 11 ) == 1 )
								isPremium = true;
							user.setPremium( isPremium );
							
							boolean isOld = false;
							if( cur.getInt( 12 ) == 1 )
								isOld = true;
							user.setOldUser( isOld );
							
							user.setParentMail( cur.getString( 13 ) );
							user.setParentPassword( cur.getString( 14 ) );
							
							user.setToken( cur.getString( 15 ) );
						} 
						while( cur.moveToNext() );
					}
					if( cur != null )
						cur.close();
				} 
				catch( SQLException ex )
				{
					Log.v( "MTUserDAO", "error while getting user : " + ex );
				}
				finally
				{
					if( dbHelper != null ) {
						try {
							dbHelper.close();
						} catch( Exception e )
						{
							Log.e( "WellnessCoach", "exception", e );
						}
					}

					MTUtils.baseIsLocked = false;
					success = true;	
				}
			}
			else
			{
				try 
				{
					Thread.sleep(100);
				}
				catch( InterruptedException e )
				{
					Log.e( "WellnessCoach", "exception", e );
				}
			}
		}
		return user;
	}
	
	/**
	 * Same lookup as getUserWithId but matched on mail; if several profiles share a mail, the last
	 * one read is returned.
	 */
	public static MTUser getUserWithEmail( final Context ctx, final String email )
	{
		MTUser user = null;
		QueriesLibrary dbHelper = null;
		boolean success = false;
		
		while( !success )
		{	
			if( !MTUtils.baseIsLocked )
			{
				MTUtils.lockBase();
				try 
				{
					dbHelper = new QueriesLibrary( ctx );
					
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					
					String sql = "SELECT ";
					sql += "COALESCE(id_profil, ''), ";
					sql += "COALESCE(firstname, ''), ";
					sql += "COALESCE(lastname, ''), ";
					sql += "COALESCE(mail, ''), ";
					sql += "COALESCE(gender, ''), ";
					sql += "COALESCE(birthday, ''), ";
					sql += "size, ";
					sql += "weight, ";
					sql += "waist, ";
					sql += "COALESCE(inscription, ''), ";
					sql += "COALESCE(address, ''), ";
					sql += "COALESCE(premium, 0), ";
					sql += "COALESCE(old_user, 0), ";
					sql += "COALESCE(parent_mail, ''), ";
					sql += "COALESCE(parent_password, ''), ";
					sql += "COALESCE(token, '') ";
					sql += "FROM profils ";
					sql += "WHERE mail = ?";

					Cursor cur = db.rawQuery( sql,  new String[] { email } );
					if( cur.moveToFirst() )
					{
						do
						{
							user = new MTUser();
							
							user.setIdUser( cur.getString( 0 ) );
							user.setFirstname( cur.getString( 1 ) );
							user.setLastname( cur.getString( 2 ) );
							user.setMail( cur.getString( 3 ) );
							user.setGender( cur.getString( 4 ) );
							user.setBirthday( cur.getString( 5 ) );
							// Raw stored numbers, as in getUserWithId.
							user.setSize( cur.getDouble( 6 ) );
							user.setWeight( cur.getDouble( 7 ) );
							user.setWaist( cur.getDouble( 8 ) );
							user.setInscriptionDate( cur.getString( 9 ) );
							user.setAddress( cur.getString( 10 ) );
							
							boolean isPremium = false;
							if( cur.getInt( 11 ) == 1 )
								isPremium = true;
							user.setPremium( isPremium );
							
							boolean isOld = false;
							if( cur.getInt( 12 ) == 1 )
								isOld = true;
							user.setOldUser( isOld );
							
							user.setParentMail( cur.getString( 13 ) );
							user.setParentPassword( cur.getString( 14 ) );
							
							user.setToken( cur.getString( 15 ) );
						} 
						while( cur.moveToNext() );
					}
					if( cur != null )
						cur.close();
				} 
				catch( SQLException ex )
				{
					Log.v( "MTUserDAO", "error while getting user : " + ex );
				}
				finally
				{
					if( dbHelper != null ) {
						try {
							dbHelper.close();
						} catch( Exception e )
						{
							Log.e( "WellnessCoach", "exception", e );
						}
					}

					MTUtils.baseIsLocked = false;
					success = true;	
				}
			}
			else
			{
				try 
				{
					Thread.sleep(100);
				}
				catch( InterruptedException e )
				{
					Log.e( "WellnessCoach", "exception", e );
				}
			}
		}
		return user;
	}
	
	/**
	 * Returns every profile, or null rather than an empty list when the table is empty or the
	 * query fails.
	 */
	public static ArrayList<MTUser> getUsers( final Context ctx )
	{
		ArrayList<MTUser> users = null;
		QueriesLibrary dbHelper = null;

		boolean success = false;
		
		while( !success )
		{	
			if( !MTUtils.baseIsLocked )
			{
				MTUtils.lockBase();
				try 
				{
					dbHelper = new QueriesLibrary( ctx );
					
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					
					String sql = "SELECT ";
					sql += "COALESCE(id_profil, ''), ";
					sql += "COALESCE(firstname, ''), ";
					sql += "COALESCE(lastname, ''), ";
					sql += "COALESCE(mail, ''), ";
					sql += "COALESCE(gender, ''), ";
					sql += "COALESCE(birthday, ''), ";
					sql += "size, ";
					sql += "weight, ";
					sql += "waist, ";
					sql += "COALESCE(inscription, ''), ";
					sql += "COALESCE(address, ''), ";
					sql += "COALESCE(premium, 0), ";
					sql += "COALESCE(old_user, 0), ";
					sql += "COALESCE(parent_mail, ''), ";
					sql += "COALESCE(parent_password, ''), ";
					sql += "COALESCE(token, '') ";
					sql += "FROM profils ";

					Cursor cur = db.rawQuery( sql,  null );
					if( cur.moveToFirst() )
					{
						users = new ArrayList<MTUser>();
						do
						{
							final MTUser user = new MTUser();
							
							user.setIdUser( cur.getString( 0 ) );
							user.setFirstname( cur.getString( 1 ) );
							user.setLastname( cur.getString( 2 ) );
							user.setMail( cur.getString( 3 ) );
							user.setGender( cur.getString( 4 ) );
							user.setBirthday( cur.getString( 5 ) );
							// size is set as stored, while weight and waist below go through
							// MTUnitUtils.
							user.setSize( cur.getDouble( 6 ) );
							// ctx is cast to MTMainActivity for the unit lookup, so any other
							// Context throws ClassCastException. It is not caught here, but the
							// finally block still clears the flag. Waist is passed with the "Size"
							// key.
							user.setWeight( MTUnitUtils.recoverValueByStandartUnit( (MTMainActivity)ctx, "Weight", cur.getDouble( 7 ) ) );
							user.setWaist( MTUnitUtils.recoverValueByStandartUnit( (MTMainActivity)ctx, "Size", cur.getDouble( 8 ) ) );
							user.setInscriptionDate( cur.getString( 9 ) );
							user.setAddress( cur.getString( 10 ) );
							
							boolean isPremium = false;
							if( cur.getInt( 11 ) == 1 )
								isPremium = true;
							user.setPremium( isPremium );
							
							boolean isOld = false;
							if( cur.getInt( 12 ) == 1 )
								isOld = true;
							user.setOldUser( isOld );
							
							user.setParentMail( cur.getString( 13 ) );
							user.setParentPassword( cur.getString( 14 ) );
							// Each profile is added only after all its fields are set, so the list
							// holds one entry per row.
							user.setToken( cur.getString( 15 ) );
							
							users.add( user );
						} 
						while( cur.moveToNext() );
					}
					if( cur != null )
						cur.close();
				} 
				catch( SQLException ex )
				{
					Log.v( "MTUserDAO", "error while getting user : " + ex );
				}
				finally
				{
					if( dbHelper != null )
					{
						try
						{
							dbHelper.close(); 
						}	
						catch( Exception e )
						{
							Log.e( "WellnessCoach", "exception", e );
						}	
					}

					MTUtils.baseIsLocked = false;
					success = true;	
				}
			}
			else
			{
				try 
				{
					Thread.sleep(100);
				}
				catch( InterruptedException e )
				{
					Log.e( "WellnessCoach", "exception", e );
				}
			}
		}
	
		return users;
	}
	
	/**
	 *  Update the Token of an User Row
	 */
	public static void updateTokenWithMail( final Context ctx, final String token, final String mail )
	{
		boolean success = false;
		QueriesLibrary dbHelper = null;
		
		while(!success)
		{
			if(!MTUtils.baseIsLocked)
			{
				MTUtils.lockBase();
				
				try
				{
					dbHelper = new QueriesLibrary( ctx );
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					db.execSQL("BEGIN;");

					String sql = "UPDATE profils SET ";
					sql += "token = ? ";
					sql += "WHERE mail = ?";
					// Parameters bind in statement order: token for SET, then mail for WHERE.
					db.execSQL(sql, new String[] { token, mail });

					db.execSQL("COMMIT");
				}
				catch( SQLException ex )
				{
					// Logged and swallowed, so the caller is not told whether the token was
					// stored.
					Log.v( "MTUserDAO", "error while update token : " + ex );
				}
				finally
				{
					if( dbHelper != null )
					{
						try
						{
							dbHelper.close();
						}
						catch( Exception ex )
						{
							Log.e( "WellnessCoach", "exception", ex );
						}
					}
					MTUtils.baseIsLocked = false;
					success = true;	
				}
			}
			else
			{
				// SystemClock.sleep ignores interrupts, unlike the Thread.sleep waits in the read
				// methods.
				SystemClock.sleep( 100 );
			}
		}
	}
}
