/*
 * A Serializable area record whose LevelID and ParentID let records be placed in a hierarchy by
 * id. Data enters through the full constructor or the setters, and nothing is checked or derived.
 */
package com.jx885.coach.bean;

import java.io.Serializable;

/**
 * 省、市、县
 */
public class BeanArea implements Serializable {

    /** id */
    private int ID;
    /** 代码 */
    private String Code;
    /** 名称 */
    private String Value;
    /** 层级ID */
    private int LevelID;
    /** 父级ID */
    private int ParentID;
    /** 拼音 */
    private String PinYin;


    /**
     * A fixed UID keeps serialized instances readable after class edits that leave the fields
     * compatible.
     */
    private static final long serialVersionUID = 5387518607755073048L;

    public BeanArea() {
    }
    /**
     * Copies all six values as given, in declaration order of the fields.
     */
    public BeanArea(int iD, String code, String value, int levelID,
                    int parentID, String pinYin) {
        super();
        ID = iD;
        Code = code;
        Value = value;
        LevelID = levelID;
        ParentID = parentID;
        PinYin = pinYin;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public int getLevelID() {
        return LevelID;
    }

    public void setLevelID(int levelID) {
        LevelID = levelID;
    }

    public int getParentID() {
        return ParentID;
    }

    public void setParentID(int parentID) {
        ParentID = parentID;
    }

    public String getPinYin() {
        return PinYin;
    }

    public void setPinYin(String pinYin) {
        PinYin = pinYin;
    }

}
