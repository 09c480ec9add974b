/*
 * Holds one family record as strings that can go through Java serialization: id, title, author,
 * name, ancestor, a province/city/area location, number, rules and precepts. Its fields match
 * MakeFamilyReq minus uid, so a loaded record can fill that request field by field.
 */
package com.nortatra.familytree.vo.response;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance be written to and read back from a byte stream. Every
 * field is a String, which is itself serializable.
 */
public class FamilyIntroInfoVO implements Serializable {

    /**
     * Fixing the UID at 1L stops it from changing with each edit to the class. A field added later
     * reads as null from an older stream, while changing a field's type makes reading that stream
     * fail.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String author;
    private String name;
    private String ancestor;
    private String province;
    private String city;
    private String area;
    /**
     * number is text, so leading zeros are kept and no parsing happens.
     */
    private String number;
    private String rules;
    private String precepts;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAncestor() {
        return ancestor;
    }

    public void setAncestor(String ancestor) {
        this.ancestor = ancestor;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public String getPrecepts() {
        return precepts;
    }

    public void setPrecepts(String precepts) {
        this.precepts = precepts;
    }
}
