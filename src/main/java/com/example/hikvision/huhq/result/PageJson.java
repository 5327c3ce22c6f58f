package com.example.hikvision.huhq.result;

/**
 * Paging fields of a "pageData" object, shared by the page classes that extend it.
 */
public class PageJson {

    private int pageIndex;
    private int totalPage;
    private int totalRecord;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(int totalRecord) {
        this.totalRecord = totalRecord;
    }
}
