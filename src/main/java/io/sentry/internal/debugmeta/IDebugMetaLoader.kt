/*
 * Loads debug metadata as a list of property sets, or null.
 */
package io.sentry.internal.debugmeta

import java.util.Properties

interface IDebugMetaLoader {
    fun loadDebugMeta(): List<Properties>?
}
