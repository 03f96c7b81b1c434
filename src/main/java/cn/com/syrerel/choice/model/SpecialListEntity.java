/*
 * Holds one group: an id, specialName and specialNameEn, a count kept as text, and a list of
 * SecondaryListEntity elements. It is the top-level type, separate from the nested
 * SpecialList.DataEntity.SpecialListEntity that shares its simple name, so each file's imports
 * decide which one it uses.
 */
package cn.com.syrerel.choice.model;

import java.util.List;

public class SpecialListEntity {
    /**
     * Stored apart from secondaryList; nothing keeps it equal to the list's size, so "3" may sit
     * beside a list of two.
     */
    private String secondaryCount;
    private String specialID;
    private String specialName;
    private String specialNameEn;
    /**
     * Stored by reference and null until set; callers must check for null before iterating.
     */
    private List<SecondaryListEntity> secondaryList;

    public void setSecondaryCount(String secondaryCount) {
        this.secondaryCount = secondaryCount;
    }

    public void setSpecialID(String specialID) {
        this.specialID = specialID;
    }

    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public void setSpecialNameEn(String specialNameEn) {
        this.specialNameEn = specialNameEn;
    }

    public void setSecondaryList(List<SecondaryListEntity> secondaryList) {
        this.secondaryList = secondaryList;
    }

    public String getSecondaryCount() {
        return secondaryCount;
    }

    public String getSpecialID() {
        return specialID;
    }

    public String getSpecialName() {
        return specialName;
    }

    public String getSpecialNameEn() {
        return specialNameEn;
    }

    public List<SecondaryListEntity> getSecondaryList() {
        return secondaryList;
    }
}
