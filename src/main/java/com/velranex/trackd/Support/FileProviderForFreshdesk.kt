/*
 * Subclasses androidx FileProvider without adding or overriding any behavior.
 */
package com.velranex.trackd.Support

import androidx.core.content.FileProvider

class FileProviderForFreshdesk : FileProvider()
