/*
 * Holds one questionnaire question: an id, the question text and four answer strings, plus a
 * selectedAnswer slot. Every member is a private string with a plain getter and setter.
 */
package com.Calvibex.Teach.entrys;

/**
 * 问卷的一道题（GetWjdc 返回）：题目和 A~D 四个答案；selectedAnswer 是本地选中的答案。
 */
public class SearchinfoDetail {

	private String id;
	private String wj_question;
	private String answer1;
	private String answer2;
	private String answer3;
	private String answer4;
	/**
	 * Nothing in this class checks that the stored value matches one of answer1 to answer4; any
	 * string, or null, is accepted.
	 */
	private String selectedAnswer;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWj_question() {
		return wj_question;
	}

	public void setWj_question(String wj_question) {
		this.wj_question = wj_question;
	}

	public String getAnswer1() {
		return answer1;
	}

	public void setAnswer1(String answer1) {
		this.answer1 = answer1;
	}

	public String getAnswer2() {
		return answer2;
	}

	public void setAnswer2(String answer2) {
		this.answer2 = answer2;
	}

	public String getAnswer3() {
		return answer3;
	}

	public void setAnswer3(String answer3) {
		this.answer3 = answer3;
	}

	public String getAnswer4() {
		return answer4;
	}

	public void setAnswer4(String answer4) {
		this.answer4 = answer4;
	}

	public String getSelectedAnswer() {
		return selectedAnswer;
	}

	public void setSelectedAnswer(String selectedAnswer) {
		this.selectedAnswer = selectedAnswer;
	}
}
