/*
 * Marker interface for a Flow of nullable values; it adds no members.
 */
package flow

import kotlinx.coroutines.flow.Flow

interface TailFlow : Flow<Any?>
