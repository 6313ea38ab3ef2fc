package com.jalmezo.callscreen.callflash.bean;

/** A contact in the contact lists; themtname is the theme assigned to it. */
public class PersonaliseContact {
    private String name;
    private String number;
    private String sortLetters;
    private String themtname;
    public boolean isselect;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getThemtname() {
        return themtname;
    }

    public void setThemtname(String themtname) {
        this.themtname = themtname;
    }
}
