/*
 * Mutable row for one commenter; subtitle carries the id used when unblocking.
 */
package ui.blockedcommenters

class CommenterItem {
    var subtitle = ""
    var name = ""
    var blocked = false
}
