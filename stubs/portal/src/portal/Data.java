// Stand-in for the school's assessment portal, for running and testing the app on this machine:
// the content it serves (stubs/portal/data/portal-data.json) and the students it knows, as loaded
// into memory. Field names are the JSON names the app's model classes use.
package portal;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Data {
    Map<String, String> defaults = new HashMap<>();
    List<State> states = new ArrayList<>();
    List<Board> boards = new ArrayList<>();
    List<Question> questions = new ArrayList<>();
    List<Assessment> assessments = new ArrayList<>();
    Map<String, List<String>> notes = new HashMap<>();
    List<String> feedbackReasons = new ArrayList<>();

    transient final Map<String, Sub> subs = new HashMap<>();
    transient final Map<String, Chapter> chapters = new HashMap<>();
    transient final Map<String, Subject> subjects = new HashMap<>();
    transient final Map<String, Question> questionsById = new HashMap<>();

    static class State { String StateId, StateName; List<District> districts = new ArrayList<>(); }
    static class District { String Dist_Id, DistrictName; }
    static class Board { String Board; List<String> aliases = new ArrayList<>(); List<Klass> classes = new ArrayList<>(); }
    static class Klass {
        int ClassId; String ClassName; List<String> aliases = new ArrayList<>(); List<Subject> subjects = new ArrayList<>();
        transient Board board;
    }
    static class Subject { String SubjectId, SubjectName; List<Chapter> chapters = new ArrayList<>(); transient Klass klass; }
    static class Chapter { String Cate_Id, Cate_Name; List<Sub> subs = new ArrayList<>(); transient Subject subject; }
    static class Sub { String SubCateId, SubCategoryName, video; transient Chapter chapter; }

    /** A question exactly as QuestionModel reads it; Cate_Id and Subject_Id come from its sub-chapter. */
    static class Question {
        String Question_Id, Question, QuestionImg, QuestionMode, Correct_Answer, SubCateId;
        String Option_A, Option_B, Option_C, Option_D, solutionImg, solutionText, QuestionMark, Contextbook;
        String Cate_Id, Subject_Id;
        int Duration;
    }

    static class Assessment {
        String AssessmentId, AssessmentName, AssessmentCreateDate, AssessmentDueDate, Duration, SubjectId;
        List<String> questions = new ArrayList<>();
    }

    /** A student as LoginSuccessModel reads it (ExpiryDays is worked out when answering). */
    static class Student {
        int Student_Id, ClassId, SectionId;
        String FCMKey, Student_Name, ClassName, SectionName, MobileNo, Email, KeyVal, SchoolCode, SchoolName;
        String SchoolLogoUrl, RegistrationDate, ExpireDate, Board, RegNo, Role, Student_Ref_Id;
        transient Map<String, String> registration;
    }

    static Data load(Path file) throws IOException {
        Data d = new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), Data.class);
        for (Board b : d.boards)
            for (Klass k : b.classes) {
                k.board = b;
                for (Subject s : k.subjects) {
                    s.klass = k;
                    d.subjects.put(s.SubjectId, s);
                    for (Chapter c : s.chapters) {
                        c.subject = s;
                        d.chapters.put(c.Cate_Id, c);
                        for (Sub u : c.subs) { u.chapter = c; d.subs.put(u.SubCateId, u); }
                    }
                }
            }
        for (Question q : d.questions) {
            Sub u = d.subs.get(q.SubCateId);
            if (u == null) throw new IOException("question " + q.Question_Id + ": no sub-chapter " + q.SubCateId);
            q.Cate_Id = u.chapter.Cate_Id;
            q.Subject_Id = u.chapter.subject.SubjectId;
            boolean image = q.QuestionImg != null && !q.QuestionImg.isEmpty();
            if (q.QuestionMode == null) q.QuestionMode = image ? "Image" : "Text";
            if (q.QuestionMark == null) q.QuestionMark = "1";
            for (java.lang.reflect.Field f : Question.class.getDeclaredFields())
                if (f.getType() == String.class) try { if (f.get(q) == null) f.set(q, ""); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
            d.questionsById.put(q.Question_Id, q);
        }
        return d;
    }

    static List<Student> loadStudents(Path file) throws IOException {
        List<Student> list = new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8),
                new TypeToken<List<Student>>() { }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    static boolean named(String value, String name, List<String> aliases) {
        if (value == null) return false;
        String v = value.trim();
        if (v.equalsIgnoreCase(name)) return true;
        for (String a : aliases) if (v.equalsIgnoreCase(a)) return true;
        return false;
    }

    /** The class of a board, both given as the registration form's texts; null when unknown. */
    Klass klass(String board, String className) {
        for (Board b : boards)
            if (named(board, b.Board, b.aliases))
                for (Klass k : b.classes) if (named(className, k.ClassName, k.aliases)) return k;
        return null;
    }
}
