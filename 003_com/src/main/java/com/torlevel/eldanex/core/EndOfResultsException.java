package com.torlevel.eldanex.core;

/**
 * Thrown by ResultPager.nextPage once a fetch yields no rows.
 */
public final class EndOfResultsException extends Exception {
    EndOfResultsException(ResultPager pager) {
        super("End of results reached");
    }
}
