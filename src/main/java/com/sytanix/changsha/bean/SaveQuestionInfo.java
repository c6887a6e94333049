/*
 * Record of one answered question: id, type, title and answer text, all set in the constructor and
 * only read afterwards.
 */
package com.sytanix.changsha.bean;

/** An answer saved on the exam screen. */
public class SaveQuestionInfo {
    private String questionId, questionType, questionTitle, answer;

    public SaveQuestionInfo(String questionId, String questionType, String questionTitle, String answer) {
        this.questionId = questionId;
        this.questionType = questionType;
        this.questionTitle = questionTitle;
        this.answer = answer;
    }

    public String getQuestionId() { return questionId; }
    public String getQuestionType() { return questionType; }
    public String getQuestionTitle() { return questionTitle; }
    public String getAnswer() { return answer; }
}
