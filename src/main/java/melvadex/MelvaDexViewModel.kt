/*
 * Holds the state of the MelvaDex eraser flow: the PhotoData being edited, callbacks set by the
 * UI, and the running load and save tasks. loadLandscape runs a PhotoAndMaskLoadTask and hands its
 * result to onLoaded. saveLandscape builds a CompositeTask that either finds a free name first,
 * with nameFoundListener appending a SaveLandscapeTask, or saves an existing landscape through
 * createSaveTask. A non-null loadTask or saveTask marks a load or save in progress, and each
 * task's finish handler clears it. onCleared drops callbacks and recycles bitmaps unless a save is
 * still running or the data was detached with a photo bitmap.
 */
package melvadex

import android.graphics.Bitmap
import android.os.Bundle
import androidx.lifecycle.ViewModel
import app.util.Logger
import eraser.EraserScreen
import i18n.Localizer
import obnotro.PhotoAndMaskLoadTask
import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.file.LocalFile
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.ResultTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import saf.SafSupport
import savelandscape.SaveLandscapeTask
import ui.UiMessage
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.LandscapeViewManifest
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.storage.UrlContent
import yo.lib.mp.model.storage.YoStorage
import yo.valdero.mp.core.PhotoData
import java.io.ByteArrayOutputStream

class MelvaDexViewModel : ViewModel() {
  /**
   * The photo and landscape being edited; loading, saving and navigation read it, and
   * onNavigateToEdit or revertToSource may replace it.
   */
  @JvmField var photoData: PhotoData? = null
  var onNavigate: ((EraserScreen) -> Unit)? = null
  var onCancel: (() -> Unit)? = null
  var onSecondary: (() -> Unit)? = null
  @JvmField var onError: ((UiMessage) -> Unit)? = null
  @JvmField var onSaved: ((Boolean) -> Unit)? = null
  @JvmField var onHide: (() -> Unit)? = null
  var onLoaded: ((PhotoData?) -> Unit)? = null
  private var loadTask: PhotoAndMaskLoadTask? = null
  private var backupData: PhotoData? = null
  private var saveTask: CompositeTask? = null
  /**
   * Passed to FindLandscapeNameTask.StorageFactory and SaveLandscapeTask; saveLandscape sets it to
   * 0 and the save's finish handler resets it.
   */
  private var storageType = 0
  /**
   * Launch parameters; only "param_remove_source" is read, when building a SaveLandscapeTask for a
   * new landscape.
   */
  private var params = Bundle()
  /**
   * Receives the next screen from navigateToScreen.
   */
  var navigator = ObservableValue<Any?>(null)
  /**
   * True from the start of saveLandscape until its outer task finishes.
   */
  @JvmField val savingState = ObservableValue(false)

  // ---------------------------------------------------------------------------
  // Save

  private val nameFoundListener: (Event?) -> Unit = { event ->
    val task = (event as TaskEvent).task as FindLandscapeNameTask

    Logger.log("MelvaDex.EraserViewModel", "onFindLandscapeNameFinish: name=" + task.result)

    val availableName = task.result
    if (availableName != null) {
      // The number behind the found name is written to GeneralSettings only after the
      // SaveLandscapeTask succeeds, so after a failed save the next search retries the same
      // number.
      val counter = task.counter
      val saveTask2 = checkNotNull(saveTask)
        val photo = checkNotNull(photoData)
        val info = checkNotNull(photo.landscapeInfo)
        // Renames a copy of the manifest and installs it with setManifest; for example, the name
        // becomes "p5" when the search found p5.
        val manifest = info.manifest.copy()
        manifest.name = availableName
        info.setManifest(manifest)
        val task2 = SaveLandscapeTask(storageType, photo, availableName)
        task2.setRemoveSource(params.getBoolean("param_remove_source", false))
        task2.onFinishSignal.add {
          if (task2.isSuccess) {
            GeneralSettings.savedMelvaDexCounter = counter
          }
        }
        // Added as a successive child of the outer task that is already running, so the save
        // follows the name search and its outcome reaches the outer finish handler. When no name
        // was found, nothing is added.
        saveTask2.add(task2, false, "successive")
    }
  }

  fun isLoading(): Boolean {
    return loadTask != null
  }

  /**
   * onCleared and saveState also use this to decide whether a save is still running.
   */
  fun isSaving(): Boolean {
    return saveTask != null
  }

