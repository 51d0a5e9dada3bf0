package mediaaccess

import android.app.Application

/**
 * Shared media (photos) reached through the content resolver.
 */
class MediaAccess(val application: Application)
