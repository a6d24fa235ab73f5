package com.eldero.hyphenate.entity;

import java.util.ArrayList;

/**
 * A province (or city) of the area table the server answers at get_area and the app keeps as
 * KeyBean.use_city JSON: its id, name, the initial letter that places it under the A-Z side bar,
 * and its districts (son_list). Gson fills it, so the field names are the JSON keys.
 */
public class CityBean {

    private String id;
    private String name;
    private String letter;
    /**
     * The field is named son_list because Gson matches fields to JSON keys by name. Renaming it
     * leaves it null after parsing.
     */
    private ArrayList<SonListBean> son_list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public ArrayList<SonListBean> getSon_list() {
        return son_list;
    }

    public void setSon_list(ArrayList<SonListBean> son_list) {
        this.son_list = son_list;
    }

    /**
     * A district: its id and name.
     */
    public static class SonListBean {
        /**
         * There are no setters because Gson writes the fields directly. Without that, id and name
         * could never be set.
         */
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