  /**
   * Always returns true, so the back press counts as handled here and is forwarded to onCancel.
   */
  fun onBackClick(): Boolean {
    onCancel?.invoke()
    return true
  }

  fun onForwardClick(screen: EraserScreen) {
    Logger.log("MelvaDex.EraserViewModel", "onForwardClick: $screen")
    navigateToScreen(screen)
  }

  fun onCancelClick() {
    onCancel?.invoke()
  }

  protected override fun onCleared() {
    navigator.removeAll()
    onCancel = null
    onSecondary = null
    onError = null
    onHide = null
    onSaved = null
    savingState.removeAll()
    // Photo data is left alone while a save runs because the save task was given it;
    // clearSaveTaskListener can recycle it once that save finishes.
    val photoData = photoData
    if (photoData != null) {
      if (!isSaving()) {
        var recycle = true
        // Data marked detached by saveState with requiresBackup, and still holding a photo bitmap,
        // is kept rather than recycled.
        if (photoData.photoBitmap != null && photoData.detached) {
          recycle = false
        }
        if (recycle) {
          photoData.recycleAll()
        }
      }
    }
    val backupData = backupData
    if (backupData != null) {
      backupData.recycleAll()
    }
    onLoaded = null
  }

  fun onSecondaryClick() {
    onSecondary?.invoke()
  }

  /**
   * Prepares the PhotoData for the edit screen, then navigates.
   * When the sky was auto-masked (the default view's manifest has wasSkyAutoMasked=true),
   * replaces [photoData] with a copy: a new LandscapeInfo with its own manifest
   * and new view manifests that want the sky.
   */
  fun onNavigateToEdit() {
    Logger.log("MelvaDex.EraserViewModel", "onNavigateToEdit")
    val photoData = photoData ?: return
    val info = checkNotNull(photoData.landscapeInfo)

    // The whole copy below happens only for an auto-masked sky; otherwise the current photoData
    // goes to the editor unchanged.
    val wasSkyAutoMasked = info.defaultView.manifest.wasSkyAutoMasked
    if (wasSkyAutoMasked) {
      // Recycle the current photo before making the copy.
      photoData.recyclePhoto()

      // Passes the original to the PhotoData constructor together with a fresh "#temp"
      // LandscapeInfo; the original's photo was already recycled above.
      val d = Factory.createCopy(photoData)
      this.photoData = d
      // Carry key settings over from the original
      d.maskBitmap = photoData.maskBitmap
      d.maskBytes = photoData.maskBytes
      d.sampleSize = photoData.sampleSize
      d.quality = photoData.quality
      d.cropMode = photoData.cropMode

      // Build new manifest: one view per original view, wanting the sky, keeping the horizon level; keep orientations.
      val manifest = info.manifest
      val newInfo = checkNotNull(d.landscapeInfo)
      val newManifest = newInfo.manifest.copy()
      newManifest.clearViews()
      for (viewManifest in manifest.getViews()) {
        val viewManifest2 = LandscapeViewManifest(newManifest)
        viewManifest2.wantSky = true
        viewManifest2.horizonLevel = viewManifest.horizonLevel
        newManifest.addView(viewManifest2)
      }
      // Only orientations 1 and 2 are copied, and only when the original defines them. The new
      // views keep nothing of the old ones but horizonLevel.
      for (orientation in listOf(1, 2)) {
        manifest.getOrientationInfo(orientation)?.let { newManifest.setOrientationInfo(orientation, it) }
      }
      newInfo.setManifest(newManifest)
    }

    // Navigation happens whether or not a copy was made; it is skipped only when photoData is
    // null.
    onNavigate?.invoke(EraserScreen.SKY_EDITOR)
  }

  fun onCloseClick() {
    onCancel?.invoke()
  }

  fun saveState(
    outState: Bundle,
    requiresBackup: Boolean
  ) {
    Logger.log("MelvaDex.EraserViewModel", "onSaveInstanceState: requiresBackup=$requiresBackup")

    // Marking the data detached makes onCleared skip recycling it when it has a photo bitmap.
    if (requiresBackup) {
      photoData?.detached = true
    }

    outState.putParcelable("extra_photo_data", photoData)
    outState.putBoolean("extra_is_saving", isSaving())
  }

  fun setParams(params: Bundle) {
    this.params = params
  }

  /**
   * Adds a finish handler rather than removing one: when the running save ends, the photo data is
   * recycled and saveTask cleared. With no save running, it does nothing.
   */
  fun clearSaveTaskListener() {
    saveTask?.onFinishSignal?.add {
      photoData?.recycleAll()
      saveTask = null
    }
  }

