package gf

import androidx.recyclerview.widget.LinearSnapHelper

/** Snaps the horizontal category grid to the nearest column. */
class GridSnapHelper : LinearSnapHelper()
