/*
 * Holds a question and exactly five answer slots as separate fields, with getters only. A picked
 * answer is right when its position equals getRight; for example, answer3 is right when getRight
 * returns 3.
 */
package com.zalnorio.entity;

/**
 * One question of the registration quiz, read from assets/registerQuestion.json. right is the
 * number of the correct answer, 1 for answer1 up to 5 for answer5.
 */
public class RegisterQuestionEntity {
    String title;
    /**
     * A primitive int, so if it is never set it stays 0, which matches none of the five answers.
     */
    int right;
    String answer1;
    String answer2;
    String answer3;
    String answer4;
    String answer5;

    public String getTitle() {
        return title;
    }

    public int getRight() {
        return right;
    }

    public String getAnswer1() {
        return answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    public String getAnswer4() {
        return answer4;
    }

    public String getAnswer5() {
        return answer5;
    }
}
