package com.torlevel.eldanex.ui.privatecloud;

/**
 * An empty final class with no members. SettingsPanel constructs one and discards it.
 */
public final class PrivateCloudPlaceholder {

}
