/*
 * Holds an int result and a list of DataBean entries, each with a name, a code and a check flag.
 * All values go through plain accessors. Nothing here reads the result before the list is used.
 */
package com.zalnotra.entity;

import java.util.List;

/** The reply of ClientAPI/getTranslateList. */
public class TranslationLanguageBean {
    /**
     * Starts at 0. Its meaning is not defined or tested here.
     */
    private int result;
    private List<DataBean> data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String name;
        private String code;
        /**
         * Starts false and is set independently of name and code.
         */
        private boolean check;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
