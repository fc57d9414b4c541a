/*
 * Models a question: its text, a type chosen from three kinds, a list of MTResponse answers and an
 * int selection. A new question defaults to the ABC type, an empty list and a selection of -1.
 */
package com.landato.wellnesscoach.models;

import java.util.ArrayList;

public class MTQuestion {

    public enum MTQuestionType {
        MTQuestionTypeSimple,
        MTQuestionTypeTrueFalse,
        MTQuestionTypeABC
    }

    private MTQuestionType type;
    private String content;
    private ArrayList<MTResponse> responses;
    /**
     * Starts at -1 so an unset selection differs from every non-negative value;
     * setSelectedResponse does no range check against responses.
     */
    private int selectedResponse;

    public MTQuestion(){
        this.type = MTQuestionType.MTQuestionTypeABC;
        this.content = "";
        this.responses = new ArrayList<MTResponse>();
        this.selectedResponse = -1;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the list itself, so adding to the returned list changes this question.
     */
    public ArrayList<MTResponse> getResponses() {
        return responses;
    }

    public int getSelectedResponse() {
        return selectedResponse;
    }

    public MTQuestionType getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setResponses(ArrayList<MTResponse> responses) {
        this.responses = responses;
    }

    public void setSelectedResponse(int selectedResponse) {
        this.selectedResponse = selectedResponse;
    }

    public void setType(MTQuestionType type) {
        this.type = type;
    }
}
