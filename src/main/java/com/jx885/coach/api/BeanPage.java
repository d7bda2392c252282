package com.jx885.coach.api;

/**
 * The "page" object of a paged list reply: the page just returned, the number of pages and the
 * number of records.
 */
public class BeanPage {
	private int pageNumber;
	private int pageCount;
	private int totalCount;

	public int getPageNumber() {
		return pageNumber;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
