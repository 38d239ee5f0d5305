/*
 * Marker annotation for functions; BINARY retention keeps it in class files but not for runtime
 * reflection.
 */
package br.com.syvitra.ui.theme

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
annotation class BichoManiaPreviews
