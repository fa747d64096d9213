// Stand-in for the school's assessment portal, for running and testing the app on this machine:
// what each of the app's calls does. It answers from the content in Data, keeps in memory what the
// app sends (registrations, answers, practice records, video logs, FCM keys, feedback) and works
// out from those what the app reads back (student details, licence status, result history).
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class Portal {
    private final Data data;
    private final List<Data.Student> students = new ArrayList<>();
    private final Map<String, String> otps = new HashMap<>();
    /** Answer rows as the app posts them, one per student, exam and question (a re-post replaces). */
    private final Map<String, Map<String, String>> answers = new LinkedHashMap<>();
    private final List<Map<String, String>> practice = new ArrayList<>();
    private final List<Map<String, String>> videoLogs = new ArrayList<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    Portal(Data data, List<Data.Student> extra) {
        this.data = data;
        for (Data.Student s : extra) add(s);
    }

    /** Answers one call: "1"/"0", a list to send as a JSON array, or null for an unknown path. */
    synchronized Object call(String path, Map<String, String> f, String base) {
        switch (path) {
            case "SubjectAppExistingStudentValidation":
                return byMobile(f.get("MobileNo")).isEmpty() ? "0" : newOtp(f.get("MobileNo").trim());
            case "SubjectAppNewStudentRegistration":
                return register(f);
            case "SubjectAppStudentOTPValidation": {
                String mobile = trim(f.get("Mobileno"));
                String otp = otps.get(mobile);
                if (otp == null || !otp.equals(trim(f.get("OTP")))) return List.of();
                otps.remove(mobile);
                return views(byMobile(mobile), base);
            }
            case "GetStudentDetailsByStudentRefId":
                return views(students.stream().filter(s -> s.Student_Ref_Id.equals(trim(f.get("Student_Ref_Id")))).toList(), base);
            case "GetStudentDetailsByMobileNo":
                return views(byMobile(f.get("Mobileno")), base);
            case "SubjectAppStateMaster":
                return data.states.stream().map(s -> row("StateId", s.StateId, "StateName", s.StateName)).toList();
            case "SubjectAppDistrictMaster":
                return data.states.stream().filter(s -> s.StateId.equals(trim(f.get("StateId"))))
                        .flatMap(s -> s.districts.stream()).toList();
            case "GetAllSubjectDetailsNew":
                return subjectRows(data.klass(f.get("Board"), f.get("Class")));
            case "Mobile_Student_Get_Chapterwise_Questions_By_StudentId":
                return questions(data.questions.stream().filter(q -> q.Cate_Id.equals(trim(f.get("chapter_id")))).toList(),
                        f.get("student_id"));
            case "GetAssignmentQuestions":
                return questions(assessmentQuestions(assessment(f.get("AssignmentId"))), f.get("StudentId"));
            case "Get_Assignment_Details_For_Subject_Package_By_StudentId":
                return pending(student(f.get("student_id")), f.get("class_id"));
            case "insertChapterwiseSelfAssessmentResult":
                if (student(f.get("StudentId")) == null || blank(f.get("ExamName")) || blank(f.get("QuestionId"))) return "0";
                answers.put(f.get("StudentId").trim() + "\n" + f.get("ExamName") + "\n" + f.get("QuestionId").trim(), f);
                return "1";
            case "insertChapterwisePracticeResult":
                return store(practice, f, "StudentId", "ExamName");
            case "Get_Final_Detailed_Subject_Package_Assessment_History_By_Student_Id":
                return history(trim(f.get("student_id")));
            case "GetSubCategoryVideoURLNew":
                return videos(data.chapters.get(trim(f.get("CateId"))), status(f.get("StudentId")), base);
            case "Insert_Video_Logs_By_StudentId_From_LearningApp":
                return store(videoLogs, f, "student_id", "sub_chapter_id");
            case "Get_Chapterwise_Notes_By_StudentId":
                return notes(data.notes.getOrDefault(trim(f.get("chapter_id")), List.of()), status(f.get("student_id")));
            case "Mobile_Student_Get_Feedback_Reason":
                return data.feedbackReasons.stream().map(r -> row("Reason", r)).toList();
            case "Mobile_Student_Insert_FeedbackComplaints":
                return store(feedback, f, "student_id", "feedback");
            case "UpdateFCMKey": {
                Data.Student s = student(f.get("student_id"));
                if (s == null) return "0";
                s.FCMKey = f.getOrDefault("fcmkey", "");
                return "1";
            }
            default:
                return null;
        }
    }

    synchronized String otpFor(String mobile) {
        return otps.get(trim(mobile));
    }

    synchronized List<Map<String, String>> videoLogs() {
        return new ArrayList<>(videoLogs);
    }

    synchronized List<Map<String, String>> practice() {
        return new ArrayList<>(practice);
    }

    synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    private String newOtp(String mobile) {
        String otp;
        do {
            otp = String.format("%04d", random.nextInt(10000));
        } while (otp.equals(otps.get(mobile)));
        otps.put(mobile, otp);
        System.out.println("OTP for " + mobile + ": " + otp);
        System.out.flush();
        return "1";
    }

    private String register(Map<String, String> f) {
        String name = trim(f.get("StudentName")), mobile = trim(f.get("MobileNo"));
        String cls = trim(f.get("Class")), board = trim(f.get("Board"));
        if (name.isEmpty() || !mobile.matches("\\d{10}") || cls.isEmpty() || board.isEmpty()) return "0";
        for (Data.Student s : byMobile(mobile))
            if (s.Student_Name.equalsIgnoreCase(name) && s.ClassName.equalsIgnoreCase(cls) && s.Board.equalsIgnoreCase(board))
                return "0";
        Data.Student s = new Data.Student();
        s.Student_Name = name;
        s.MobileNo = mobile;
        s.ClassName = cls;
        s.Board = board;
        s.Email = trim(f.get("Email"));
        s.SchoolName = trim(f.get("SchoolName"));
        s.registration = f;
        add(s);
        return newOtp(mobile);
    }

    /** Stores a student, filling what a registration or a test's file leaves out. */
    private void add(Data.Student s) {
        Map<String, String> d = data.defaults;
        if (s.Student_Id == 0)
            s.Student_Id = students.stream().mapToInt(t -> t.Student_Id).reduce(1000, Math::max) + 1;
        s.Student_Name = or(s.Student_Name, "");
        s.MobileNo = or(s.MobileNo, "");
        s.ClassName = or(s.ClassName, "");
        s.Board = or(s.Board, "");
        s.Email = or(s.Email, "");
        s.FCMKey = or(s.FCMKey, "");
        s.SchoolCode = or(s.SchoolCode, d.get("SchoolCode"));
        s.SchoolName = or(s.SchoolName, d.get("SchoolName"));
        s.KeyVal = or(s.KeyVal, d.get("KeyVal"));
        s.Role = or(s.Role, d.get("Role"));
        s.SectionName = or(s.SectionName, d.get("SectionName"));
        if (s.SectionId == 0) s.SectionId = Integer.parseInt(d.getOrDefault("SectionId", "1"));
        Data.Klass k = data.klass(s.Board, s.ClassName);
        if (s.ClassId == 0 && k != null) s.ClassId = k.ClassId;
        s.RegNo = or(s.RegNo, "REG" + s.Student_Id);
        s.Student_Ref_Id = or(s.Student_Ref_Id, "SR" + s.Student_Id);
        s.RegistrationDate = or(s.RegistrationDate, LocalDate.now().toString());
        s.ExpireDate = or(s.ExpireDate, "");
        students.add(s);
    }

    /** Days from today to the licence's end; -1 when there is no licence. */
    private static int expiryDays(Data.Student s) {
        try {
            return s.ExpireDate.isEmpty() ? -1 : (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(s.ExpireDate));
        } catch (DateTimeParseException e) {
            return -1;
        }
    }

    /** "1" for a student whose licence runs, "2" otherwise (an unknown student has none). */
    private String status(String studentId) {
        Data.Student s = student(studentId);
        return s != null && expiryDays(s) >= 0 ? "1" : "2";
    }

    private Data.Student student(String id) {
        String key = trim(id);
        return students.stream().filter(s -> String.valueOf(s.Student_Id).equals(key)).findFirst().orElse(null);
    }

    private List<Data.Student> byMobile(String mobile) {
        String m = trim(mobile);
        return students.stream().filter(s -> !m.isEmpty() && s.MobileNo.equals(m)).toList();
    }

    private List<JsonObject> views(List<Data.Student> list, String base) {
        List<JsonObject> out = new ArrayList<>();
        for (Data.Student s : list) {
            JsonObject o = gson.toJsonTree(s).getAsJsonObject();
            o.addProperty("ExpiryDays", expiryDays(s));
            if (s.SchoolLogoUrl == null) o.addProperty("SchoolLogoUrl", base + "logo.png");
            out.add(o);
        }
        return out;
    }

    private static List<Map<String, Object>> subjectRows(Data.Klass k) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (k != null)
            for (Data.Subject s : k.subjects)
                for (Data.Chapter c : s.chapters)
                    for (Data.Sub u : c.subs)
                        out.add(row("SubjectId", s.SubjectId, "SubjectName", s.SubjectName, "Cate_Id", c.Cate_Id,
                                "Cate_Name", c.Cate_Name, "SubCateId", u.SubCateId, "SubCategoryName", u.SubCategoryName));
        return out;
    }

    private List<JsonObject> questions(List<Data.Question> list, String studentId) {
        String st = status(studentId);
        List<JsonObject> out = new ArrayList<>();
        for (Data.Question q : list) {
            JsonObject o = gson.toJsonTree(q).getAsJsonObject();
            o.addProperty("Status", st);
            out.add(o);
        }
        return out;
    }

    private Data.Assessment assessment(String id) {
        return data.assessments.stream().filter(a -> a.AssessmentId.equals(trim(id))).findFirst().orElse(null);
    }

    private List<Data.Question> assessmentQuestions(Data.Assessment a) {
        return a == null ? List.of() : a.questions.stream().map(data.questionsById::get).filter(Objects::nonNull).toList();
    }

    /**
     * The assessments of the student's class that have no stored answers of the student yet; none
     * when the class id sent is not the id of the student's class.
     */
    private List<Map<String, Object>> pending(Data.Student s, String classId) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (s == null) return out;
        Data.Klass k = data.klass(s.Board, s.ClassName);
        if (k == null || k.ClassId != number(classId)) return out;
        String st = status(String.valueOf(s.Student_Id));
        for (Data.Assessment a : data.assessments) {
            Data.Subject subject = data.subjects.get(a.SubjectId);
            if (subject == null || subject.klass != k) continue;
            boolean taken = answers.values().stream().anyMatch(r ->
                    String.valueOf(s.Student_Id).equals(trim(r.get("StudentId"))) && a.AssessmentId.equals(trim(r.get("AssessmentId"))));
            if (taken) continue;
            List<Data.Question> qs = assessmentQuestions(a);
            int marks = qs.stream().mapToInt(q -> number(q.QuestionMark)).sum();
            out.add(row("AssessmentName", a.AssessmentName, "AssessmentCreateDate", a.AssessmentCreateDate,
                    "AssessmentDueDate", a.AssessmentDueDate, "Duration", a.Duration, "AssessmentId", a.AssessmentId,
                    "SubjectId", a.SubjectId, "TotalMarks", String.valueOf(marks), "TotalQuestions", String.valueOf(qs.size()),
                    "SubjectName", subject.SubjectName, "Status", st));
        }
        return out;
    }

    /**
     * The student's results, a row per exam and sub-chapter, summed from the stored answers: each
     * answer is marked against the question's own Correct_Answer (skipped when no answer was given).
     */
    private List<Map<String, Object>> history(String studentId) {
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Map<String, String> r : answers.values()) {
            if (!studentId.equals(trim(r.get("StudentId")))) continue;
            String key = r.get("AssessmentId") + "\n" + r.get("ExamName") + "\n" + trim(r.get("SubCategory_Id"));
            Map<String, Object> row = rows.computeIfAbsent(key, x -> historyRow(r));
            Data.Question q = data.questionsById.get(trim(r.get("QuestionId")));
            String answer = trim(r.get("Student_Ans"));
            String correct = q != null ? q.Correct_Answer : trim(r.get("Correct_Ans"));
            String count = answer.isEmpty() ? "NoOfSkipQuestions"
                    : answer.equalsIgnoreCase(correct) ? "NoOfRightQuestions" : "NoOfWrongQuestions";
            row.merge(count, 1, (a, b) -> (Integer) a + (Integer) b);
        }
        return new ArrayList<>(rows.values());
    }

    private Map<String, Object> historyRow(Map<String, String> r) {
        Data.Sub u = data.subs.get(trim(r.get("SubCategory_Id")));
        Data.Chapter c = data.chapters.get(trim(r.get("Category_Id")));
        Data.Subject s = data.subjects.get(trim(r.get("Subject_Id")));
        return row("TypeOfAssessment", trim(r.get("TypeOfAssessment")), "AssessmentId", trim(r.get("AssessmentId")),
                "SubCategory_Id", number(r.get("SubCategory_Id")), "NoOfRightQuestions", 0, "NoOfSkipQuestions", 0,
                "NoOfWrongQuestions", 0, "TimeTaken", trim(r.get("TimeTaken")), "ExamStartTime", trim(r.get("ExamStartTime")),
                "ExamName", trim(r.get("ExamName")), "Subject_Id", number(r.get("Subject_Id")),
                "Category_Id", number(r.get("Category_Id")), "ExamDate", trim(r.get("ExamDate")),
                "SubCategoryName", u == null ? "" : u.SubCategoryName, "SubjectName", s == null ? "" : s.SubjectName,
                "CategoryName", c == null ? "" : c.Cate_Name);
    }

    private static List<Map<String, Object>> videos(Data.Chapter c, String status, String base) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (c != null)
            for (Data.Sub u : c.subs)
                if (u.video != null)
                    out.add(row("VideoURL", base + "videos/" + u.video, "Status", status,
                            "SubCategoryName", u.SubCategoryName, "SubCateId", u.SubCateId));
        return out;
    }

    /** Notes pages, sent HTML-escaped as the app unescapes them before showing them. */
    private static List<Map<String, Object>> notes(List<String> pages, String status) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            String html = pages.get(i).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
            out.add(row("NotesContents", html, "PageNo", i + 1, "Status", status));
        }
        return out;
    }

    /** Keeps a record the app sends when it names a known student and carries its main value. */
    private String store(List<Map<String, String>> list, Map<String, String> f, String studentKey, String valueKey) {
        if (student(f.get(studentKey)) == null || blank(f.get(valueKey))) return "0";
        list.add(f);
        return "1";
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(trim(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static boolean blank(String s) {
        return trim(s).isEmpty();
    }

    private static String or(String s, String fallback) {
        return s == null || s.isBlank() ? (fallback == null ? "" : fallback) : s.trim();
    }
}
