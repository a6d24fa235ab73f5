package com.eldero.sunred.beans;

import java.util.ArrayList;

/**
 * One filter group: type 0 is a tag flow of beans, type 1 a range seek bar (beans null); a des
 * containing "多选" makes the tag flow multi-select.
 */
public class BaseBeanList {
    public String name;
    public int type;
    public String des;
    /**
     * Null for type 1 groups, so check type before reading beans.
     */
    public ArrayList<BaseBean> beans;
}
