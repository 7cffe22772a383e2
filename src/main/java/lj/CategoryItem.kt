/*
 * Holds one category's id, image URL and title as a value.
 */
package lj

data class CategoryItem(val id: Int, val imageUrl: String, val title: String)
