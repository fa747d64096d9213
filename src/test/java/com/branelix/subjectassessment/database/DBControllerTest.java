/*
 * Exercises the local SQLite helper on its own: opens it, inserts through its methods, closes it,
 * then reopens the same database file by name with plain SQLite to check the schema and the stored
 * rows.
 */
package com.branelix.subjectassessment.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBControllerTest {

    @Test
    public void createsSchemaAndKeepsOneAnswerPerQuestion() {
        Context context = RuntimeEnvironment.getApplication();
        DBController controller = new DBController(context);
        controller.open();
        // The first two calls differ only in answer and status; the third differs in its answers
        // and last argument.
        controller.insertSelfTestResultHistory("3", 7, "A", "B", "0", "11", 21, 100);
        controller.insertSelfTestResultHistory("3", 7, "A", "A", "1", "11", 21, 100);
        controller.insertSelfTestResultHistory("3", 7, "C", "D", "0", "11", 21, 101);
        controller.close();

        // Must use the same database name DBController opens, or the queries would see an empty
        // database.
        SQLiteDatabase sql = context.openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);
        Cursor tables = sql.rawQuery("select name from sqlite_master where type='table' and name in ('Registration_Details','Subject_Master','Self_Test_Question_Master','Practice_Question_Master','Self_Test_Result_History','Final_Detailed_Result_History','SubCategory_Videos_Master','Chapterwise_Notes','Assessment_Master','ReasonsForComplaints','CurrentDate_Master')", null);
        // All eleven named tables exist once the helper has been opened.
        assertEquals(11, tables.getCount());
        tables.close();

        Cursor answers = sql.rawQuery("select QId,StudentAns,AnswerStatus,Category_Id,SubCategory_Id from Self_Test_Result_History where AId=7 order by QId", null);
        // Two rows remain for AId 7, and the first carries the second call's answer and status, so
        // a repeat for a question overwrites it.
        assertEquals(2, answers.getCount());
        answers.moveToFirst();
        assertEquals("A", answers.getString(1));
        assertEquals(1, answers.getInt(2));
        assertEquals(21, answers.getInt(4));
        answers.close();
    }

    @Test
    public void practiceQuestionKeepsItsQuotesAndQuestionMode() {
        Context context = RuntimeEnvironment.getApplication();
        DBController controller = new DBController(context);
        controller.open();
        // The question and solution both contain apostrophes, which must be stored unchanged.
        controller.insertPracticeQuestionMaster("1", "2", "Which is Newton's law?", "A", "B", "C", "D", "", "", "A", "It's the first.", "", "5", "Text");
        controller.close();

        Cursor row = context.openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null)
                .rawQuery("select Question,solutionText,QuestionMode from Practice_Question_Master", null);
        row.moveToFirst();
        // Joining the three columns with "|" lets one assertion check them all.
        assertEquals("Which is Newton's law?|It's the first.|Text", row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2));
        row.close();
    }
}
