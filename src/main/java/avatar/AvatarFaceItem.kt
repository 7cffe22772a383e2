package avatar

import android.graphics.Bitmap
import com.google.mlkit.vision.face.Face
import com.luck.picture.lib.entity.LocalMedia

/** A picked photo with the one face found in it. */
data class AvatarFaceItem(val face: Face, val media: LocalMedia, val bitmap: Bitmap)
