/*
 * SQLite storage for an assessment app: defines eleven tables as DDL strings, creates them on
 * first open, adds columns on upgrade, and reads and writes the self-test question, practice
 * question and self-test result tables. A caller builds a DBController, calls open(), uses the
 * insert and query methods, then calls close(). All methods share the db field set by open(), so
 * calling any of them before open() leaves db null. Insert methods swallow every exception and
 * return nothing, so a failed write is invisible to the caller. Query methods return cursors
 * already moved to their first row, which the caller must close.
 */
package com.branelix.subjectassessment.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBController {

	/**
	 * Column names used by the insert and query methods. SQLite matches identifiers
	 * case-insensitively, so KEY_QID "QID" addresses the column declared as "QId" and KEY_AutoId
	 * "AId" matches the "aid" written in raw SQL.
	 */
	public static final String KEY_ROWID = "ID";
	public static final String KEY_QID = "QID";
	public static final String KEY_AutoId = "AId";
	public static final String KEY_FLAG = "FLAG";
	public static final String KEY_Question = "Question";
	public static final String KEY_Option_A = "Option_A";
	public static final String KEY_Option_B = "Option_B";
	public static final String KEY_Option_C = "Option_C";
	public static final String KEY_Option_D = "Option_D";
	public static final String KEY_QuestionImg = "QuestionImg";
	public static final String KEY_solutionImg = "solutionImg";
	public static final String KEY_Correct_Answer = "CorrectAnswer";
	public static final String KEY_solutionText = "solutionText";
	public static final String KEY_Student_Answer = "StudentAns";
	public static final String KEY_AnswerStatus = "AnswerStatus";
	
	public static final String KEY_ContextText = "ContextText";
	

	public static final String KEY_Sub_Category_Id = "SubCategory_Id";
	public static final String KEY_Subject_Id = "Subject_Id";
	public static final String KEY_Category_Id = "Category_Id";
	
	
	public static final String KEY_ExamName = "ExamName";
	public static final String KEY_ExamDate= "ExamDate";
	public static final String KEY_Duration = "Duration";
	public static final String KEY_ExamStartTime= "ExamStartTime";
	
	

	private static final String DATABASE_NAME = "BraneLixSubject";

	/**
	 * One helper per controller; it opens the database file lazily and keeps one connection for
	 * reuse.
	 */
	private final DatabaseHelper DBHelper;
	/**
	 * Null until open() runs; every query and insert below goes through this field rather than the
	 * helper.
	 */
	private SQLiteDatabase db;

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices holding an older file;
	 * fresh installs get onCreate only.
	 */
	private static final int DATABASE_VERSION = 3;

	private static final String Self_Test_Question_Master_Table = "Self_Test_Question_Master";
	private static final String Practice_Question_Master_Table = "Practice_Question_Master";
	
	private static final String Reasons_For_Complaints_Table_Create = "CREATE TABLE IF NOT EXISTS ReasonsForComplaints (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,ReasonName VARCHAR);";
	private static final String Subject_Master_Table_Create = "CREATE TABLE IF NOT EXISTS Subject_Master (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,Subject_Id int,Subject_Name VARCHAR,Category_Id int,Category_Name VARCHAR,Sub_Category_Id int,Sub_Category varchar);";
	
	private static final String Videos_Table_Create = "CREATE TABLE IF NOT EXISTS SubCategory_Videos_Master (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,Cate_Id int,SubCate_Id int,SubCategory_Name varchar,ServerFileName VARCHAR,LocalFileName varchar);";
	
	private static final String Assignment_Master_Table_Create = "CREATE TABLE IF NOT EXISTS Assessment_Master (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,Assignment_Id int,Assignment_Name VARCHAR,AssignmentCreateDate VARCHAR,Assignment_Marks int,Total_Of_Questions int,Subject_Id int,Subject_Name VARCHAR,AssignmentDueDate VARCHAR,Duration VARCHAR,Flag int);";
	
	/**
	 * Student_Ref_Id and Role are also added by onUpgrade, so older files and new ones end up with
	 * the same columns.
	 */
	private static final String Registration_Details_Table_Create = "CREATE TABLE IF NOT EXISTS Registration_Details (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,Name VARCHAR,MobileNo VARCHAR,SchoolCode VARCHAR,Class_Id int,Section_Id int,Student_Id int,Class_Name VARCHAR,Section VARCHAR,SchoolLogoUrl VARCHAR,RegNo VARCHAR,KeyVal VARCHAR,student_email VARCHAR,Board VARCHAR,RegistrationDate VARCHAR,ExpiredDate VARCHAR,ExpiryDays int,SchoolName VARCHAR,Student_Ref_Id text,Role text);";
	
	/**
	 * The QId column has no KEY constant of its own and is written through KEY_QID. Only this
	 * question table carries SubCategory_Id and the four exam columns.
	 */
	private static final String Self_Test_Question_Master_Table_Create = "create table IF NOT EXISTS " + Self_Test_Question_Master_Table + " ("
			+ KEY_ROWID + " integer primary key autoincrement,"
			+ "QId" + " integer,"
			+ KEY_Subject_Id + " integer,"
			+ KEY_Category_Id + " integer,"
			+ KEY_Question + " text not null,"
			+ KEY_Option_A + " text not null,"
			+ KEY_Option_B + " text not null,"
			+ KEY_Option_C + " text not null,"
			+ KEY_Option_D + " text not null,"
			+ KEY_QuestionImg + " text,"
			+ KEY_solutionImg + " text,"
			+ KEY_Correct_Answer + " text,"
			+ KEY_FLAG + " integer,"
			+ KEY_solutionText + " text,"
			+ KEY_Sub_Category_Id + " int,"	
			+ KEY_ContextText + " text,"
			+ KEY_ExamName + " text,"
			+ KEY_ExamDate + " text,"
			+ KEY_Duration + " text,"
			+ KEY_ExamStartTime + " text);";
	
	
	/**
	 * Unlike the self-test table, this one has no SubCategory_Id or exam columns; QuestionMode is
	 * its own extra column.
	 */
	private static final String Practice_Question_Master_Table_Create = "create table IF NOT EXISTS " + Practice_Question_Master_Table + " ("
			+ KEY_ROWID + " integer primary key autoincrement,"
			+ "QId" + " integer,"
			+ KEY_Subject_Id + " integer,"
			+ KEY_Category_Id + " integer,"
			+ KEY_Question + " text not null,"
			+ KEY_Option_A + " text not null,"
			+ KEY_Option_B + " text not null,"
			+ KEY_Option_C + " text not null,"
			+ KEY_Option_D + " text not null,"
			+ KEY_QuestionImg + " text,"
			+ KEY_solutionImg + " text,"
			+ KEY_Correct_Answer + " text,"
			+ KEY_FLAG + " integer,"
			+ KEY_solutionText + " text,"
			+ KEY_ContextText + " text,"
			+ "QuestionMode" + " text);";
	

	private static final String Self_Test_Result_History_Table = "Self_Test_Result_History";
	/**
	 * Rows are identified by the AId and QId pair in insertSelfTestResultHistory, but no unique
	 * constraint on the table enforces that pair.
	 */
	private static final String Self_Test_Result_History_Table_Create = "create table IF NOT EXISTS " + Self_Test_Result_History_Table + " ("
			+ KEY_ROWID + " integer primary key autoincrement,"
			+ KEY_AutoId + " integer,"
			+ KEY_Subject_Id + " integer,"
			+ "QId" + " integer,"
			+ KEY_Correct_Answer + " text,"
		    + KEY_Student_Answer + " text,"
		    + KEY_AnswerStatus + " integer,"
			+ KEY_Category_Id + " integer,"
			+ KEY_Sub_Category_Id + " integer);";
	
	
	private static final String Chapterwise_Notes_Table_Create = "CREATE TABLE IF NOT EXISTS Chapterwise_Notes (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,PageNo int,NotesContent text);";
	
	
	/**
	 * SubjectName, CategoryName and SubCategoryName are also added in onUpgrade for files created
	 * before they existed.
	 */
	private static final String Final_Detailed_Result_History_Table_Create = "CREATE TABLE IF NOT EXISTS Final_Detailed_Result_History (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,Assignment_Id text,Assignment_Name text,NoOfQuestion int,NoOfCorrectQuestion int,NoOfWrongQuestion int,NoOfSkipQuestion int,Assignment_Date VARCHAR,Subject_Id int,Category_Id int,Sub_Category_Id int,TypeOfAssessment text,ExamStartTime text,TimeTaken text,SubjectName text,CategoryName text,SubCategoryName text);";

	
	private static final String CurrentDate_Table_Create = "CREATE TABLE IF NOT EXISTS CurrentDate_Master (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,CurrentDate VARCHAR,Student_Id int);";
	
	
	
	/**
	 * Runs onCreate once for a new file and onUpgrade when the stored version is below
	 * DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// Each statement sits in its own try so that one failing CREATE does not stop the
			// later tables from being created.
			try {
				db.execSQL(CurrentDate_Table_Create);
			} catch (Exception ex) {
			}
			
			try {
				db.execSQL(Videos_Table_Create);
			} catch (Exception ex) {
			}
			try {
				db.execSQL(Registration_Details_Table_Create);
			} catch (Exception ex) {
			}
			try {
				db.execSQL(Assignment_Master_Table_Create);
			} catch (Exception ex) {
			}
			try {
				db.execSQL(Subject_Master_Table_Create);
			} catch (Exception ex) {
			}
			try {
				db.execSQL(Reasons_For_Complaints_Table_Create);
			} catch (Exception ex) {
			}
			try {
				db.execSQL(Self_Test_Question_Master_Table_Create);
			} catch (Exception ex) {
			}
			try {
				db.execSQL(Self_Test_Result_History_Table_Create);
			} catch (Exception ex) {
			}
			try {
				db.execSQL(Practice_Question_Master_Table_Create);
			} catch (Exception ex) {
			}
			
			
			try {
				db.execSQL(Videos_Table_Create);
			} catch (Exception ex) {
			}
			try {
				db.execSQL(Chapterwise_Notes_Table_Create);
			} catch (Exception ex) {
			}
			try {
				db.execSQL(Final_Detailed_Result_History_Table_Create);
			} catch (Exception ex) {
			}
		
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every ALTER is tried regardless of the old version. If a column already exists,
			// SQLite throws, the catch swallows it and the next ALTER still runs.
			if (oldVersion < newVersion) {

			try {
				db.execSQL("ALTER TABLE Registration_Details ADD COLUMN Student_Ref_Id text");
			} catch (Exception ex) {

			}
			try {
				db.execSQL("ALTER TABLE Registration_Details ADD COLUMN Role text");
			} catch (Exception ex) {

			}
			try {
				db.execSQL("ALTER TABLE Final_Detailed_Result_History ADD COLUMN SubjectName text");
			} catch (Exception ex) {

			}
			try {
				db.execSQL("ALTER TABLE Final_Detailed_Result_History ADD COLUMN CategoryName text");
			} catch (Exception ex) {

			}
			try {
				db.execSQL("ALTER TABLE Final_Detailed_Result_History ADD COLUMN SubCategoryName text");
			} catch (Exception ex) {

			}
		
			}
		}
	}

	// ---creates the database helper---
	public DBController(Context ctx) {
		// Building the helper does not open the file; that happens in getWritableDatabase inside
		// open().
		DBHelper = new DatabaseHelper(ctx);
	}

	// ---opens the database---
	public void open() throws SQLException {
		// Must be called before any other method, since they all use db.
		db = DBHelper.getWritableDatabase();
	}

	// ---closes the database---
	public void close() {
		// Closes the helper's cached connection, which is the one db points to; later calls fail
		// until open() runs again.
		DBHelper.close();
	}

	
	public void insertSelfTestResultHistory(String subject_id,
			int autoid, String correctanswer, String studentans, String answerstatus,String categorId,int subCategoryid,
			int qid) {
		// Writes or overwrites a student's answer to one question, keyed by autoid and qid.
		try {
		
			// The returned database is not kept. The statements below use db, so open() must have
			// run first; otherwise a NullPointerException is caught below and nothing is written.
			DBHelper.getReadableDatabase();
			// The ints are concatenated as numeric literals, for example autoid 12 and qid 5 give
			// "where aid=12 and QId=5".
			Cursor c = db.rawQuery("select * from " + Self_Test_Result_History_Table
					+ " where aid=" + autoid + " and QId="+qid+" ", null);
			int icount = c.getCount();
			c.close();
			
			
			// On a match, only the three answer columns change; subject, category and subcategory
			// keep the values from the first insert.
			if (icount > 0) {
				
				db.execSQL("update Self_Test_Result_History set CorrectAnswer=?,StudentAns=?,AnswerStatus=? where aid="+autoid+" and QId="+qid,
						new Object[] { correctanswer, studentans, answerstatus });
				
			} else {

				// No row yet, so a full row is inserted. answerstatus is a String, but the
				// column's integer affinity stores a numeric text such as "1" as the integer 1.
				ContentValues newTaskValues = new ContentValues();
				// Assign values for each row.
				newTaskValues.put(KEY_Subject_Id, subject_id);
				newTaskValues.put(KEY_AutoId, autoid);
				newTaskValues.put(KEY_QID, qid);
				newTaskValues.put(KEY_Student_Answer, studentans);
				newTaskValues.put(KEY_Correct_Answer, correctanswer);
				newTaskValues.put(KEY_AnswerStatus,  answerstatus);
				newTaskValues.put(KEY_Category_Id,  categorId);
				newTaskValues.put(KEY_Sub_Category_Id,  subCategoryid);

				// insert reports constraint failures by returning -1 rather than throwing, and
				// that result is ignored here.
				db.insert(Self_Test_Result_History_Table, null,
						newTaskValues);
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Appends one self-test question row with no duplicate check, so calling it twice with the
	 * same QID gives two rows.
	 */
	public void insertSelfTestQuestionMaster(String Subject_Id, String Category_Id, String Question, String Option_A, String Option_B, String Option_C, String Option_D, String QuestionImg,
			String solutionImg, String CorrectAnswer, String solutionText, String SubCategory_Id, String ContextText,
			String QID, String ExamName, String ExamDate, String Duration, String ExamStartTime) {
		try {
		
			// As in insertSelfTestResultHistory, the insert runs on db, so open() is a
			// precondition.
			DBHelper.getReadableDatabase();

			ContentValues newTaskValues = new ContentValues();
			// Assign values for each row.
			newTaskValues.put(KEY_Subject_Id, Subject_Id);
			newTaskValues.put(KEY_Category_Id, Category_Id);
			// ContentValues binds values as parameters, so quotes are stored as they come. A null
			// Question is refused by its NOT NULL column and the row is skipped without notice.
			newTaskValues.put(KEY_Question, Question);
			newTaskValues.put(KEY_Option_A, Option_A);
			newTaskValues.put(KEY_Option_B, Option_B);
			newTaskValues.put(KEY_Option_C, Option_C);
			newTaskValues.put(KEY_Option_D, Option_D);
			newTaskValues.put(KEY_QuestionImg, QuestionImg);
			newTaskValues.put(KEY_solutionImg, solutionImg);
			newTaskValues.put(KEY_Correct_Answer, CorrectAnswer);
			// Every inserted self-test question gets FLAG set to 1.
			newTaskValues.put(KEY_FLAG, 1);
			newTaskValues.put(KEY_solutionText, solutionText);
			newTaskValues.put(KEY_Sub_Category_Id, SubCategory_Id);
			newTaskValues.put(KEY_ContextText, ContextText);
			newTaskValues.put(KEY_QID, QID);
			
			newTaskValues.put(KEY_ExamName,  ExamName);
			newTaskValues.put(KEY_ExamDate,  ExamDate);
			newTaskValues.put(KEY_Duration,  Duration);
			newTaskValues.put(KEY_ExamStartTime,  ExamStartTime);

		

			// The row id returned by insert is discarded; callers reach rows later through
			// GETSelftTestQuestionId.
			db.insert(Self_Test_Question_Master_Table, null,
					newTaskValues);

		} catch (Exception e) {
		}

	}
	/**
	 * Same rules as insertSelfTestQuestionMaster: FLAG is always 1, and failures are silent.
	 */
	public void insertPracticeQuestionMaster(String Subject_Id, String Category_Id, String Question, String Option_A, String Option_B, String Option_C, String Option_D, String QuestionImg,
			String solutionImg, String CorrectAnswer, String solutionText, String ContextText,String QID,String QuestionMode) {
		try {
		
			DBHelper.getReadableDatabase();

			ContentValues newTaskValues = new ContentValues();
			// Assign values for each row.
			newTaskValues.put(KEY_Subject_Id, Subject_Id);
			newTaskValues.put(KEY_Category_Id, Category_Id);
			newTaskValues.put(KEY_Question, Question);
			newTaskValues.put(KEY_Option_A, Option_A);
			newTaskValues.put(KEY_Option_B, Option_B);
			newTaskValues.put(KEY_Option_C, Option_C);
			newTaskValues.put(KEY_Option_D, Option_D);
			newTaskValues.put(KEY_QuestionImg, QuestionImg);
			newTaskValues.put(KEY_solutionImg, solutionImg);
			newTaskValues.put(KEY_Correct_Answer, CorrectAnswer);
			newTaskValues.put(KEY_FLAG, 1);
			newTaskValues.put(KEY_solutionText, solutionText);
			newTaskValues.put(KEY_ContextText, ContextText);
			newTaskValues.put(KEY_QID, QID);
			// QuestionMode has no KEY constant and is named literally; it exists only in the
			// practice table.
			newTaskValues.put("QuestionMode", QuestionMode);

			db.insert(Practice_Question_Master_Table, null,
					newTaskValues);

		} catch (Exception e) {
		}

	}

	
	public Cursor GETSelfTestQuestions(int rowId) throws SQLException {
		
		// Distinct query on the primary key with limit "1", so the cursor holds zero or one row.
		// Only the question, four options and correct answer are fetched.
		Cursor mCursor = db.query(true, Self_Test_Question_Master_Table,
				new String[] { KEY_ROWID, KEY_Question, KEY_Option_A, KEY_Option_B, 
				KEY_Option_C,
				KEY_Option_D, 
				KEY_Correct_Answer 
				
				 }, KEY_ROWID + "=" + rowId,
				null, null, null, null, "1");
		if (mCursor != null) {
			// moveToFirst positions the cursor on the row for the caller; if the id does not exist
			// it returns false and the cursor is empty.
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cursor GETPracticeQuestions(int rowId) throws SQLException {
		
		// Fetches solutionText in place of the correct answer. No limit is given, but ID is the
		// primary key, so at most one row matches.
		Cursor mCursor = db.query(true, Practice_Question_Master_Table,
				new String[] { KEY_ROWID, KEY_Question, KEY_Option_A, KEY_Option_B, 
				KEY_Option_C,
				KEY_Option_D, 
				KEY_solutionText 
				 }, KEY_ROWID + "=" + rowId,
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor GETSelftTestQuestionId() throws SQLException {

		// Returns every question ID ordered by Subject_Id. IDs that share a subject have no
		// defined order among themselves.
		Cursor mCursor = db.query(true, Self_Test_Question_Master_Table,
				new String[] { KEY_ROWID }, null, null, null, null,
				KEY_Subject_Id, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cursor GETPracticeQuestionId() throws SQLException {

		// Same listing as GETSelftTestQuestionId, over the practice table.
		Cursor mCursor = db.query(true, Practice_Question_Master_Table,
				new String[] { KEY_ROWID }, null, null, null, null,
				KEY_Subject_Id, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	

	/**
	 * Counts self-test questions matching all three ids; it returns 0 when none match.
	 */
	public long recordSubCategorywiseCount(int Subject_Id,int Category_Id, int SubCategory_Id) {


	
		DBHelper.getReadableDatabase();

	    long count = 0;
	    // The ids are concatenated as integers, for example 4, 2 and 7 give "where subject_id=4
	    // and category_id=2 and SubCategory_Id=7". Rows stored from numeric strings still match
	    // because those columns have integer affinity.
	    Cursor mcursor = db.rawQuery("select count(*) from " + Self_Test_Question_Master_Table + " where subject_id="+Subject_Id+" and category_id="+Category_Id +" and SubCategory_Id="+SubCategory_Id, null);
	    // count(*) always returns exactly one row, so this branch runs whenever the query
	    // succeeds.
	    if (mcursor.moveToFirst()) {
	        count = mcursor.getLong(0);
	    }
	    mcursor.close();
	    return count;
	}
	
	
	

	
}
