/*
 * Maps one page of the server's paged listing: that page's CloudBackpack entries plus totalPages
 * and the first and last flags used for paging.
 */
package cn.selvanix.miniaide.entity;

import java.util.List;

/**
 * One page of the public backpack listing. pageable.pageNumber counts from 1, as the page the app
 * asks for.
 */
public class CloudBackpackPage {
    /**
     * Only this page's backpacks; other pages must be requested separately.
     */
    private List<CloudBackpack> content;
    private Pageable pageable;
    private int totalPages;
    private boolean first;
    /**
     * A caller can stop requesting further pages once this is true, or once pageNumber reaches
     * totalPages.
     */
    private boolean last;

    /**
     * Only pageNumber is mapped; fastjson skips any other pageable keys in the reply.
     */
    public static class Pageable {
        private int pageNumber;

        public int getPageNumber() {
            return pageNumber;
        }

        public void setPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
        }
    }

    public List<CloudBackpack> getContent() {
        return content;
    }

    public void setContent(List<CloudBackpack> content) {
        this.content = content;
    }

    public Pageable getPageable() {
        return pageable;
    }

    public void setPageable(Pageable pageable) {
        this.pageable = pageable;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
