/*
 * Holds one upload form field as a name and a value, both text, set and read through plain
 * accessors.
 */
package com.ty.kobelco2.newAssessment.utils;

/**
 * 上传时的一个表单字段：name 为字段名，value 为字段值
 */
public class ValueNamePair {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