  fun onActivityResume() {
  }

  // ---------------------------------------------------------------------------
  // Load

  /**
   * Starts a task that loads the landscape and its mask.
   * [onLoaded] receives the result when the task finishes.
   * Throws if a load task is already running.
   */
  fun loadLandscape(maskMode: Int, isCreateFromPhoto: Boolean) {
    if (loadTask != null) {
      throw IllegalStateException("Task already running")
    }
    // A load needs photoData to be set; checkNotNull throws IllegalStateException otherwise.
    val loadContainer = checkNotNull(photoData)
    val loadTask = PhotoAndMaskLoadTask(loadContainer, maskMode, isCreateFromPhoto)
    this.loadTask = loadTask
      // loadTask is cleared only after onLoaded runs, so isLoading is still true during the
      // callback; onLoaded receives null when the task has no result.
      loadTask.onFinishSignal.add {
        val pd = loadTask.result
        Logger.log("MelvaDex.EraserViewModel", "landscape loaded: ${pd?.landscapeId}, ${loadTask.result}")
        this.onLoaded?.invoke(loadTask.result)
        this.loadTask = null
      }
      loadTask.start()
  }

// ---------------------------------------------------------------------------
// save logic
// ---------------------------------------------------------------------------

  fun saveLandscape() {
    Logger.log("MelvaDex.EraserViewModel", "saveLandscape")

    // Only one save may run at a time; saveTask is cleared by the outer task's finish handler
    // below.
    if (saveTask != null)  throw IllegalStateException("Save task already running")

    storageType = 0

    // The return value is ignored; the call's effect is to forget an unavailable SAF storage
    // folder before the name search picks its checker.
    checkStorageDir()

    val outerTask = CompositeTask()
    val photo = checkNotNull(photoData)
    // A landscape counts as new when it has a source but no sourcePhoto; only then is a free name
    // searched for, otherwise createSaveTask saves into the existing landscape id.
    val is_new = photo.hasSource() && photo.sourcePhoto == null
    savingState.value = true

      if (is_new) {
        val findNameTask = FindLandscapeNameTask(FindLandscapeNameTask.StorageFactory.forType(storageType))
        // nameFoundListener appends the actual save to outerTask, so the name search must be a
        // child of outerTask that runs before it finishes.
        findNameTask.onFinishSignal.add(nameFoundListener)
        outerTask.add(findNameTask, false, "successive")
      } else {
        val task = createSaveTask()
        outerTask.add(task)
      }

      saveTask = outerTask
      // Resets the saving state first, then calls onError followed by onCancel on failure, or
      // onSaved(true) on success.
      outerTask.onFinishSignal.add {
        Logger.log("MelvaDex.EraserViewModel", "saveLandscape: success=${outerTask.isSuccess}")
        saveTask = null
        storageType = 0
        savingState.value = false
        if (!outerTask.isSuccess) {
          onError?.invoke(
            UiMessage(
              Localizer.translate("Error"), true
            )
          )
          onCancel?.invoke()
        } else {
          onSaved?.invoke(outerTask.isSuccess)
        }
        Unit
      }
      outerTask.start()
  }

  /**
   * Replaces [photoData] with its [PhotoData.sourcePhoto], if it has one,
   * recycling the current data.
   */
  fun revertToSource() {
    val current = photoData ?: return
    val sourcePhoto = current.sourcePhoto ?: return
    current.sourcePhoto = null
    // The copy shares the mask bitmap with its source (see onNavigateToEdit), so the bitmap is
    // detached first, keeping recycleAll from recycling a bitmap the source still uses.
    if (current.maskBitmap === sourcePhoto.maskBitmap) {
      current.maskBitmap = null
    }
    current.recycleAll()
    photoData = sourcePhoto
  }

