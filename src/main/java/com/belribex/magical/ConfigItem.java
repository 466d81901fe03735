package com.belribex.magical;

/**
 * One item of a config snapshot, keyed by id source.
 */
final class ConfigItem {
    String key;
}
