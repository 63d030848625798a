package com.belnorex.yyad.paging;

/**
 * Where a plate's paging stands: the list asks for the next page while pageNow's items are fewer than totalCount.
 */
public class ArticleInfo {
    private String plateName;
    private int totalCount;
    private int pageNow;

    public void setPlateName(String plateName) {
        this.plateName = plateName;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getPageNow() {
        return pageNow;
    }

    public void setPageNow(int pageNow) {
        this.pageNow = pageNow;
    }
}
