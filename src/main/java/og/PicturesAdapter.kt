package og

import ih.PhotoAdapter
import javax.inject.Inject

/** The photos an avatar pack is made from. */
class PicturesAdapter @Inject constructor() : PhotoAdapter()
