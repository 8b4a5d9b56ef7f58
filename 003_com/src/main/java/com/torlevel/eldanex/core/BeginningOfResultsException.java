package com.torlevel.eldanex.core;

/**
 * Thrown by ResultPager.previousPage when it is already at the first page.
 */
public final class BeginningOfResultsException extends Exception {
    BeginningOfResultsException(ResultPager pager) {
        super("Beginning of results reached");
    }
}
