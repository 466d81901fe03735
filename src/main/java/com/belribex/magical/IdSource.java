/*
 * Base for identifier sources, where a subclass supplies a key and getValue. loadFrom takes that
 * key's config value and matching items from a snapshot, and the loaded config then decides
 * isAvailable.
 */
package com.belribex.magical;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class IdSource {
   final String key;
   ConfigValue config;
   List<ConfigItem> entries;
   private final int minLevel = 10;
   private final int maxLevel = 20;

   public IdSource(String key) {
      this.key = key;
   }

   public final boolean isAvailable() {
      // A source is available when no config is loaded or its level is 20 or lower, so a level of
      // 21 makes it unavailable.
      return this.config == null || this.config.level <= 20;
   }

   public final void loadFrom(ConfigSnapshot snapshot) {
      this.config = snapshot.values.get(this.key);
      List items = snapshot.items;
      if(items != null && items.size() > 0) {
         if(this.entries == null) {
            this.entries = new ArrayList();
         }

         Iterator iterator = items.iterator();

         // Keep only the items that belong to this source's key.
         while(iterator.hasNext()) {
            ConfigItem item = (ConfigItem)iterator.next();
            if(this.key.equals(item.key)) {
               this.entries.add(item);
            }
         }
      }

   }

   public abstract String getValue();
}
