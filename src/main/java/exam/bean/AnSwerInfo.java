/*
 * One exam question with its id, text, type and four option texts, read only through getters;
 * ExamContentActivity builds a list of these from the exam's question JSON.
 */
package exam.bean;

public class AnSwerInfo {
    private String QuestionId, QuestionName, QuestionType, OptionA, OptionB, OptionC, OptionD;

    public String getQuestionId() { return QuestionId; }
    public String getQuestionName() { return QuestionName; }
    public String getQuestionType() { return QuestionType; }
    public String getOptionA() { return OptionA; }
    public String getOptionB() { return OptionB; }
    public String getOptionC() { return OptionC; }
    public String getOptionD() { return OptionD; }
}
