/*
 * Marker interface with no members.
 */
package primitives

interface TargetPrimitive
