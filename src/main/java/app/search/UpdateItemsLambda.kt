/*
 * Swaps a new item list into the adapter and redraws every row.
 */
package app.search

class UpdateItemsLambda(val adapter: SuggestionAdapter, val items: List<SuggestionItem>) {
	final fun run() {
		adapter.items = items
		adapter.notifyDataSetChanged()
	}
}
