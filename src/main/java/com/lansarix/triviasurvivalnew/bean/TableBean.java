package com.lansarix.triviasurvivalnew.bean;

/**
 * One column of a query result: its name and its type ("int" or another).
 */
public class TableBean {
    /**
     * Both fields stay null until their setters run. Nothing here checks the type value.
     */
    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
