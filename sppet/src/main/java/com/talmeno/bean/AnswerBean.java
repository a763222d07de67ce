package com.talmeno.bean;

/** One option of an answer-tool question: its letter and whether it is chosen (marked right). */
public class AnswerBean {
    private String name;
    private boolean checked;

    public AnswerBean() {
    }

    public AnswerBean(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
