/*
 * Rebuilds the adapter's full list in display order: header, empty filter, then preset, custom and
 * downloaded filters, and a null footer unless loading with a purchase. It then notifies the view.
 */
package com.belribex.magical;

final class FilterListRefresher implements Runnable {
    final FilterAdapter adapter;

    FilterListRefresher(FilterAdapter adapter1) {
        this.adapter = adapter1;
    }

    @Override public final void run() {
        FilterAdapter adapter = this.adapter;
        adapter.refreshItems(false);
        adapter.items.addAll(adapter.presetFilters);
        adapter.items.addAll(adapter.customFilters);
        adapter.items.addAll(adapter.downloadedFilters);
        // The footer is dropped only when loading is true and the user has a purchase.
        if (!adapter.loading || !adapter.isVip()) {
            adapter.items.add(null);
        }

        adapter.notifyDataSetChanged();
    }
}
