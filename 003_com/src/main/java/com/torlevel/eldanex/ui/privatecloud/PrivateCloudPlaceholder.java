package com.torlevel.eldanex.ui.privatecloud;

/**
 * An empty final class with no members; none of the shown files refers to it.
 */
public final class PrivateCloudPlaceholder {

}