  // ---------------------------------------------------------------------------
  // Save task
  // ---------------------------------------------------------------------------
  private fun createSaveTask(): Task {
    val photoDataToSave = checkNotNull(photoData)
    val sourceLandscapeId = photoDataToSave.sourcePhoto?.landscapeId
    run {
      if (sourceLandscapeId != null) {
        Logger.log(
          "MelvaDex.EraserViewModel",
          "saveExistingLandscape: sourceLandscapeId=$sourceLandscapeId"
        )
      }
    }

    // Prefers the source's landscape id; otherwise the current landscape info must have an id.
    val landscapeId = sourceLandscapeId
      ?: checkNotNull(photoDataToSave.landscapeInfo?.id)

    var isArchive = false
    if (landscapeId.startsWith("file://")) {
      isArchive = !LocalFile(landscapeId).isDirectory()
    } else if (landscapeId.startsWith("content://")) {
      isArchive = !UrlContent.isDirectory(landscapeId)
    }
    Logger.log("MelvaDex.EraserViewModel", "saving landscape isArchive=$isArchive ")

    if (isArchive) {
      // Archive: the landscape is saved as a whole.
      return SaveLandscapeTask(0, photoDataToSave, null)
    } else {
      // Not an archive: save the manifest and the mask as separate files.
      val saveRoot = CompositeTask()

      // The manifest is serialized now, when the task is built, so later changes to it don't reach
      // this save.
      val manifestSaveTask = YoModel.landscapeDiskRepository.saveFile(
        landscapeId, "landscape.ywlj", checkNotNull(photoDataToSave.landscapeInfo).manifest.serializeToString()
      )
      saveRoot.add(manifestSaveTask)

      val maskCreationTask = createMaskTask()
      // The mask save is created only after compression succeeds with bytes, and is appended to
      // saveRoot as a further successive child; with no mask bitmap, no mask file is written.
      maskCreationTask.onFinishSignal.add {
          Logger.log("MelvaDex", "compressing mask success=${maskCreationTask.isSuccess}")
          if (maskCreationTask.isSuccess && maskCreationTask.result != null) {
            val maskSaveTask = YoModel.landscapeDiskRepository.saveFile(landscapeId, checkNotNull(maskCreationTask.result) as ByteArray, "mask.png",
              "image/png")
            maskSaveTask.onStartSignal.add {
              Logger.log("MelvaDex", "save mask task started")
            }
            saveRoot.add(maskSaveTask, false, "successive")
          }
      }
      saveRoot.add(maskCreationTask, false, "successive")
      return saveRoot
    }
  }

  /**
   * Compresses photoData's mask bitmap to PNG at quality 100. The result stays null when there is
   * no photo data or mask, and a failed compression sets error and returns with no result.
   */
  private fun createMaskTask(): ResultTask =
        object : ResultTask() {
          private var bytes: ByteArray? = null

          override fun doRun() {
            photoData?.let { photoData ->
              photoData.maskBitmap?.let {
                val baos = ByteArrayOutputStream()
                var ok = it.compress(Bitmap.CompressFormat.PNG, 100, baos)
                if (!ok) {
                  error = RsError("error", "Compressing failed")
                  return
                }
                baos.flush()
                setResult(baos.toByteArray())
              }
            }
          }

          override val result: ByteArray?
            get() = bytes

          fun setResult(bytes: ByteArray) {
            this.bytes = bytes
          }
        }

  /**
   * Returns false, after forgetting the current SAF storage folder, when SAF is available but its
   * directory is not; otherwise it returns true.
   */
  private fun checkStorageDir(): Boolean {
    if (SafSupport.isAvailable()) {
      val landscapeStorage = YoStorage.landscapeStorage
      if (!landscapeStorage.isStorageDirAvailable()) {
        landscapeStorage.forgetCurrentStorageFolder()
        return false
      }
    }
    return true
  }

  // here the flow of the author landscape is organized
  private fun navigateToScreen(screen: EraserScreen) {
    // Only ROTATE has a next screen, SKY_EDITOR; any other screen throws, so onForwardClick may be
    // called only from ROTATE.
    when (screen) {
      EraserScreen.ROTATE -> {
        navigator.value = EraserScreen.SKY_EDITOR
      }
      else -> {
        throw IllegalArgumentException("No next screen for " + screen)
      }
    }
  }

  // ---------------------------------------------------------------------------
  // Helpers
  // ---------------------------------------------------------------------------

  companion object Factory {
    /**
     * Builds a picture-type PhotoData under the temporary id "#temp", carrying over only the
     * manifest name from the source; the source must have landscape info.
     */
    fun createCopy(sourceLandscape: PhotoData): PhotoData {
      val landscapeInfo = LandscapeInfo("#temp")
      val manifest = LandscapeManifest()
      manifest.type = "picture"
      manifest.name = checkNotNull(sourceLandscape.landscapeInfo).manifest.name
      landscapeInfo.setManifest(manifest)
      return PhotoData(landscapeInfo, sourceLandscape)
    }
  }
}
