package me

import android.content.Context
import ie.ImageStorage

/**
 * The image storage of the app's context.
 */
class AndroidImageStorage(val context: Context) : ImageStorage
