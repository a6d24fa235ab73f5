package com.eldero.sunred.beans;

import java.util.List;

/**
 * A profession group as stored under KeyBean.use_work (Gson); son_list holds its professions.
 */
public class OccuPationBean {
    /**
     * Null when the stored JSON has no son_list key, because Gson leaves absent fields unset.
     */
    private List<SonListBean> son_list;

    /**
     * May return null, so check before iterating.
     */
    public List<SonListBean> getSon_list() {
        return son_list;
    }

    /**
     * One option (id, name); also read from the use_star/use_zodiac/use_study/use_city lists.
     */
    public static class SonListBean {
        private String id;
        private String name;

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
    }
}
