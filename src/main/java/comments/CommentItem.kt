package comments

/**
 * One comment of a landscape: its id on the commenter service, its author's name and its text.
 */
class CommentItem(val id: String, val name: String, val text: String)
