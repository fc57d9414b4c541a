/*
 * Holds one answer option: its text, a comment and a value marking it as simple, wrong or correct.
 */
package com.landato.wellnesscoach.models;

public class MTResponse {

    public enum MTResponseValue {
        MTResponseValueSimple,
        MTResponseValueWrong,
        MTResponseValueCorrect
    }

    private MTResponseValue value;
    private String content;
    private String comment;

    public MTResponse(){
        // A new answer starts as MTResponseValueSimple rather than wrong or correct, with empty
        // text and comment.
        this.value = MTResponseValue.MTResponseValueSimple;
        this.content = "";
        this.comment = "";
    }

    public String getComment() {
        return comment;
    }

    public String getContent() {
        return content;
    }

    public MTResponseValue getValue() {
        return value;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setValue(MTResponseValue value) {
        this.value = value;
    }
}
