/*
 * Shows an image slot and replaces its content through a file picker and a cropper. The box draws
 * whatever currentType the caller passes: a placeholder text, a remote image loaded by Coil, or
 * in-memory PNG bytes decoded with Skia. The button runs pick, crop and PNG encoding in a
 * coroutine bound to the composition, and it reports the outcome only through callbacks. Nothing
 * is kept here, so a new image appears only once the caller passes it back as currentType. The
 * crop dialog is composed whenever the cropper holds a crop state, that is, while crop is
 * suspended waiting for the user.
 */
package ui.screens.draftSchedule.editing

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asSkiaBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.attafitamim.krop.core.crop.CropError
import com.attafitamim.krop.core.crop.CropResult
import com.attafitamim.krop.core.crop.crop
import com.attafitamim.krop.core.crop.cropperStyle
import com.attafitamim.krop.core.crop.rememberImageCropper
import com.attafitamim.krop.ui.ImageCropperDialog
import di.CroppableImage
import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.openFilePicker
import kotlinx.coroutines.launch
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.editing_crop_error
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image as SkiaImage
import ui.elements.SpacerHeight
import ui.theme.halfDefaultMargin

/**
 * ImageType.File is a plain class, not a data class, so two Files compare by identity. The
 * remember key in the File branch below therefore decodes again only when a new File object
 * arrives.
 */
sealed class ImageType {
    data object None : ImageType()
    data class URL(val url: String, val width: Int, val height: Int) : ImageType()

    /** A picked and cropped image, PNG-encoded, not uploaded yet. */
    class File(val data: ByteArray, val width: Int, val height: Int) : ImageType()
}

/**
 * The slot box takes this fixed height whatever the image's proportions, and the image is fitted
 * inside it with ContentScale.Fit.
 */
enum class ImageSize(val height: Dp) {
    Small(160.dp)
}

/**
 * Shows the current image and lets the user pick an image file and crop it; the cropped image is
 * handed back as ImageType.File.
 */
@Composable
fun EditableImage(
    enabled: Boolean,
    imageHeader: StringResource,
    currentType: ImageType,
    size: ImageSize,
    backgroundColor: Color,
    emptyText: StringResource,
    notEmptyText: StringResource,
    croppable: CroppableImage,
    acceptedExtensions: List<String>,
    onLoadingChanged: (Boolean) -> Unit,
    onShowCropError: (StringResource) -> Unit,
    onImageTypeChanged: (ImageType) -> Unit,
) {
    // The scope is bound to this composition, so leaving it cancels a pick or crop in progress.
    val scope = rememberCoroutineScope()
    // The cropper keeps its state across recompositions. Its crop call suspends until the dialog
    // composed at the end closes.
    val imageCropper = rememberImageCropper()
    // Callers must pass CroppableImage.Croppable; any other value makes this cast throw on the
    // first composition. Its aspect ratios limit the shapes the crop dialog offers.
    val aspectRatios = (croppable as CroppableImage.Croppable).aspectRatios

    Column(modifier = Modifier.fillMaxWidth()) {
        Text(text = stringResource(imageHeader), color = MaterialTheme.customColorsPalette.primaryTextColor)
        SpacerHeight(halfDefaultMargin)
        Box(
            modifier = Modifier.fillMaxWidth().height(size.height).background(backgroundColor),
            contentAlignment = Alignment.Center
        ) {
            // The when covers every ImageType, so a new subtype will not compile until it is
            // handled here.
            when (currentType) {
                is ImageType.None -> Text(text = stringResource(emptyText), color = Color.White)
                is ImageType.URL -> AsyncImage(
                    model = currentType.url,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
                is ImageType.File -> Image(
                    bitmap = remember(currentType) { SkiaImage.makeFromEncoded(currentType.data).toComposeImageBitmap() },
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }
        }
        SpacerHeight(halfDefaultMargin)
        Button(
            enabled = enabled,
            onClick = {
                scope.launch {
                    // A cancelled picker gives null and ends the coroutine before any loading
                    // state is reported.
                    val file = FileKit.openFilePicker(type = FileKitType.File(acceptedExtensions)) ?: return@launch
                    // Loading stays on for the whole crop, including the time the user spends in
                    // the dialog.
                    onLoadingChanged(true)
                    val result = imageCropper.crop(file.file)
                    onLoadingChanged(false)
                    when (result) {
                        is CropResult.Success -> {
                            // Converts the cropped ImageBitmap to a Skia image and encodes it.
                            // encodeToData gives null when encoding fails, and that is shown as
                            // the same crop error.
                            val png = SkiaImage.makeFromBitmap(result.bitmap.asSkiaBitmap()).encodeToData(EncodedImageFormat.PNG)
                            if (png == null) {
                                onShowCropError(Res.string.editing_crop_error)
                            } else {
                                // The size comes from the cropped bitmap, not the source file.
                                // Cropping a 1200 by 800 photo to 400 by 300 gives File(png, 400,
                                // 300), and the save tests show that size carried over to the
                                // uploaded URL.
                                onImageTypeChanged(ImageType.File(png.bytes, result.bitmap.width, result.bitmap.height))
                            }
                        }
                        is CropError -> onShowCropError(Res.string.editing_crop_error)
                        else -> Unit
                    }
                }
            }
        ) {
            // emptyText serves both as the placeholder in the box and as the button label while
            // there is no image.
            Text(stringResource(if (currentType is ImageType.None) emptyText else notEmptyText))
        }
    }

    // Composed outside the column because the dialog opens over the screen. It shows for as long
    // as cropState is set.
    imageCropper.cropState?.let {
        ImageCropperDialog(state = it, style = cropperStyle(aspects = aspectRatios))
    }
}
