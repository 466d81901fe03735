package com.belribex.magical;

import java.util.List;
import java.util.Map;

/**
 * Config read by the id sources: a value per key and a list of items.
 */
final class ConfigSnapshot {
    Map<String, ConfigValue> values;
    List<ConfigItem> items;
}
