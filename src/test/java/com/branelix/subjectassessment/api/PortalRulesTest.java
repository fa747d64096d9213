/*
 * Calls the stub portal directly through the app's API interface, using synchronous execute()
 * calls and each reply's body, to check the OTP and licence rules and how stored answers are
 * summed into history.
 */
package com.branelix.subjectassessment.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branelix.subjectassessment.AppDriver;
import com.branelix.subjectassessment.model.FinalDetailedAssessmentHistoryModel;
import com.branelix.subjectassessment.model.LoginSuccessModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The portal's rules that the jobs rest on, through the app's own API interface. */
@RunWith(RobolectricTestRunner.class)
public class PortalRulesTest {
    /**
     * Taken from AppDriver only after the portal has started in start.
     */
    private ApiInterface api;

    @Before
    public void start() {
        AppDriver.startPortalWithStudents();
        api = AppDriver.api();
    }

    @After
    public void stop() {
        AppDriver.stopPortal();
    }

    @Test
    public void otpOnlyRightOnceAndLicenceFromExpiry() throws Exception {
        assertEquals("0", api.ExistingStudentValidation("9000000000", "1.0").execute().body().string());
        // "0" means unregistered and "1" registered; the registered check also creates the OTP
        // read next.
        assertEquals("1", api.ExistingStudentValidation("9876543210", "1.0").execute().body().string());
        String otp = AppDriver.portal.otpFor("9876543210");
        String wrong = otp.equals("0000") ? "1111" : "0000";
        // A wrong code yields an empty student list rather than an error.
        assertTrue(api.StudentOTPValidation("9876543210", wrong).execute().body().isEmpty());
        List<LoginSuccessModel> students = api.StudentOTPValidation("9876543210", otp).execute().body();
        // The right code lists both students on the number, the first with days left on its
        // licence.
        assertEquals(2, students.size());
        assertTrue(students.get(0).getExpiryDays() > 0);
        // Reusing the same code returns nothing, so a code works once.
        assertTrue(api.StudentOTPValidation("9876543210", otp).execute().body().isEmpty());

        assertEquals("1", api.ExistingStudentValidation("9876543211", "1.0").execute().body().string());
        assertTrue(api.StudentOTPValidation("9876543211", AppDriver.portal.otpFor("9876543211")).execute().body().get(0).getExpiryDays() < 0);
        assertEquals("1", api.Mobile_Student_Get_Chapterwise_Questions("SCH01", "SUBPKG01", 1011, 0, "9001").execute().body().get(0).getStatus());
        // The same chapter questions carry a different status for a student with a lapsed licence.
        assertEquals("2", api.Mobile_Student_Get_Chapterwise_Questions("SCH01", "SUBPKG01", 1011, 0, "9003").execute().body().get(0).getStatus());

        assertEquals("1", api.StudentNewUserRegistration("Meena", "9123456780", "m@example.com", "10", "CBSE", "Tamil Nadu", "Chennai", "Chennai", "600001", "", "Model School").execute().body().string());
        // A newly registered user's licence starts already lapsed.
        assertTrue(api.StudentOTPValidation("9123456780", AppDriver.portal.otpFor("9123456780")).execute().body().get(0).getExpiryDays() < 0);
    }

    @Test
    public void historySumsStoredAnswersPerExamAndSubChapter() throws Exception {
        // Questions 1 and 2 lie in sub-chapter 10111, question 3 in 10112.
        answer("Exam A", "1", "10111", api.Mobile_Student_Get_Chapterwise_Questions("SCH01", "SUBPKG01", 1011, 0, "9001").execute().body().get(0).getCorrect_Answer());
        answer("Exam A", "2", "10111", "Z");
        answer("Exam A", "3", "10112", "");
        // Answering question 2 again with another wrong answer leaves one wrong for the
        // sub-chapter, so a repeat replaces the earlier answer instead of adding to it.
        answer("Exam A", "2", "10111", "Y");

        List<FinalDetailedAssessmentHistoryModel> history = api.GetAllAssessmentHistory("SCH01", 9001).execute().body();
        // One history row for each sub-chapter answered in the exam.
        assertEquals(2, history.size());
        // The portal does not fix the row order, so each row is picked by its sub-chapter id.
        FinalDetailedAssessmentHistoryModel first = history.get(0).getSubCategory_Id() == 10111 ? history.get(0) : history.get(1);
        assertEquals(1, first.getNoOfRightQuestions());
        assertEquals(1, first.getNoOfWrongQuestions());
        FinalDetailedAssessmentHistoryModel second = history.get(0) == first ? history.get(1) : history.get(0);
        assertEquals(1, second.getNoOfSkipQuestions());
        assertEquals("Self", first.getTypeOfAssessment());
    }

    private void answer(String exam, String questionId, String subChapter, String answer) throws Exception {
        // Every answer shares the same school, student, chapter and timings; the portal replies
        // "1" for each stored answer.
        assertEquals("1", api.insertChapterwiseSelfAssessmentResult("SCH01", "9001", exam, "2026-12-17", questionId, "", answer, "0",
                "101", "1011", subChapter, "10:00:00", "00:05:00", "Self", "", "").execute().body().string());
    }
}
