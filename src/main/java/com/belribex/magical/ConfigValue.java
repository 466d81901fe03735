package com.belribex.magical;

/**
 * Level of one id source in a config snapshot.
 */
final class ConfigValue {
    int level;
}
