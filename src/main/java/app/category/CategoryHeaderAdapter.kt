package app.category

import app.shelf.TitleRowAdapter
import atradio.app.R

/** The title row of the genres at the end of the home list. */
class CategoryHeaderAdapter : TitleRowAdapter(7, R.string.genre)
