/*
 * Holds a title, a content string and an integer heightText, starting empty or zero and changed
 * only through the setters.
 */
package com.landato.wellnesscoach.models;

public class MTPremiumQuestion {
    private String title;
    private String content;
    private int heightText;

    public MTPremiumQuestion(){
        this.title = "";
        this.content = "";
        this.heightText = 0;
    }

    public String getContent() {
        return content;
    }

    public int getHeightText() {
        return heightText;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHeightText(int heightText) {
        this.heightText = heightText;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
