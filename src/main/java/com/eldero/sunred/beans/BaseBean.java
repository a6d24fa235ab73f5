package com.eldero.sunred.beans;

/**
 * One option of a list: its id (matched as a string), its name, and an optional drawable
 * (res 0 = none).
 */
public class BaseBean {
    public String id;
    public String name;
    /**
     * Android resource ids are never 0, which is why 0 can mark "no drawable".
     */
    public int res;
}
