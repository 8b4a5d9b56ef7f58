package com.torlevel.eldanex.core;

import com.torlevel.eldanex.storage.ReceiveRuleController;
import java.util.List;

/**
 * Pages through a query's results by appending LIMIT pageSize and OFFSET offset to the query text.
 * After each successful fetch, offset points at the next page to read.
 */
public final class ResultPager {
    private ReceiveRuleController database;
    private boolean atEnd;
    private boolean atStart;
    private long offset;
    private long pageSize;
    private List results;
    private String query;

    public ResultPager(ReceiveRuleController database, String query, long pageSize) {
        super();
        this.atEnd = false;
        this.atStart = true;
        this.query = query;
        this.database = database;
        this.pageSize = pageSize;
        this.offset = 0;
    }

    private List fetchPage(long offset) {
        List page;
        try {
            page = this.database.listRules(this.query + " LIMIT " + this.pageSize + " OFFSET " + offset);
        } catch (Exception e) {
            throw e;
        }

        return page;
    }

    public final long getPageSize() {
        return this.pageSize;
    }

    public final long getCurrentOffset() {
        // offset is already one page past the rows last fetched, so step back by one page. For
        // example, pageSize 20 and offset 40 give 20.
        long currentOffset = this.offset - this.pageSize;
        if (currentOffset < 0) {
            currentOffset = 0;
        }

        return currentOffset;
    }

    public final synchronized List nextPage() throws EndOfResultsException {
        if (this.atEnd) {
            throw new EndOfResultsException(this);
        }

        try {
            this.results = this.fetchPage(this.offset);
            this.offset += this.pageSize;
        } catch (Exception e) {
            this.results = null;
        }

        // A null or empty page ends the iteration. atEnd then makes later calls throw without
        // querying.
        if ((this.results == null) || (this.results.isEmpty())) {
            this.atEnd = true;
            throw new EndOfResultsException(this);
        }

        this.atEnd = false;
        this.atStart = false;
        return this.results;
    }

    public final List previousPage() throws BeginningOfResultsException {
        if (this.atStart) {
            throw new BeginningOfResultsException(this);
        }

        // Reaching the end also advanced offset past the empty page, so step back two pages. For
        // example, with pageSize 20 and the last rows at 20, the empty fetch left offset at 60,
        // and this returns to 20.
        if (this.atEnd) {
            this.offset -= this.pageSize << 1;
        } else {
            this.offset -= this.pageSize;
        }

        // Clamp at zero. Reaching the first page sets atStart, so the next call throws.
        if (this.offset <= 0) {
            this.offset = 0;
            this.atStart = true;
        } else {
            this.atStart = false;
        }

        this.atEnd = false;
        try {
            this.results = this.fetchPage(this.offset);
        } catch (Exception e) {
            if ((this.results == null) || (this.results.isEmpty())) {
                throw new BeginningOfResultsException(this);
            }
        }

        return this.results;
    }

    /**
     * This sets where the next fetch starts; atStart and atEnd are left unchanged.
     */
    public final void setOffset(long offset) {
        this.offset = offset;
    }
}
