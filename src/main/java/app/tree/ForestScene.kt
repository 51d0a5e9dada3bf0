/*
 * Fills the landscape scene at construction with eight pinned trees (tree0 to tree7), then two
 * firs not pinned here.
 */
package app.tree

import landscape.LandscapeScene

class ForestScene : LandscapeScene() {
   init {
      for(i in 0..7) {
         val tree = Tree("tree${i}")
         addObject(tree)
         tree.setPinned(true)
      }
      for(i in 1..2) {
         addObject(Tree("fir${i}"))
      }
   }

   companion object
}
