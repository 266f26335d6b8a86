package registry

import io.sentry.l1_2

class PrimitiveConstructor(@JvmField val keyClass: Class<*>)

// A map key: equal when both classes are.
data class PrimitiveConstructorIndex(val keyClass: Class<*>, val primitiveClass: Class<*>)

// Copies the builder's maps.
class PrimitiveRegistry(builder: l1_2) {
    @JvmField
    val primitiveConstructorMap = HashMap(builder.g as Map<*, *>)

    @JvmField
    val primitiveWrapperMap = HashMap(builder.h as Map<*, *>)
}
