/*
 * Holds one class and returns it through a getter.
 */
package wrappers

class PrimitiveWrapper(private val inputPrimitiveClass: Class<*>) {
    fun getInputPrimitiveClass(): Class<*> = inputPrimitiveClass
}
