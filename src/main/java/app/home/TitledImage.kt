/*
 * HomeFragment builds these from the loaded categories and passes them to CategoryAdapter.
 */
package app.home

    class TitledImage(val title: String, val image: String)
