/*
 * Declares the app's remote calls as a Retrofit service interface: Retrofit generates the
 * implementation, and each method turns its arguments into a form-urlencoded POST to the named
 * path, resolved against the Retrofit instance's base URL. Nothing is sent until the returned Call
 * is executed or enqueued, and a Call runs only once, so a retry needs clone(). Methods typed
 * List<...> rely on a converter configured on that instance to parse the body, while ResponseBody
 * methods hand back the raw body for the caller to read and close.
 */
package com.branelix.subjectassessment.api;

import com.branelix.subjectassessment.model.DistrictMasterModel;
import com.branelix.subjectassessment.model.FeedbackReasonModel;
import com.branelix.subjectassessment.model.FinalDetailedAssessmentHistoryModel;
import com.branelix.subjectassessment.model.ListOfAssessmentModel;
import com.branelix.subjectassessment.model.LoginSuccessModel;
import com.branelix.subjectassessment.model.NotesModel;
import com.branelix.subjectassessment.model.QuestionModel;
import com.branelix.subjectassessment.model.StateMasterModel;
import com.branelix.subjectassessment.model.SubjectModel;
import com.branelix.subjectassessment.model.VideosModel;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

   // Subject Module API //

    @FormUrlEncoded
    @POST("SubjectAppStudentOTPValidation")
    Call<List<LoginSuccessModel>> StudentOTPValidation(
            @Field("Mobileno") String MobileNo,
            @Field("OTP") String OTP
    );

    /**
     * Sends only the mobile number under the same Mobileno key as the OTP call, and its answer
     * parses into the same LoginSuccessModel list.
     */
    @FormUrlEncoded
    @POST("GetStudentDetailsByMobileNo")
    Call<List<LoginSuccessModel>> GetStudentDetailsByMobileNo(
            @Field("Mobileno") String MobileNo
    );

    /**
     * Returns the same LoginSuccessModel list as the mobile-number lookups, keyed by
     * Student_Ref_Id instead.
     */
    @FormUrlEncoded
    @POST("GetStudentDetailsByStudentRefId")
    Call<List<LoginSuccessModel>> GetStudentDetailsByStudentRefId(
            @Field("Student_Ref_Id") String Student_Ref_Id
    );

    /**
     * student_id is an int here and is sent as its decimal text, for example 42 becomes "42",
     * while most other endpoints take the id as a String, so a caller holding a String id must
     * parse it before this call.
     */
    @FormUrlEncoded
    @POST("Get_Final_Detailed_Subject_Package_Assessment_History_By_Student_Id")
    Call<List<FinalDetailedAssessmentHistoryModel>> GetAllAssessmentHistory(
            @Field("schoolcode") String schoolcode,
            @Field("student_id") int student_id
    );

    /**
     * chapter_id is an int but student_id is a String in this signature; each endpoint's parameter
     * types must be matched as declared.
     */
    @FormUrlEncoded
    @POST("Get_Chapterwise_Notes_By_StudentId")
    Call<List<NotesModel>> Get_Chapterwise_Notes(
            @Field("schoolcode") String schoolcode,
            @Field("keyval") String keyval,
            @Field("chapter_id") int chapter_id,
            @Field("student_id") String student_id
    );

    /**
     * Both chapter ids are ints sent as decimal text, and the reply comes back unparsed as a
     * ResponseBody.
     */
    @FormUrlEncoded
    @POST("Insert_Video_Logs_By_StudentId_From_LearningApp")
    Call<ResponseBody> Insert_Video_Logs_By_StudentId_From_LearningApp(
            @Field("schoolcode") String schoolcode,
            @Field("chapter_id") int chapter_id,
            @Field("sub_chapter_id") int sub_chapter_id,
            @Field("student_id") String student_id
    );

    /**
     * All ten parameters are Strings bound by position, so swapping two arguments still compiles
     * but sends each value under the other's key.
     */
    @FormUrlEncoded
    @POST("Mobile_Student_Insert_FeedbackComplaints")
    Call<ResponseBody> Mobile_Student_Insert_FeedbackComplaints(
            @Field("student_id") String student_id,
            @Field("reason") String reason,
            @Field("feedback") String feedback,
            @Field("schoolcode") String schoolcode,
            @Field("student_name") String student_name,
            @Field("classdetails") String classdetails,
            @Field("packagename") String packagename,
            @Field("mobileno") String mobileno,
            @Field("email") String email,
            @Field("regno") String regno
    );

    /**
     * Takes only the school code and parses the reply into FeedbackReasonModel entries.
     */
    @FormUrlEncoded
    @POST("Mobile_Student_Get_Feedback_Reason")
    Call<List<FeedbackReasonModel>> Mobile_Student_Get_Feedback_Reason(
            @Field("schoolcode") String schoolcode
    );

    /**
     * syncevent is an int here, while GetAssignmentQuestions sends SyncEvent as a String; both
     * replies parse into QuestionModel.
     */
    @FormUrlEncoded
    @POST("Mobile_Student_Get_Chapterwise_Questions_By_StudentId")
    Call<List<QuestionModel>> Mobile_Student_Get_Chapterwise_Questions(
            @Field("schoolcode") String schoolcode,
            @Field("keyval") String keyval,
            @Field("chapter_id") int chapter_id,
            @Field("syncevent") int syncevent,
            @Field("student_id") String student_id
    );

    /**
     * Uses capitalised keys (AssignmentId, schoolCode, StudentId, SyncEvent) unlike the
     * chapterwise question call, though both return QuestionModel lists.
     */
    @FormUrlEncoded
    @POST("GetAssignmentQuestions")
    Call<List<QuestionModel>> GetAssignmentQuestions(
            @Field("AssignmentId") String AssignmentId,
            @Field("schoolCode") String schoolCode,
            @Field("StudentId") String StudentId,
            @Field("SyncEvent") String SyncEvent,
            @Field("keyval") String keyval
    );

    /**
     * The server path ends in New while the method does not; call sites use the method name and
     * the server only sees the path.
     */
    @FormUrlEncoded
    @POST("GetSubCategoryVideoURLNew")
    Call<List<VideosModel>> GetSubCategoryVideoURL(
            @Field("CateId") String CateId,
            @Field("KeyVal") String KeyVal,
            @Field("SchoolCode") String SchoolCode,
            @Field("StudentId") String StudentId
    );

    /**
     * The app_version argument is sent under the AppVersion key, and the raw ResponseBody is left
     * for the caller to interpret.
     */
    @FormUrlEncoded
    @POST("SubjectAppExistingStudentValidation")
    Call<ResponseBody> ExistingStudentValidation(
            @Field("MobileNo") String MobileNo,
            @Field("AppVersion") String app_version
    );

    /**
     * Eleven String parameters bound by position; any passed as null are dropped from the form
     * instead of being sent blank.
     */
    @FormUrlEncoded
    @POST("SubjectAppNewStudentRegistration")
    Call<ResponseBody> StudentNewUserRegistration(
            @Field("StudentName") String Student_Name,
            @Field("MobileNo") String Mobile_no,
            @Field("Email") String Email,
            @Field("Class") String Class,
            @Field("Board") String Board,
            @Field("StateName") String StateName,
            @Field("DistrictName") String DistrictName,
            @Field("CityName") String CityName,
            @Field("Pincode") String Pincode,
            @Field("AppVersion") String app_version,
            @Field("SchoolName") String SchoolName
    );

    /**
     * Four Strings posted to UpdateFCMKey, with the reply returned as a raw ResponseBody.
     */
    @FormUrlEncoded
    @POST("UpdateFCMKey")
    Call<ResponseBody> UpdateFCMKey(
            @Field("schoolcode") String schoolcode,
            @Field("student_id") String student_id,
            @Field("keyval") String keyval,
            @Field("fcmkey") String fcmkey
    );


    /**
     * This endpoint's version key is AppVer, not the AppVersion key used by the validation and
     * registration calls.
     */
    @FormUrlEncoded
    @POST("SubjectAppStateMaster")
    Call<List<StateMasterModel>> SubjectAppStateMaster(
            @Field("AppVer") String AppVer
    );

    /**
     * StateId is sent as text and the reply parses into DistrictMasterModel entries.
     */
    @FormUrlEncoded
    @POST("SubjectAppDistrictMaster")
    Call<List<DistrictMasterModel>> SubjectAppDistrictMaster(
            @Field("StateId") String StateId
    );

    /**
     * Count is the only int field here; the path ends in New while the method name does not.
     */
    @FormUrlEncoded
    @POST("GetAllSubjectDetailsNew")
    Call<List<SubjectModel>> GetAllSubjectDetails(
            @Field("Board") String Board,
            @Field("Class") String Class,
            @Field("Count") int Count
    );

    /**
     * Returns the same SubjectModel list as GetAllSubjectDetails but posts to a separate path and
     * adds StudentId, SchoolCode and KeyVal keys.
     */
    @FormUrlEncoded
    @POST("UpdateGetAllSubjectDetails")
    Call<List<SubjectModel>> UpdateGetAllSubjectDetails(
            @Field("Board") String Board,
            @Field("Class") String Class,
            @Field("StudentId") String StudentId,
            @Field("SchoolCode") String SchoolCode,
            @Field("KeyVal") String KeyVal
    );

    /**
     * All five ids, class_id and section_id included, are passed as Strings, and the reply parses
     * into ListOfAssessmentModel entries.
     */
    @FormUrlEncoded
    @POST("Get_Assignment_Details_For_Subject_Package_By_StudentId")
    Call<List<ListOfAssessmentModel>> Get_Assignment_Details_For_Subject_Package(
            @Field("schoolcode") String schoolcode,
            @Field("class_id") String class_id,
            @Field("keyval") String keyval,
            @Field("section_id") String section_id,
            @Field("student_id") String student_id
    );

    // Practice Mark //
    @FormUrlEncoded
    @POST("insertChapterwisePracticeResult")
    Call<ResponseBody> insertChapterwisePracticeResult(
            @Field("Schoolcode") String schoolcode,
            @Field("StudentId") String studentid,
            @Field("ExamName") String examName,
            @Field("ExamDate") String examDate,
            @Field("NoOfQuestion") String noOfQuestion,
            @Field("Category_Id") String categoryId
    );

    // Self Assessment Chaper wise //
    @FormUrlEncoded
    @POST("insertChapterwiseSelfAssessmentResult")
    Call<ResponseBody> insertChapterwiseSelfAssessmentResult(
            @Field("Schoolcode") String schoolcode,
            @Field("StudentId") String student_id,
            @Field("ExamName") String exam_name,
            @Field("ExamDate") String exam_date,
            @Field("QuestionId") String question_id,
            @Field("Correct_Ans") String correct_ans,
            @Field("Student_Ans") String student_ans,
            @Field("Mark") String mark,
            @Field("Subject_Id") String subject_id,
            @Field("Category_Id") String category_id,
            @Field("SubCategory_Id") String sub_category_id,
            @Field("ExamStartTime") String exam_start_time,
            @Field("TimeTaken") String time_taken,
            @Field("TypeOfAssessment") String type_of_assessment,
            @Field("QuestionStatus") String question_status,
            @Field("AssessmentId") String assessment_id
    );
}
