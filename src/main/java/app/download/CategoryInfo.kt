package app.download

/** A style the magic search offers: its title [labelRes] (-1 when it has only [label]) and its [thumbnail]. */
class CategoryInfo(val labelRes: Int, val label: String, val thumbnail: String)
