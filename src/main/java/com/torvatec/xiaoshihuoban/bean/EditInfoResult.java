package com.torvatec.xiaoshihuoban.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of getEditInfo and getSearchMusic: one page of listed files in datalist.
 */
public class EditInfoResult extends BaseResult {

    private Page datalist;

    public EditInfoResult() {
    }

    public Page getDatalist() {
        return datalist;
    }

    public void setDatalist(Page datalist) {
        this.datalist = datalist;
    }

    /**
     * One page: its number (from 1), the number of the last page and the items on it.
     */
    public static class Page {

        @SerializedName("current_page")
        private int currentPage;
        private int last_page;
        private List<EditInfoBean> data;

        public Page() {
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public int getLast_page() {
            return last_page;
        }

        public void setLast_page(int last_page) {
            this.last_page = last_page;
        }

        public List<EditInfoBean> getData() {
            return data;
        }

        public void setData(List<EditInfoBean> data) {
            this.data = data;
        }
    }
}
