/*
 * Holds the full description of one course: number, name, category, introduction, two logos, type
 * codes, lecturer details, counts, score, period, credit and flags. Its id is the database key,
 * and CourseBean carries a list of these. Because it is Serializable, every field must stay of a
 * serializable type, or writing the object fails.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import java.io.Serializable;

/** A course of the portal; table course, keyed by the portal's course id. */
public class Course implements Serializable {
    /**
     * With NoAutoIncrement, the stored key is the id set on the object, so saving the same course
     * again uses the same id.
     */
    @Id
    @NoAutoIncrement
    private int id;
    /**
     * course_no is a separate text code; id, not this, is the key.
     */
    private String course_no;
    private String course_name;
    private String category;
    private String course_introduction;
    /**
     * The two logo values are stored separately, and nothing here chooses between them.
     */
    private String logo1;
    private String logo2;
    /**
     * course_type and courseware_type are int codes kept as received; this class gives no meaning
     * to their values.
     */
    private int course_type;
    private int courseware_type;
    private String lecturer;
    private String lecturer_avatar;
    private String lecturer_introduction;
    /**
     * elective_count and comment_count are not recomputed here; they hold whatever was last set.
     */
    private int elective_count;
    /**
     * comment_score is a double, unlike the counts, so an average such as 4.3 is kept.
     */
    private double comment_score;
    private int comment_count;
    private int period;
    /**
     * credit is also a double, which allows a fractional credit such as 0.5.
     */
    private double credit;
    /**
     * is_test and deleted are ints used as flags; nothing here limits them to 0 or 1.
     */
    private int is_test;
    private String create_time;
    private int deleted;
    private int sn;
    /**
     * definition is an int code stored as given, with no behaviour attached.
     */
    private int definition;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCourse_no() {
        return course_no;
    }

    public void setCourse_no(String course_no) {
        this.course_no = course_no;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCourse_introduction() {
        return course_introduction;
    }

    public void setCourse_introduction(String course_introduction) {
        this.course_introduction = course_introduction;
    }

    public String getLogo1() {
        return logo1;
    }

    public void setLogo1(String logo1) {
        this.logo1 = logo1;
    }

    public String getLogo2() {
        return logo2;
    }

    public void setLogo2(String logo2) {
        this.logo2 = logo2;
    }

    public int getCourse_type() {
        return course_type;
    }

    public void setCourse_type(int course_type) {
        this.course_type = course_type;
    }

    public int getCourseware_type() {
        return courseware_type;
    }

    public void setCourseware_type(int courseware_type) {
        this.courseware_type = courseware_type;
    }

    public String getLecturer() {
        return lecturer;
    }

    public void setLecturer(String lecturer) {
        this.lecturer = lecturer;
    }

    public String getLecturer_avatar() {
        return lecturer_avatar;
    }

    public void setLecturer_avatar(String lecturer_avatar) {
        this.lecturer_avatar = lecturer_avatar;
    }

    public String getLecturer_introduction() {
        return lecturer_introduction;
    }

    public void setLecturer_introduction(String lecturer_introduction) {
        this.lecturer_introduction = lecturer_introduction;
    }

    public int getElective_count() {
        return elective_count;
    }

    public void setElective_count(int elective_count) {
        this.elective_count = elective_count;
    }

    public double getComment_score() {
        return comment_score;
    }

    public void setComment_score(double comment_score) {
        this.comment_score = comment_score;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public double getCredit() {
        return credit;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public int getIs_test() {
        return is_test;
    }

    public void setIs_test(int is_test) {
        this.is_test = is_test;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public int getDefinition() {
        return definition;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }
}
