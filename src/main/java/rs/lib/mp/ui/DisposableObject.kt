package rs.lib.mp.ui

/**
 * An object that releases what it holds once, in onDispose(). Being a ViewModel, it is disposed
 * when its owner clears it.
 */
abstract class DisposableObject : ViewModel()
